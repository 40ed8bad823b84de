// Stand-in for the ad SDK's SdkInitializer (an ad service not rebuilt here): it logs the push
// messages it is given and each resume of the ad schedule.
package solution.great.lib;

import android.util.Log;

import com.google.firebase.messaging.RemoteMessage;

public class SdkInitializer {

    private static final String TAG = "SdkInitializer";

    public static void onMessageReceived(RemoteMessage message) {
        Log.d(TAG, "message from " + message.getFrom() + ", data " + message.getData());
    }

    public static void resumeAdSchedule() {
        Log.d(TAG, "ad schedule resumed");
    }
}
