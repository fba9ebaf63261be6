// Stand-in for the Newland terminal SDK (com.newland.mtype.ConnectionCloseEvent): the outcome of
// closing the device connection.
package com.newland.mtype;

public class ConnectionCloseEvent {
    private final boolean success;

    public ConnectionCloseEvent(boolean success) {
        this.success = success;
    }

    public boolean isSuccess() {
        return success;
    }

    public boolean isFailed() {
        return !success;
    }
}
