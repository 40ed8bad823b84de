/*
 * Resolves the device's country and city from geo-IP web services and stores them, with a
 * timestamp, in the cached location held by ConfigPreferences. fetchLocation raises the shared
 * lookupInProgress flag and tries the 2ip service first. When a provider fails, it calls its
 * clearInProgress override, which clears the flag and starts the next provider: ip-api, then
 * ipdata. A successful response updates the cache, clears the flag and ends the chain. Results
 * arrive through OkHttp callbacks passed to the shared HttpClient, so the location is stored from
 * the callback and not by fetchLocation itself.
 */
package serverconfig.great.app.serverconfig.util;

import com.squareup.okhttp.Callback;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import java.io.IOException;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.model.CachedLocation;
import serverconfig.great.app.serverconfig.model.response.IpApiResponse;
import serverconfig.great.app.serverconfig.model.response.IpdataResponse;
import serverconfig.great.app.serverconfig.model.response.TwoIpResponse;

public class LocationLookup {
    /**
     * Set only by fetchLocation, and cleared either by a provider that stores a location or
     * through clearInProgress when a provider fails.
     */
    public static boolean lookupInProgress;

    public static void fetchLocation() {
        lookupInProgress = true;

        // The anonymous subclass hooks clearInProgress, which the provider calls only on failure,
        // to chain to the next service.
        new TwoIpProvider() {
            @Override
            protected void clearInProgress() {
                super.clearInProgress();
                fallbackToIpApi();
            }
        }.lookup();
    }

    /**
     * Second stage of the chain, reached when the 2ip lookup fails.
     */
    static void fallbackToIpApi() {
        startIpApiLookup();
    }

    private static void startIpApiLookup() {
        new IpApiProvider() {
            @Override
            protected void clearInProgress() {
                super.clearInProgress();
                fallbackToIpdata();
            }
        }.lookup();
    }

    /**
     * Third stage of the chain, reached when the ip-api lookup fails.
     */
    static void fallbackToIpdata() {
        startIpdataLookup();
    }

    private static void startIpdataLookup() {
        // Last provider: its override only clears the flag, so a failure here ends the chain with
        // no new location stored.
        new IpdataProvider() {
            @Override
            protected void clearInProgress() {
                super.clearInProgress();
            }
        }.lookup();
    }

    // Location providers

    public abstract static class LocationProvider {
        /**
         * Default failure hook; the overrides above call super first and then start the next
         * provider.
         */
        protected void clearInProgress() {
            lookupInProgress = false;
        }
    }

    public abstract static class TwoIpProvider extends LocationProvider {
        public void lookup() {
            HttpClient client = HttpClient.getInstance();
            // A failed connection, a non-success status and any exception while parsing or saving
            // the body all end in handleFailure.
            client.get("https://api.2ip.ua/geo.json?ip=", new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handleFailure();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        // string() reads the whole body and closes it, which is why only the
                        // unsuccessful branch closes the body explicitly.
                        String body = response.body().string();
                        try {
                            TwoIpResponse twoIpResponse = TwoIpResponse.parse(body);
                            // Only country, city and time are overwritten; other fields of the
                            // cached object are kept as loaded.
                            CachedLocation cachedLocation = ConfigPreferences.getCachedLocation();

                            cachedLocation.country = twoIpResponse.country;
                            cachedLocation.city = twoIpResponse.city;
                            cachedLocation.time = System.currentTimeMillis();
                            ConfigPreferences.saveCachedLocation(cachedLocation);
                            // Clears the flag directly rather than through clearInProgress, so
                            // success does not start the fallback provider.
                            lookupInProgress = false;
                        } catch (Throwable throwable) {
                            handleFailure();
                        }
                    } else {
                        response.body().close();
                        handleFailure();
                    }
                }

                private void handleFailure() {
                    clearInProgress();
                }
            });
        }
    }

    public abstract static class IpApiProvider extends LocationProvider {
        public void lookup() {
            HttpClient client = HttpClient.getInstance();
            // Same handling as the 2ip provider, with a different endpoint and response parser.
            client.get("http://ip-api.com/json", new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handleFailure();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        try {
                            IpApiResponse ipApiResponse = IpApiResponse.parse(body);
                            CachedLocation cachedLocation = ConfigPreferences.getCachedLocation();

                            cachedLocation.country = ipApiResponse.country;
                            cachedLocation.city = ipApiResponse.city;
                            cachedLocation.time = System.currentTimeMillis();
                            ConfigPreferences.saveCachedLocation(cachedLocation);
                            lookupInProgress = false;
                        } catch (Throwable throwable) {
                            handleFailure();
                        }
                    } else {
                        response.body().close();
                        handleFailure();
                    }
                }

                private void handleFailure() {
                    clearInProgress();
                }
            });
        }
    }

    public abstract static class IpdataProvider extends LocationProvider {
        public void lookup() {
            HttpClient client = HttpClient.getInstance();
            // Same handling as the other providers, with the ipdata endpoint and parser.
            client.get("https://api.ipdata.co/", new Callback() {
                @Override
                public void onFailure(Request request, IOException e) {
                    handleFailure();
                }

                @Override
                public void onResponse(Response response) throws IOException {
                    if (response.isSuccessful()) {
                        String body = response.body().string();
                        try {
                            IpdataResponse ipdataResponse = IpdataResponse.parse(body);
                            CachedLocation cachedLocation = ConfigPreferences.getCachedLocation();

                            cachedLocation.country = ipdataResponse.country;
                            cachedLocation.city = ipdataResponse.city;
                            cachedLocation.time = System.currentTimeMillis();
                            ConfigPreferences.saveCachedLocation(cachedLocation);
                            // Success here also bypasses clearInProgress, though for this last
                            // provider the override would only clear the flag anyway.
                            lookupInProgress = false;
                        } catch (Throwable throwable) {
                            handleFailure();
                        }
                    } else {
                        response.body().close();
                        handleFailure();
                    }
                }

                private void handleFailure() {
                    clearInProgress();
                }
            });
        }
    }


}
