// Stand-in for the Facebook SDK 3 sign-in, which can't be had here. Facebook's login screen is an activity opened for
// a result (request code 64206): finished, it grants the asked permissions; backed out of, it fails. Tokens are
// cached for each app in the app's SharedPreferences.
package com.facebook;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.UUID;

public class Session {
    public static final int DEFAULT_AUTHORIZE_ACTIVITY_CODE = 64206;
    private static final String CACHE = "com.facebook.TokenCache", SAVED = "com.facebook.Session.";
    private static Session activeSession;

    private final Context context;
    final String applicationId;
    private SessionState state = SessionState.CREATED;
    private String accessToken;
    private final ArrayList<String> permissions = new ArrayList<>();
    private StatusCallback callback;
    private List<String> askedPermissions;

    public interface StatusCallback {
        void call(Session session, SessionState state, Exception exception);
    }

    public static class Builder {
        private final Context context;
        private String applicationId;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setApplicationId(String applicationId) {
            this.applicationId = applicationId;
            return this;
        }

        public Session build() {
            Session session = new Session(context, applicationId);
            SharedPreferences cache = cache(context);
            session.accessToken = cache.getString(applicationId, null);
            if (session.accessToken != null) {
                session.state = SessionState.CREATED_TOKEN_LOADED;
                session.permissions.addAll(Arrays.asList(TextUtils.split(cache.getString(applicationId + ".permissions", ""), ",")));
            }
            return session;
        }
    }

    public static class OpenRequest {
        final Activity activity;
        StatusCallback callback;
        List<String> permissions = new ArrayList<>();

        public OpenRequest(Activity activity) {
            this.activity = activity;
        }

        public OpenRequest setCallback(StatusCallback callback) {
            this.callback = callback;
            return this;
        }

        public OpenRequest setPermissions(List<String> permissions) {
            this.permissions = permissions;
            return this;
        }
    }

    public static class NewPermissionsRequest extends OpenRequest {
        public NewPermissionsRequest(Activity activity, List<String> permissions) {
            super(activity);
            setPermissions(permissions);
        }
    }

    private Session(Context context, String applicationId) {
        this.context = context;
        this.applicationId = applicationId;
    }

    public static Session getActiveSession() {
        return activeSession;
    }

    public static void setActiveSession(Session session) {
        activeSession = session;
    }

    public static void saveSession(Session session, Bundle bundle) {
        if (session == null) return;
        bundle.putString(SAVED + "applicationId", session.applicationId);
        bundle.putString(SAVED + "state", session.state.name());
        bundle.putString(SAVED + "accessToken", session.accessToken);
        bundle.putStringArrayList(SAVED + "permissions", session.permissions);
    }

    /**
     * The token caching strategy argument is ignored, and the token always comes from the bundle.
     */
    public static Session restoreSession(Context context, Object tokenCachingStrategy, StatusCallback callback,
            Bundle bundle) {
        String applicationId = bundle.getString(SAVED + "applicationId");
        if (applicationId == null) return null;
        Session session = new Session(context, applicationId);
        session.state = SessionState.valueOf(bundle.getString(SAVED + "state"));
        session.accessToken = bundle.getString(SAVED + "accessToken");
        session.permissions.addAll(bundle.getStringArrayList(SAVED + "permissions"));
        session.callback = callback;
        return session;
    }

    /**
     * Nothing stops opening a session that is already open, where the SDK throws
     * UnsupportedOperationException.
     */
    public void openForRead(OpenRequest request) {
        if (request.callback != null) callback = request.callback;
        if (state == SessionState.CREATED_TOKEN_LOADED) changeState(SessionState.OPENED, null);
        else authorize(request);
    }

    public void requestNewPublishPermissions(NewPermissionsRequest request) {
        // Nothing checks that the session is open first, which the SDK enforces by throwing
        // UnsupportedOperationException.
        authorize(request);
    }

    private void authorize(OpenRequest request) {
        askedPermissions = request.permissions;
        request.activity.startActivityForResult(new Intent("com.facebook.LOGIN"), DEFAULT_AUTHORIZE_ACTIVITY_CODE);
    }

    public boolean onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (requestCode != DEFAULT_AUTHORIZE_ACTIVITY_CODE || askedPermissions == null) return false;
        List<String> asked = askedPermissions;
        askedPermissions = null;
        if (resultCode != Activity.RESULT_OK) {
            changeState(SessionState.CLOSED_LOGIN_FAILED, new FacebookOperationCanceledException("Log in attempt aborted."));
            return true;
        }
        // Every asked permission is granted, while the SDK records only those the user accepted.
        for (String permission : asked) {
            if (!permissions.contains(permission)) permissions.add(permission);
        }
        // The token is a random UUID, not one issued by Facebook.
        accessToken = UUID.randomUUID().toString();
        cache(context).edit().putString(applicationId, accessToken)
                .putString(applicationId + ".permissions", TextUtils.join(",", permissions)).commit();
        changeState(state.isOpened() ? SessionState.OPENED_TOKEN_UPDATED : SessionState.OPENED, null);
        return true;
    }

    public void closeAndClearTokenInformation() {
        cache(context).edit().remove(applicationId).remove(applicationId + ".permissions").commit();
        accessToken = null;
        permissions.clear();
        changeState(SessionState.CLOSED, null);
    }

    private void changeState(SessionState newState, Exception exception) {
        state = newState;
        if (callback != null) callback.call(this, newState, exception);
    }

    private static SharedPreferences cache(Context context) {
        return context.getSharedPreferences(CACHE, Context.MODE_PRIVATE);
    }

    public List<String> getPermissions() {
        return permissions;
    }

    public SessionState getState() {
        return state;
    }

    public boolean isOpened() {
        return state.isOpened();
    }

    public boolean isClosed() {
        return state == SessionState.CLOSED || state == SessionState.CLOSED_LOGIN_FAILED;
    }

    public String getAccessToken() {
        return accessToken;
    }
}
