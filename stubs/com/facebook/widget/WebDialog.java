// Stand-in for the Facebook SDK 3 web dialogs; Facebook's pages can't be had here. Shown, a dialog completes as the
// user sending it: "apprequests" to the ids in its "to" or "suggestions" parameter (none: the user closes it),
// "feed" as a post on me/feed.
package com.facebook.widget;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.facebook.FacebookException;
import com.facebook.FacebookOperationCanceledException;
import com.facebook.HttpMethod;
import com.facebook.Request;
import com.facebook.Session;

public class WebDialog extends Dialog {
    public interface OnCompleteListener {
        void onComplete(Bundle values, FacebookException error);
    }

    private final Session session;
    private final String action;
    private final Bundle parameters;
    private OnCompleteListener listener;

    private WebDialog(Context context, Session session, String action, Bundle parameters) {
        super(context);
        this.session = session;
        this.action = action;
        this.parameters = parameters;
    }

    public static class Builder {
        private final WebDialog dialog;

        /**
         * The SDK's builder throws FacebookException for a session that is not open, while here
         * that shows up later as the listener's error.
         */
        public Builder(Context context, Session session, String action, Bundle parameters) {
            dialog = new WebDialog(context, session, action, parameters);
        }

        public Builder setOnCompleteListener(OnCompleteListener listener) {
            dialog.listener = listener;
            return this;
        }

        public WebDialog build() {
            return dialog;
        }
    }

    @Override
    public void show() {
        // The dialog is dismissed and the listener called before show returns, and no page is
        // shown.
        super.show();
        boolean appRequest = action.equals("apprequests");
        String to = parameters.containsKey("to") ? parameters.getString("to") : parameters.getString("suggestions");
        Bundle values = null;
        FacebookException error = null;
        if (session == null || !session.isOpened()) {
            error = new FacebookException("An open session is required.");
        } else if (appRequest && (to == null || to.isEmpty())) {
            error = new FacebookOperationCanceledException("User canceled the dialog.");
        } else {
            String id = (String) new Request(session, "me/" + action, parameters, HttpMethod.POST, null)
                    .executeAndWait().getGraphObject().getProperty("id");
            values = new Bundle();
            values.putString(appRequest ? "request" : "post_id", id);
            String[] ids = appRequest ? to.split(",") : new String[0];
            for (int i = 0; i < ids.length; i++) values.putString("to[" + i + "]", ids[i]);
        }
        dismiss();
        if (listener != null) listener.onComplete(values, error);
    }
}
