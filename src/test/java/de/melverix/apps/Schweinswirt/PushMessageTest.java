/*
 * Delivers push messages as the push service would and checks what the NotificationManager then
 * holds. deliver resolves the service that the manifest registers for MESSAGING_EVENT and starts
 * it with the message as extras. A message carrying a notification body must post notification 1,
 * with the app's name as title and the body as text, opening the main menu with reason
 * "clickednotification"; the news screen then cancels it. A message carrying only data must post
 * nothing.
 */
package de.melverix.apps.Schweinswirt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PushMessageTest {

    /**
     * This is the application's manager, which Robolectric shadows, so shadowOf lists what the app
     * posted.
     */
    private final NotificationManager notifications =
            (NotificationManager) RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);

    /** Delivers a message as the push service does: to the service that the manifest registers, in a MESSAGING_EVENT intent. */
    private static void deliver(Intent message) throws Exception {
        // The action must match the manifest's intent filter, and setPackage confines resolution
        // to this app.
        message.setAction("com.google.firebase.MESSAGING_EVENT").setPackage(RuntimeEnvironment.getApplication().getPackageName());
        // If no service declares the filter, resolveService gives null and the test fails on
        // serviceInfo.
        String service = RuntimeEnvironment.getApplication().getPackageManager().resolveService(message, 0).serviceInfo.name;
        // The class is loaded from the resolved name, so the test follows the manifest instead of
        // naming the service; startCommand(0, 1) calls onStartCommand with flags 0 and start id 1.
        Robolectric.buildService(Class.forName(service).asSubclass(Service.class), message).create().startCommand(0, 1);
    }

    @Test
    public void notificationMessageShowsTitleAndTextAndOpensTheAppUntilTheNewsScreenDismissesIt() throws Exception {
        // The "gcm.notification.body" extra is what makes this a notification message.
        deliver(new Intent().putExtra("from", "restaurant").putExtra("gcm.notification.body", "Heute Spanferkel"));

        // The notification must be posted under id 1, the id the news screen is expected to cancel
        // below.
        Notification notification = shadowOf(notifications).getNotification(1);
        assertEquals("Example Inn", notification.extras.getCharSequence(Notification.EXTRA_TITLE));
        assertEquals("Heute Spanferkel", notification.extras.getCharSequence(Notification.EXTRA_TEXT));
        // getSavedIntent gives the intent wrapped by the notification's PendingIntent.
        Intent opens = shadowOf(notification.contentIntent).getSavedIntent();
        assertEquals(ActivityMainMenu.class.getName(), opens.getComponent().getClassName());
        assertEquals("clickednotification", opens.getStringExtra("reason"));

        Robolectric.buildActivity(ActivitySub2News.class).setup();
        assertNull(shadowOf(notifications).getNotification(1));
    }

    @Test
    public void dataOnlyMessagePostsNothing() throws Exception {
        // Only "offer", a data key, is sent, so the message has no notification body.
        deliver(new Intent().putExtra("from", "restaurant").putExtra("offer", "Spanferkel"));

        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());
    }
}
