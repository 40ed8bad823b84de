/*
 * Exercises the serverconfig library against a local MockWebServer, then drives the Firebase push
 * services that the manifest registers, printing each result instead of asserting. The mock
 * server's address goes into the system property that HttpClient reads, so the location lookup
 * reaches it. ConfigPreferences.init must run before any DAO, config or cached value is read. The
 * JSON config is then applied into that DAO session, and the stored ads are read back from it.
 */
package com.dev.simcontacts;

import android.app.Application;
import android.app.Service;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.database.sqlite.SQLiteDatabase;

import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.squareup.okhttp.mockwebserver.MockResponse;
import com.squareup.okhttp.mockwebserver.MockWebServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.Collections;

import serverconfig.great.app.serverconfig.ConfigPreferences;
import serverconfig.great.app.serverconfig.model.CustomAd;
import serverconfig.great.app.serverconfig.model.RemoteConfig;
import serverconfig.great.app.serverconfig.util.HttpClient;
import serverconfig.great.app.serverconfig.util.LocationLookup;

/**
 * The bundled libraries as their callers use them: the serverconfig schema, a remote config and
 * the IP location (against a server on this machine), then the push services as Firebase calls
 * them. Run with: mvn -q test -Dtest=LibraryExample
 */
@RunWith(RobolectricTestRunner.class)
public class LibraryExample {

    @Test
    public void run() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        MockWebServer server = new MockWebServer();
        // One queued response is enough: the location lookup is the only request expected, and
        // takeRequest later prints its path.
        server.enqueue(new MockResponse().setBody("{\"country\":\"Ukraine\",\"city\":\"Lviv\"}"));
        server.start();
        System.setProperty(HttpClient.BASE_PROPERTY, server.url("/").toString());

        ConfigPreferences.init(app);
        // The version of the raw SQLite database shows which schema the DAO session opened.
        System.out.println("Schema version: " + ((SQLiteDatabase) ConfigPreferences.getDaoSession().getDatabase().getRawDatabase()).getVersion());
        RemoteConfig.fromJson("{\"version\":5,\"customAds\":[{\"id\":1,\"title\":\"Notes\",\"packageName\":\"com.example.notes\"}]}").apply();
        for (CustomAd ad : ConfigPreferences.getDaoSession().getCustomAdDao().loadAll()) {
            System.out.println("Custom ad: " + ad.getId() + " " + ad.getTitle() + " " + ad.getPackageName());
        }
        System.out.println("Custom ad version: " + ConfigPreferences.getServerConfig().getCustomAdVer());

        LocationLookup.fetchLocation();
        // fetchLocation returns before the lookup ends, so polling the flag every 20 ms waits
        // until the cached location is written.
        while (LocationLookup.lookupInProgress) {
            Thread.sleep(20);
        }
        System.out.println("Cached location: " + ConfigPreferences.getCachedLocation().country + ", "
                + ConfigPreferences.getCachedLocation().city + " (from " + server.takeRequest().getPath() + ")");
        server.shutdown();

        // Robolectric's log output is sent to stdout so the services' log lines appear alongside
        // the printed results.
        ShadowLog.stream = System.out;
        FirebaseMessagingService messaging = (FirebaseMessagingService) service(app, "com.google.firebase.MESSAGING_EVENT");
        messaging.onMessageReceived(new RemoteMessage("sender-1", Collections.singletonMap("offer", "42"),
                new RemoteMessage.Notification("Hello")));
        ((FirebaseInstanceIdService) service(app, "com.google.firebase.INSTANCE_ID_EVENT")).onTokenRefresh();
        System.out.println("Subscribed topics: " + FirebaseMessaging.getInstance().getSubscribedTopics());
    }

    /** Creates the service that the manifest registers for the action, as Android would. */
    private static Service service(Application app, String action) throws Exception {
        // The intent is limited to this package, so only services from this app's manifest match;
        // get(0) throws when none is registered for the action.
        ResolveInfo info = app.getPackageManager().queryIntentServices(new Intent(action).setPackage(app.getPackageName()), 0).get(0);
        // The class is loaded by name and created through Robolectric, so onCreate has run before
        // the test calls into the service.
        return Robolectric.buildService(Class.forName(info.serviceInfo.name).asSubclass(Service.class)).create().get();
    }
}
