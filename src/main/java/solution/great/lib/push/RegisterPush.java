/*
 * Reacts to each Firebase instance ID token refresh: it reads the new token, logs it, and
 * subscribes the device to the news topic.
 */
package solution.great.lib.push;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.iid.FirebaseInstanceIdService;
import com.google.firebase.messaging.FirebaseMessaging;

import solution.great.lib.core.AdLog;

public class RegisterPush extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {

        String refreshedToken = FirebaseInstanceId.getInstance().getToken();
        AdLog.logDebug( "Refreshed token: " + refreshedToken);

        // Runs on every refresh, so the topic subscription is renewed for each new token.
        subscribeToNews(refreshedToken);
    }

    // The token is not used; the device is only subscribed to the "news" topic.
    private void subscribeToNews(String token) {
        FirebaseMessaging.getInstance().subscribeToTopic("news");
        AdLog.logDebug( "setupAdSchedule");
    }
}
