/*
 * Follows the Facebook session through init, login, permission requests, logout and restarts,
 * reading each outcome from the values Unity receives for FacebookSession_R. An empty value means
 * no session opened, Read follows a login and Write follows a permission request. Each test clears
 * the static active session and starts from a fresh launch and an init with app id 123.
 */
package com.galvefen.hdb3;

import static com.galvefen.hdb3.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Bundle;

import com.facebook.Session;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookTest {
    private final UnityHost host = new UnityHost();

    @Before
    public void launch() throws Exception {
        Session.setActiveSession(null);
        host.step("launch");
        host.step("InitFacebook_U|123");
    }

    /** The player closes the game and the process ends; the game opens again. */
    private void restart() throws Exception {
        host.step("quit");
        // Clearing the static session stands for the end of the process; what the app stored, such
        // as the cached token, stays.
        Session.setActiveSession(null);
        host.step("launch");
    }

    @Test
    public void initWithoutCachedTokenOpensNothing() {
        // With no cached token, init only reports Inited and opens no login screen.
        assertEquals(List.of("Inited"), received("InitFacebook_R"));
        assertTrue(received("FacebookSession_R").isEmpty());
        assertNull(shadowOf(host.controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void sessionCallsBeforeInitDoNothing() throws Exception {
        // After the restart Facebook has not been initialized again, so the calls below must send
        // nothing and open no screen.
        restart();
        host.step("Login_U|123");
        host.step("Logout_U");
        host.step("RequestPermission_U");
        assertTrue(received("FacebookSession_R").isEmpty());
        assertNull(shadowOf(host.controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void loginFinishedReadsAndBackedOutFails() throws Exception {
        host.step("Login_U|123");
        host.step("back");
        host.step("Login_U|123");
        host.step("ok");
        // Backing out of the first login sends an empty value; finishing the second login sends
        // Read.
        assertEquals(List.of("", "Read"), received("FacebookSession_R"));
    }

    @Test
    public void requestPermissionFinishedWrites() throws Exception {
        host.step("Login_U|123");
        host.step("ok");
        host.step("RequestPermission_U");
        host.step("ok");
        assertEquals(List.of("Read", "Write"), received("FacebookSession_R"));
    }

    @Test
    public void cachedTokenReopensAtInit() throws Exception {
        host.step("Login_U|123");
        host.step("ok");
        restart();
        // The token cached by the first login lets init reopen the session without a screen, which
        // gives a second Read.
        host.step("InitFacebook_U|123");
        assertEquals(List.of("Read", "Read"), received("FacebookSession_R"));
        assertNull(shadowOf(host.controller.get()).getNextStartedActivityForResult());
    }

    @Test
    public void savedSessionIsRestoredInANewProcess() throws Exception {
        host.step("Login_U|123");
        host.step("ok");
        String token = Session.getActiveSession().getAccessToken();
        Bundle saved = new Bundle();
        host.controller.saveInstanceState(saved);
        host.step("quit");
        Session.setActiveSession(null);
        // The new activity is built from the saved bundle, as Android does when it recreates an
        // activity in a new process. The single Read is the login's, since reopening here sends no
        // session value.
        host.controller = Robolectric.buildActivity(MainActivity.class).setup(saved);
        host.step("InitFacebook_U|123");
        assertEquals(token, Session.getActiveSession().getAccessToken());
        assertTrue(Session.getActiveSession().isOpened());
        assertEquals(List.of("Read"), received("FacebookSession_R"));
    }

    @Test
    public void logoutClearsTheTokenAndLoginStartsANewSession() throws Exception {
        host.step("Login_U|123");
        host.step("ok");
        Session loggedOut = Session.getActiveSession();
        host.step("Logout_U");
        host.step("Login_U|123");
        host.step("ok");
        assertEquals(List.of("Read", "", "Read"), received("FacebookSession_R"));
        // A login after logout opens a new Session object rather than reusing the closed one.
        assertNotSame(loggedOut, Session.getActiveSession());

        host.step("Logout_U");
        restart();
        host.step("InitFacebook_U|123");
        // The last empty value is the second logout's. The init after the restart adds nothing, as
        // no cached token is left.
        assertEquals(List.of("Read", "", "Read", ""), received("FacebookSession_R"));
    }
}
