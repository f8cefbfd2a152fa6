/*
 * Receives each message the platform pushes after registration, with the message's what as the
 * code and its "result" string.
 */
package com.netease.bugo.sdk.open;

public interface BugoEventHandler {
    void onEvent(int code, String msg);
}
