/*
 * Handles each incoming Firebase push message: it first hands the message to SdkInitializer, then
 * logs the sender, the data payload and the notification body when present, and finally asks
 * SdkInitializer to resume the ad schedule.
 */
package solution.great.lib.push;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

import solution.great.lib.SdkInitializer;
import solution.great.lib.core.AdLog;

public class MessagePush extends FirebaseMessagingService {

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        SdkInitializer.onMessageReceived(remoteMessage);

        AdLog.logDebug( "From: " + remoteMessage.getFrom());

        // The payload is logged only when the data map has entries.
        if (remoteMessage.getData().size() > 0) {
            AdLog.logDebug( "Message data payload: " + remoteMessage.getData());
        }

        // Data-only messages carry no notification part, so this check avoids a null dereference.
        if (remoteMessage.getNotification() != null) {
            AdLog.logDebug( "Message Notification Body: " + remoteMessage.getNotification().getBody());
        }

        resumeAdSchedule();
    }

    void resumeAdSchedule(){
        SdkInitializer.resumeAdSchedule();
    }
}
