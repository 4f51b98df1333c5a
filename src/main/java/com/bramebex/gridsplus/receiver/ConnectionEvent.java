/*
 * Carries one network-connected state; NetBroadcastReceiver builds it right after updating the
 * app-wide connected flag.
 */
package com.bramebex.gridsplus.receiver;

public class ConnectionEvent {
    private boolean connected;

    public ConnectionEvent(boolean connected) {
        this.connected = connected;
    }

    public boolean getConnected() {
        return connected;
    }
}
