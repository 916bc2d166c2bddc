/*
 * Receives Firebase push messages and, when a message has a notification part, posts a system
 * notification with its body and plays a sound. onMessageReceived logs the sender and any data
 * payload, then passes the body to showPushNotification. That method builds the notification and
 * calls playSound. A message with only data is logged and produces no notification.
 */
package de.melverix.apps.Schweinswirt;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.util.Log;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;

public class PushFirebaseMessageReceiver extends FirebaseMessagingService {

	private static final CharSequence NOTIFICATION_TITLE = "Example Inn";
	private static final int NOTIFICATION_ID = 1;

	@SuppressWarnings("deprecation")
	@Override
	public void onMessageReceived(RemoteMessage remoteMessage) {
		Log.d("ContentValues", "From: " + remoteMessage.getFrom());

		// Check if message contains a data payload.
		if (remoteMessage.getData().size() > 0) {
			Log.d("ContentValues", "Message data payload: " + remoteMessage.getData());
		}

		// Check if message contains a notification payload.
		if (remoteMessage.getNotification() != null) {
			Log.d("ContentValues", "Message Notification Body: " + remoteMessage.getNotification().getBody());
			showPushNotification(this.getApplicationContext(), remoteMessage.getNotification().getBody());
		}
	}

	@SuppressWarnings("deprecation")
	private void showPushNotification(Context context, String text) {
		NotificationManager notificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);

		long when = System.currentTimeMillis();
		// The body becomes the ticker text here and the content text through extras below. The
		// title comes from NOTIFICATION_TITLE.
		Notification notification = new Notification(R.drawable.icon, text, when);

		// Allgemeinen Intent erstellen
		Intent notificationIntent = new Intent(context, ActivityMainMenu.class);
		// A tap opens ActivityMainMenu with this extra, marking that the launch came from the
		// notification.
		notificationIntent.putExtra("reason", "clickednotification");
		notification.contentIntent = PendingIntent.getActivity(
				context,
				0,
				notificationIntent,
				PendingIntent.FLAG_IMMUTABLE
		);
		notification.extras.putCharSequence(Notification.EXTRA_TITLE, NOTIFICATION_TITLE);
		notification.extras.putCharSequence(Notification.EXTRA_TEXT, text);

		// The fixed ID means each new push replaces the previous notification instead of adding
		// another.
		notificationManager.notify(NOTIFICATION_ID, notification);

		playSound(context);
	}

	public void playSound(Context context) {
		try {
			AudioManager audioManager = (AudioManager) context.getSystemService(Context.AUDIO_SERVICE);
			// Sound plays only in normal ringer mode, so silent and vibrate settings are
			// respected. MediaPlayer.create returns null on failure, and the exception that
			// follows is caught. The player releases itself when playback completes.
			if (audioManager.getRingerMode() == AudioManager.RINGER_MODE_NORMAL) {
				MediaPlayer mediaPlayer = MediaPlayer.create(context, R.raw.grunzen);
				mediaPlayer.start();

				// cleanup code
				mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
					@Override
					public void onCompletion(MediaPlayer mp) {
						mp.release();
					}
				});
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

}
