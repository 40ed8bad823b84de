/*
 * Runs MessagePush and RegisterPush under Robolectric and checks what they do through the log
 * lines ShadowLog captures under the tags "SdkInitializer" and "AdLog", and through the topics
 * FirebaseMessaging records. A message should be passed to SdkInitializer, resume the ad schedule
 * and be logged, and a token refresh should subscribe to "news" and log the token.
 */
package solution.great.lib.push;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.firebase.messaging.FirebaseMessaging;
import com.google.firebase.messaging.RemoteMessage;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    private static List<String> logs(String tag) {
        List<String> messages = new ArrayList<>();
        // Keeps only the message text, in the order it was logged for that tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) messages.add(item.msg);
        return messages;
    }

    private static void deliver(RemoteMessage message) {
        // Each delivery builds and creates a new service, then calls onMessageReceived directly.
        Robolectric.buildService(MessagePush.class).create().get().onMessageReceived(message);
    }

    @Test
    public void messageWithNotificationReachesSdkLogAndSchedule() {
        deliver(new RemoteMessage("sender1", Collections.singletonMap("k", "v"),
                new RemoteMessage.Notification("hello")));

        // The message is logged before the schedule is resumed.
        assertEquals(List.of("message from sender1, data {k=v}", "ad schedule resumed"),
                logs("SdkInitializer"));
        assertEquals(List.of("From: sender1", "Message data payload: {k=v}",
                "Message Notification Body: hello"), logs("AdLog"));
    }

    @Test
    public void dataOnlyMessageLogsNoBody() {
        deliver(new RemoteMessage("sender2", Collections.singletonMap("k", "v"), null));

        assertEquals(List.of("From: sender2", "Message data payload: {k=v}"), logs("AdLog"));
        // Index 1 because index 0 holds the message line.
        assertEquals("ad schedule resumed", logs("SdkInitializer").get(1));
    }

    @Test
    public void tokenRefreshSubscribesToNews() {
        Robolectric.buildService(RegisterPush.class).create().get().onTokenRefresh();

        assertTrue(FirebaseMessaging.getInstance().getSubscribedTopics().contains("news"));
        // FirebaseInstanceId hands out one token per process, so the logged token matches the one
        // read here.
        assertEquals("Refreshed token: " + FirebaseInstanceId.getInstance().getToken(),
                logs("AdLog").get(0));
    }
}
