// Stand-in for the Newland terminal SDK (com.newland.mtype.ProcessTimeoutException): a device
// process ran past its time-out.
package com.newland.mtype;

public class ProcessTimeoutException extends RuntimeException {
    public ProcessTimeoutException(String message) {
        super(message);
    }
}
