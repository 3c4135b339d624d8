/*
 * Checks MainActivity's Facebook graph calls against a graph file written before each test and
 * named by the facebook.graph property; the expected results mirror its entries for me, me/friends
 * and 123/scores. Setup clears the static active session, launches, initializes with app id 123
 * and finishes the login screen, so every test starts logged in. Posts and failures are checked in
 * the log rather than in Unity's values.
 */
package com.galvefen.hdb3;

import static com.galvefen.hdb3.UnityHost.received;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.facebook.Session;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class FacebookGraphTest {
    @Rule
    public final TemporaryFolder folder = new TemporaryFolder();
    private final UnityHost host = new UnityHost();

    @Before
    public void login() throws Exception {
        File graph = folder.newFile("graph.json");
        Files.writeString(graph.toPath(), "{\"me\":{\"id\":\"100\",\"name\":\"Honey\"},"
                + "\"me/friends\":{\"data\":[{\"id\":\"201\",\"name\":\"Ann\"},{\"id\":\"202\",\"name\":\"Bob\"}]},"
                + "\"123/scores\":{\"data\":[{\"user\":{\"id\":\"201\",\"name\":\"Ann\"},\"score\":50},"
                + "{\"user\":{\"id\":\"100\",\"name\":\"Honey\"},\"score\":10}]}}");
        System.setProperty("facebook.graph", graph.getPath());
        Session.setActiveSession(null);
        host.step("launch");
        host.step("InitFacebook_U|123");
        host.step("Login_U|123");
        host.step("ok");
    }

    @After
    public void clearGraph() {
        System.clearProperty("facebook.graph");
    }

    private static boolean logged(String tag, String start) {
        return ShadowLog.getLogsForTag(tag).stream().anyMatch(item -> item.msg.startsWith(start));
    }

    @Test
    public void requestMeSendsIdAndName() throws Exception {
        host.step("requestMe_U");
        assertEquals(List.of("100,Honey"), received("requestMe_R"));
    }

    @Test
    public void friendListsSendEachFriend() throws Exception {
        host.step("FriendList_U");
        host.step("FriendList2_U|x");
        // Each friend becomes id/name followed by a comma, so the list ends in a trailing comma.
        assertEquals(List.of("201/Ann,202/Bob,"), received("FriendList_R"));
        assertEquals(List.of("201/Ann,202/Bob,"), received("FriendList2_R"));
    }

    @Test
    public void writtenScoreIsTheUsersEntryInReadAllScore() throws Exception {
        host.step("WriteScore_U|77");
        host.step("ReadAllScore_U|123");
        assertEquals(List.of(""), received("WriteScore_R"));
        // The written 77 replaces the user's 10 in place, after Ann's 50, in the id/name/score
        // form.
        assertEquals(List.of("201/Ann/50,100/Honey/77,"), received("ReadAllScore_R"));
    }

    @Test
    public void failedRequestIsLoggedAndUnityGetsNothing() throws Exception {
        // The graph file holds no 999/scores entry, so the request fails with a logged error and
        // Unity gets no value.
        host.step("ReadAllScore_U|999");
        assertTrue(received("ReadAllScore_R").isEmpty());
        assertTrue(logged("hdb3_facebook", "{FacebookRequestError"));
        host.step("Logout_U");
        // After logout the wall post fails for want of an open session.
        host.step("PostToMeWall_U|t|c|d|p|l");
        assertTrue(logged("hdb3_facebook", "An open session is required."));
    }

    @Test
    public void wallPostAndBragPostOnMyFeed() throws Exception {
        host.step("PostToMeWall_U|t|c|d|p|l");
        // The new post's id begins with the user id 100 and an underscore.
        assertTrue(logged("hdb3_facebook", "success post score to wall. 100_"));
        host.step("requestBrag_U|t|c|d|p|l");
        // The wall post and the brag both go to /me/feed, so two such responses are logged.
        assertEquals(2, ShadowLog.getLogsForTag("FacebookGraph").stream()
                .filter(item -> item.msg.startsWith("POST /me/feed {Response: {\"id\"")).count());
    }

    @Test
    public void postImageUploadsThePhoto() throws Exception {
        // The path is relative to the working directory, which is the project root under mvn test.
        host.step("postImage_U|src/main/res/drawable/app_icon.png");
        assertTrue(logged("hdb3_facebook", "postImage_U(ok)/https://www.facebook.com/photo.php?fbid=100_"));
    }

    @Test
    public void inviteSendsInvitedIdsOrCancelOrFail() throws Exception {
        host.step("inviteFriends_U|hi|201,202");
        // Step's split keeps the trailing empty field, so an empty id list is passed and reported
        // as cancel. After logout the invite reports fail.
        host.step("inviteFriends_U|hi|");
        host.step("Logout_U");
        host.step("inviteFriends_U|hi|201");
        assertEquals(List.of("ok,201,202", "cancel", "fail"), received("ResultInviteFriend_J"));
    }
}
