// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.PinInputEvent): a step
// or the end of PIN entry.
package com.newland.mtype.module.common.pin;

public class PinInputEvent {

    public enum NotifyStep {
        ENTER, BACKSPACE
    }

    enum State {
        PROCESSING, SUCCESS, FAILED
    }

    private final String eventName;
    private final State state;
    private final NotifyStep notifyStep;
    private final int inputLen;
    private final byte[] encrypPin;
    private final Exception exception;

    PinInputEvent(String eventName, State state, NotifyStep notifyStep, int inputLen, byte[] encrypPin, Exception exception) {
        this.eventName = eventName;
        this.state = state;
        this.notifyStep = notifyStep;
        this.inputLen = inputLen;
        this.encrypPin = encrypPin;
        this.exception = exception;
    }

    public boolean isProcessing() {
        return state == State.PROCESSING;
    }

    public boolean isUserCanceled() {
        return false;
    }

    public boolean isSuccess() {
        return state == State.SUCCESS;
    }

    public NotifyStep getNotifyStep() {
        return notifyStep;
    }

    /** The number of PIN digits entered. */
    public int getInputLen() {
        return inputLen;
    }

    /** The PIN block encrypted under the working key. */
    public byte[] getEncrypPin() {
        return encrypPin;
    }

    /** EVENT_PININPUT_FINISH marks the end of input by time-out. */
    public String getEventName() {
        return eventName;
    }

    public Exception getException() {
        return exception;
    }
}
