/*
 * Feeds three push messages to the messaging service and checks that each is posted as its own
 * notification that opens SplashScreen when tapped. Data-only messages and notification messages
 * are both shown. A data message without a title is still posted, with a null title and its body.
 */
package ps.bitcoinmininglite.app;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;

import com.google.firebase.messaging.RemoteMessage;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushTest {

    @Test
    public void dataAndNotificationMessagesArePostedAndOpenTheSplash() {
        MyFireBaseInstanceService service = Robolectric.buildService(MyFireBaseInstanceService.class).create().get();
        Map<String, String> data = new HashMap<>();
        data.put("title", "Data title");
        data.put("body", "Data body");
        // The first message carries its title and body only as data; the second passes them as
        // title and body arguments.
        service.onMessageReceived(new RemoteMessage(data));
        service.onMessageReceived(new RemoteMessage("Plain title", "Plain body"));
        data.remove("title");
        service.onMessageReceived(new RemoteMessage(data));

        NotificationManager manager = (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
        List<Notification> posted = shadowOf(manager).getAllNotifications();
        // Three posts rather than two show that a later message does not replace an earlier one.
        assertEquals(3, posted.size());
        Map<String, String> shown = new HashMap<>();
        for (Notification notification : posted) {
            shown.put(notification.extras.getString(Notification.EXTRA_TITLE), notification.extras.getString(Notification.EXTRA_TEXT));
            assertEquals(SplashScreen.class.getName(),
                    shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        }
        assertEquals("Data body", shown.get("Data title"));
        assertEquals("Plain body", shown.get("Plain title"));
        // The untitled message appears under the null key, with the data body.
        assertEquals("Data body", shown.get(null));
    }
}
