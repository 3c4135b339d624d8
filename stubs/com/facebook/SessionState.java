// Stand-in for the Facebook SDK 3 sign-in, which can't be had here: the states of a Session.
package com.facebook;

public enum SessionState {
    /**
     * Lacks OPENING, which the SDK's enum has.
     */
    CREATED, CREATED_TOKEN_LOADED, OPENED, OPENED_TOKEN_UPDATED, CLOSED_LOGIN_FAILED, CLOSED;

    public boolean isOpened() {
        return this == OPENED || this == OPENED_TOKEN_UPDATED;
    }
}
