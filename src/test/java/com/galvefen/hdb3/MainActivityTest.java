/*
 * Checks MainActivity's launch-time housekeeping, its phone-data report, alarms and logging, using
 * the Robolectric application's notification and alarm services. Alarms are set through SetAlarm
 * with two numbers, the first of which selects the text. They are fired by UnityHost's alarms step
 * and checked by the notification they post under MainActivity.YOURAPP_NOTIFICATION_ID.
 */
package com.galvefen.hdb3;

import static com.galvefen.hdb3.UnityHost.app;
import static com.galvefen.hdb3.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    private final UnityHost host = new UnityHost();
    private final NotificationManager notifications = app().getSystemService(NotificationManager.class);
    private final AlarmManager alarms = app().getSystemService(AlarmManager.class);

    private long shortcutsSent() {
        // Counts the shortcut-install broadcasts sent during the whole test, however many launches
        // it makes.
        return shadowOf(app()).getBroadcastIntents().stream()
                .filter(i -> "com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())).count();
    }

    @Test
    public void launchAddsShortcutOnceCancelsNotificationAndReleasesAlarms() throws Exception {
        host.step("launch");
        Intent shortcut = shadowOf(app()).getBroadcastIntents().get(0);
        assertEquals("HoneyDay Blitz 2", shortcut.getStringExtra(Intent.EXTRA_SHORTCUT_NAME));
        Intent.ShortcutIconResource icon = shortcut.getParcelableExtra(Intent.EXTRA_SHORTCUT_ICON_RESOURCE);
        assertEquals("com.galvefen.hdb3:drawable/app_icon", icon.resourceName);
        // The preference records that the shortcut was added, which keeps the relaunch below from
        // adding another.
        assertTrue(app().getSharedPreferences("HelloKittyCafe", 0).getBoolean("isShortcut", false));

        host.step("SetAlarm|0|60");
        host.step("SetAlarm|2|60");
        host.step("quit");
        // A notification is posted by hand under the app's id, so the relaunch can be seen to
        // cancel it.
        notifications.notify(MainActivity.YOURAPP_NOTIFICATION_ID, new Notification());
        host.step("launch");
        assertEquals(1, shortcutsSent());
        assertNull(shadowOf(notifications).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID));
        // Both alarms set before quit are gone after the relaunch.
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void getAndroidDataSendsElevenFields() throws Exception {
        host.step("launch");
        host.step("GetAndroidData");
        // Limit -1 keeps trailing empty fields, so the count is eleven even when the last values
        // are empty.
        String[] fields = received("RetrivePhoneData").get(0).split(",", -1);
        assertEquals(11, fields.length);
        assertEquals(MainActivity.m_strGCMId, fields[8]);
        assertEquals("1", fields[9]);
        assertEquals("1.0", fields[10]);
    }

    @Test
    public void alarmPostsItsTextWhileTheGameIsNotRunning() throws Exception {
        // Each row pairs the first SetAlarm number with the text it should post; the spacing must
        // match exactly.
        String[][] texts = {{"1", "Gate is Opened by Fairy. come and go next chapter."},
                {"2", "You can play next Quest."}, {"7", "Your lives are full.  Let's get started!!"}};
        for (String[] text : texts) {
            // Each round relaunches, sets the alarm, quits so that the game is not running, and
            // then fires every scheduled alarm.
            host.step("launch");
            host.step("SetAlarm|" + text[0] + "|5");
            host.step("quit");
            host.step("alarms");
            Notification posted = shadowOf(notifications).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID);
            assertEquals(text[1], posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            assertEquals(MainActivity.class.getName(),
                    shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());
        }
    }

    @Test
    public void alarmPostsNothingWhileTheGameRuns() throws Exception {
        host.step("launch");
        host.step("SetAlarm|1|5");
        // Fired while the activity is still running, the alarm posts nothing.
        host.step("alarms");
        assertNull(shadowOf(notifications).getNotification(MainActivity.YOURAPP_NOTIFICATION_ID));
    }

    @Test
    public void releaseAlarmCancelsIt() throws Exception {
        host.step("launch");
        host.step("SetAlarm|1|5");
        host.step("releaseAlarm|1");
        assertTrue(shadowOf(alarms).getScheduledAlarms().isEmpty());
    }

    @Test
    public void logULogsItsMessage() throws Exception {
        host.step("launch");
        host.step("LogU|hello");
        // LogU writes its message under the hdb3 tag.
        assertTrue(ShadowLog.getLogsForTag("hdb3").stream().anyMatch(item -> item.msg.equals("hello")));
    }
}
