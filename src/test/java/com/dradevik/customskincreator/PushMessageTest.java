/*
 * Sends Firebase messaging events to MyFirebaseMessagingService and follows what they produce.
 * push builds the event from key and value pairs, checks that the manifest routes it to that
 * service, runs it, and returns every notification posted so far. open replays a notification's
 * content intent into a new DressActivity and returns the dialog shown last. Native graphics mode
 * lets a real PNG be written and decoded for the dialog's picture.
 */
package com.dradevik.customskincreator;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.util.List;

/** A push data message: the notification, and the download dialog it opens. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PushMessageTest {
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    private List<Notification> push(String... extras) {
        Context app = RuntimeEnvironment.getApplication();
        Intent event = new Intent("com.google.firebase.MESSAGING_EVENT").setPackage(app.getPackageName());
        // extras alternate key and value; an odd count makes extras[i + 1] throw
        // ArrayIndexOutOfBoundsException.
        for (int i = 0; i < extras.length; i += 2) event.putExtra(extras[i], extras[i + 1]);
        assertEquals(MyFirebaseMessagingService.class.getName(),
                app.getPackageManager().resolveService(event, 0).serviceInfo.name);
        // startCommand calls onStartCommand with the event intent, flags 0 and start id 1.
        Robolectric.buildService(MyFirebaseMessagingService.class, event).create().startCommand(0, 1);
        // getAllNotifications lists every notification posted in this test, not only the latest
        // one.
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    private Dialog open(Notification notification) {
        // The saved intent of the PendingIntent is what tapping the notification would start.
        Intent tap = shadowOf(notification.contentIntent).getSavedIntent();
        Robolectric.buildActivity(DressActivity.class, tap).setup();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void messageRaisesANotificationThatOpensTheDownloadDialog() throws Exception {
        Host.prepare();
        Host.setOnline(false);
        Robolectric.buildActivity(DressActivity.class).setup();
        File image = folder.newFile("app.png");
        SkinServerJobsTest.writePng(SkinServerJobsTest.skin(64, 64, Color.GREEN), image);
        List<Notification> shown = push("pkg", "com.example.other", "title", "New app", "message", "Try it",
                "textmessage", "Our new app is out", "isonlymessage", "false", "img", image.getPath());
        assertEquals(1, shown.size());
        Notification notification = shown.get(0);
        assertEquals(RuntimeEnvironment.getApplication().getString(R.string.default_notification_channel_id),
                notification.getChannelId());
        assertEquals("New app", shadowOf(notification).getContentTitle());
        assertEquals("Try it", shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_stat_notification, notification.getSmallIcon().getResId());

        Dialog dialog = open(notification);
        assertTrue(Host.dialogSays("New app"));
        assertTrue(Host.dialogSays("Our new app is out"));
        View picture = dialog.findViewById(R.id.image);
        // The picture is set only after the dialog shows, so the looper runs until the ImageView
        // has a drawable.
        Host.waitFor(() -> ((android.widget.ImageView) picture).getDrawable() != null);
        Host.click(R.id.playstore);
        assertEquals("market://details?id=com.example.other",
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getDataString());
        Host.click(R.id.notnow);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void messageBranchesAndNewToken() {
        Host.prepare();
        Host.setOnline(false);
        // A message without pkg posts no notification.
        assertTrue(push("title", "no package").isEmpty());

        Dialog onlyMessage = open(push("pkg", "p", "title", "t", "message", "m", "textmessage", "x",
                "isonlymessage", "true", "img", "").get(0));
        assertEquals(View.GONE, onlyMessage.findViewById(R.id.playstore).getVisibility());
        assertEquals(View.GONE, onlyMessage.findViewById(R.id.image).getVisibility());

        // onNewToken is called directly, and the subscription is checked through the first log
        // line under the FirebaseMessaging tag.
        Robolectric.buildService(MyFirebaseMessagingService.class).create().get().onNewToken("token");
        assertEquals("subscribed to customskincreator", ShadowLog.getLogsForTag("FirebaseMessaging").get(0).msg);
    }
}
