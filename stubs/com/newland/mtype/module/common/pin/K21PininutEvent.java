// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.K21PininutEvent).
package com.newland.mtype.module.common.pin;

public class K21PininutEvent extends PinInputEvent {

    K21PininutEvent(String eventName, State state, NotifyStep notifyStep, int inputLen, byte[] encrypPin, Exception exception) {
        super(eventName, state, notifyStep, inputLen, encrypPin, exception);
    }
}
