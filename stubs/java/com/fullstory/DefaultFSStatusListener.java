/*
 * Stand-in for FullStory's status listener base class: every callback does nothing until overridden.
 */
package com.fullstory;

public class DefaultFSStatusListener {
    public void onFSDisabled(FSReason reason) {
    }

    public void onFSError(FSReason error) {
    }

    public void onSession(FSSessionData sessionData) {
    }

    public void onSessionDisabled(FSReason reason) {
    }
}
