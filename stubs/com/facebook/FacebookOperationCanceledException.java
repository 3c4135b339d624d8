// Stand-in for the Facebook SDK 3, which can't be had here: the user closed a dialog or screen.
package com.facebook;

public class FacebookOperationCanceledException extends FacebookException {
    public FacebookOperationCanceledException(String message) {
        super(message);
    }
}
