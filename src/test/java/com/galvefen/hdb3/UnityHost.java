/*
 * Stands in for Unity and Android around MainActivity. Each step string drives the activity's
 * lifecycle, finishes a screen the activity opened, fires alarms, delivers GCM intents, or calls
 * one of the activity's public methods by reflection. After every step the main looper runs,
 * started GCMIntentService intents are handed over, and new Unity log lines, notifications and
 * broadcasts are printed. A launch step must come before any call, since calls go to the current
 * controller's activity.
 */
package com.galvefen.hdb3;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.os.Looper;
import android.service.notification.StatusBarNotification;

import com.google.android.gcm.GCMBaseIntentService;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The start: plays Unity's and Android's part around MainActivity, and no more.
 * mvn -q test -Dtest=UnityHost -Dcalls="STEP;STEP;..." with the steps the README lists.
 */
@RunWith(RobolectricTestRunner.class)
public class UnityHost {
    /**
     * Holds the last notification object printed for each id, so that report prints only new or
     * replaced ones.
     */
    private final Map<Integer, Notification> shown = new HashMap<>();
    ActivityController<MainActivity> controller;
    private int unitySeen, broadcastsSeen;

    @Test
    public void run() throws Exception {
        ShadowLog.stream = System.out;
        step("launch");
        // Without a calls property there is one empty step, which is skipped, as are empty entries
        // between separators.
        for (String step : System.getProperty("calls", "").split(";")) {
            if (!step.isEmpty()) step(step);
        }
    }

    void step(String step) throws Exception {
        System.out.println("> " + step);
        // Limit -1 keeps trailing empty fields. For example, inviteFriends_U|hi| gives three
        // fields with the last one empty, so a two-parameter method is called with an empty
        // string.
        String[] fields = step.split("\\|", -1);
        switch (fields[0]) {
            case "ok": finishScreen(Activity.RESULT_OK); break;
            case "back": finishScreen(Activity.RESULT_CANCELED); break;
            case "alarms":
                ShadowAlarmManager alarms = shadowOf(app().getSystemService(AlarmManager.class));
                // The scheduled list is copied before firing, so the loop does not walk a list
                // that firing may change. Settling and reporting follow each alarm.
                for (ShadowAlarmManager.ScheduledAlarm alarm : new ArrayList<>(alarms.getScheduledAlarms())) {
                    alarms.fireAlarm(alarm);
                    settle();
                    report();
                }
                break;
            case "push":
                Intent push = new Intent(GCMBaseIntentService.RECEIVE);
                // Title and message are added only when both are given; a bare push step sends the
                // intent without extras.
                if (fields.length > 2) push.putExtra("Title", fields[1]).putExtra("Msg", fields[2]);
                toGcm(push);
                break;
            case "gcm":
                // The field must hold key=value and is split at the first =, so
                // gcm|error=SERVICE_NOT_AVAILABLE sets the extra error to SERVICE_NOT_AVAILABLE.
                String[] event = fields[1].split("=", 2);
                toGcm(new Intent(GCMBaseIntentService.REGISTRATION).putExtra(event[0], event[1]));
                break;
            case "quit": controller.pause().stop().destroy(); break;
            case "launch": controller = Robolectric.buildActivity(MainActivity.class).setup(); break;
            default: call(fields);
        }
        settle();
        report();
    }

    /** A public method of MainActivity, called as the game's scripts call it. */
    private void call(String[] fields) throws Exception {
        for (Method method : MainActivity.class.getMethods()) {
            Class<?>[] types = method.getParameterTypes();
            // The first public method with this name and one parameter per remaining field is
            // taken. Among overloads with the same count, which one is chosen depends on the order
            // getMethods returns.
            if (!method.getName().equals(fields[0]) || types.length != fields.length - 1) continue;
            Object[] args = new Object[types.length];
            for (int i = 0; i < types.length; i++) {
                String value = fields[i + 1];
                // int, long and boolean parameters are parsed from the text: a non-number throws
                // NumberFormatException, and any text but true gives false. Every other parameter
                // gets the string as it is.
                args[i] = types[i] == int.class ? Integer.valueOf(value) : types[i] == long.class ? Long.valueOf(value)
                        : types[i] == boolean.class ? Boolean.valueOf(value) : value;
            }
            method.invoke(controller.get(), args);
            return;
        }
        throw new IllegalArgumentException("MainActivity has no public method " + fields[0] + " with "
                + (fields.length - 1) + " parameters");
    }

    /** The user finishes or backs out of the screen that the app opened for a result. */
    private void finishScreen(int resultCode) {
        ShadowActivity activity = shadowOf(controller.get());
        // Takes the oldest screen still waiting for a result off Robolectric's queue, so each ok
        // or back answers one screen.
        ShadowActivity.IntentForResult screen = activity.getNextStartedActivityForResult();
        if (screen == null) {
            System.out.println("  no screen is open");
            return;
        }
        activity.receiveResult(screen.intent, resultCode, new Intent());
    }

    private void toGcm(Intent intent) {
        // The service is created and its onHandleIntent is called directly, so the intent is
        // handled at once on the calling thread.
        Robolectric.buildService(GCMIntentService.class, intent).create().get().onHandleIntent(intent);
    }

    /** Lets the main thread run, and hands each intent that the app started for GCMIntentService to that service. */
    private void settle() {
        shadowOf(Looper.getMainLooper()).idle();
        // Intents for other services are taken off the queue and dropped. The looper runs again
        // after each intent, since handling one may post more work.
        for (Intent intent; (intent = shadowOf(app()).getNextStartedService()) != null; ) {
            if (GCMIntentService.class.getName().equals(intent.getComponent().getClassName())) toGcm(intent);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private void report() {
        List<ShadowLog.LogItem> unity = ShadowLog.getLogsForTag("Unity");
        for (; unitySeen < unity.size(); unitySeen++) System.out.println("  unity: " + unity.get(unitySeen).msg);
        for (StatusBarNotification posted : app().getSystemService(NotificationManager.class).getActiveNotifications()) {
            Notification n = posted.getNotification();
            // put returns the previous object for the id; a different object means the
            // notification is new or replaced.
            if (shown.put(posted.getId(), n) != n) {
                System.out.println("  notification " + posted.getId() + ": ticker=" + n.tickerText
                        + " title=" + n.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " text=" + n.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        List<Intent> broadcasts = shadowOf(app()).getBroadcastIntents();
        for (; broadcastsSeen < broadcasts.size(); broadcastsSeen++) {
            Intent sent = broadcasts.get(broadcastsSeen);
            System.out.println("  broadcast: " + sent + " " + sent.getExtras());
        }
    }

    /** The values that Unity received for the method, in order. */
    static List<String> received(String method) {
        List<String> values = new ArrayList<>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Unity")) {
            // The method name must sit between a dot and an opening parenthesis, and the value
            // runs to the message's last character, which is dropped. A line ending in
            // .requestMe_R(100,Honey) gives 100,Honey.
            int start = item.msg.indexOf('.' + method + '(');
            if (start >= 0) values.add(item.msg.substring(start + method.length() + 2, item.msg.length() - 1));
        }
        return values;
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
