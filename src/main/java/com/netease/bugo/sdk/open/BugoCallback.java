/*
 * Receives the "result" string of the platform's reply to one call, on the main thread.
 */
package com.netease.bugo.sdk.open;

public interface BugoCallback {
    void onGetMessage(String msg);
}
