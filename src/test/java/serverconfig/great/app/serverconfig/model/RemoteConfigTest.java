/*
 * Checks that applying a RemoteConfig parsed from JSON replaces the stored custom ads and records
 * their version only when the version is newer than the stored one. Each test applies
 * configurations in turn and reads the ads back with a fresh ConfigPreferences, and one also
 * checks that malformed JSON parses to null.
 */
package serverconfig.great.app.serverconfig.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.ServerConfigTestBase;

public class RemoteConfigTest extends ServerConfigTestBase {

    /**
     * Builds a config with one ad: apply(3, "New") gives id 1, title "New" and package "app.New",
     * which storedAds lists as "New app.New".
     */
    private static void apply(int version, String title) {
        RemoteConfig.fromJson("{\"version\":" + version + ",\"customAds\":[{\"id\":1,\"title\":\""
                + title + "\",\"packageName\":\"app." + title + "\"}]}").apply();
    }

    private List<String> storedAds() {
        ConfigPreferences.init(context); // reads everything back from the database
        List<String> ads = new ArrayList<>();
        for (CustomAd ad : ConfigPreferences.getDaoSession().getCustomAdDao().loadAll()) {
            ads.add(ad.getTitle() + " " + ad.getPackageName());
        }
        return ads;
    }

    @Test
    public void newerVersionReplacesTheAdsAndStoresTheVersion() {
        apply(2, "Old");
        apply(3, "New");

        assertEquals(List.of("New app.New"), storedAds());
        assertEquals(3, ConfigPreferences.getServerConfig().getCustomAdVer());
    }

    @Test
    public void equalVersionChangesNothingAndMalformedJsonGivesNull() {
        apply(3, "Kept");
        // Version 3 is not newer than the stored 3, so "Kept" stays.
        apply(3, "Other");

        assertEquals(List.of("Kept app.Kept"), storedAds());
        // The customAds array is left unclosed; fromJson returns null here rather than throwing.
        assertNull(RemoteConfig.fromJson("{\"version\":4,\"customAds\":["));
    }
}
