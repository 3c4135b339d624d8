/*
 * Checks GCM registration, push messages and registration events, which reach GCMIntentService
 * through UnityHost's settle, push and gcm steps, and checks the values and notifications they
 * produce.
 */
package com.galvefen.hdb3;

import static com.galvefen.hdb3.UnityHost.app;
import static com.galvefen.hdb3.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class GcmTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        host.step("launch");
    }

    @Test
    public void firstLaunchRegistersAndLaterOnesDoNot() throws Exception {
        List<String> registered = received("GCM_Registered");
        // The single registration id is also kept in MainActivity's static m_strGCMId.
        assertEquals(1, registered.size());
        assertEquals(registered.get(0), MainActivity.m_strGCMId);
        host.step("GetAndroidData");
        // The ninth comma-separated field of the phone data is the registration id.
        assertEquals(registered.get(0), received("RetrivePhoneData").get(0).split(",")[8]);

        host.step("quit");
        host.step("launch");
        // received reads the whole test's log, so a count that is still one means the relaunch did
        // not register again.
        assertEquals(1, received("GCM_Registered").size());
        assertEquals(registered.get(0), MainActivity.m_strGCMId);
    }

    @Test
    public void pushPostsNotificationThatOpensTheGame() throws Exception {
        host.step("push|Gate|Come back");
        NotificationManager notifications = app().getSystemService(NotificationManager.class);
        // The push is posted under notification id 0, with a fixed ticker and with the title and
        // message taken from its extras.
        Notification posted = shadowOf(notifications).getNotification(0);
        assertEquals("HoneyDayBlitz", posted.tickerText);
        assertEquals("Gate", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("Come back", posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals(R.drawable.app_icon, posted.icon);
        assertTrue((posted.flags & Notification.FLAG_AUTO_CANCEL) != 0);
        assertEquals(MainActivity.class.getName(),
                shadowOf(posted.contentIntent).getSavedIntent().getComponent().getClassName());

        host.step("push");
        // A push without title and message replaces notification 0 with a new one that has no
        // title.
        Notification bare = shadowOf(notifications).getNotification(0);
        assertTrue(bare != posted);
        assertNull(bare.extras.getCharSequence(Notification.EXTRA_TITLE));
    }

    @Test
    public void unregisteredEventIsSentAndErrorIsLogged() throws Exception {
        // The id is read before the event, because the unregistered result carries the current id
        // rather than the event's value x.
        String id = MainActivity.m_strGCMId;
        host.step("gcm|unregistered=x");
        assertEquals(List.of(id), received("GCM_UnRegistered"));
        host.step("gcm|error=SERVICE_NOT_AVAILABLE");
        assertTrue(ShadowLog.getLogsForTag("UNITY_GCM_hdb3").stream()
                .anyMatch(item -> item.msg.equals("onError : SERVICE_NOT_AVAILABLE")));
    }
}
