// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.K21Pininput): PIN
// entry on the PIN pad. The cardholder's digits come from the stub.pin setting.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.ProcessTimeoutException;
import com.newland.mtype.event.DeviceEventListener;
import com.newland.mtype.event.EventDispatcher;
import com.newland.mtype.util.ISOUtils;

import java.security.SecureRandom;
import java.util.concurrent.TimeUnit;

public class K21Pininput extends PinInput {
    private static final long POLL_MILLIS = 50;
    /** The keyboard's key sequence: digits at 0-2, 4-6, 8-10 and 12, function keys between. */
    private static final byte[] KEY_SEQUENCE = {0x31, 0x32, 0x33, 0x1b, 0x34, 0x35, 0x36, 0x0a,
            0x37, 0x38, 0x39, 0x2e, 0x30, 0x1c, 0x0d};
    private static final int[] DIGIT_POSITIONS = {0, 1, 2, 4, 5, 6, 8, 9, 10, 12};

    /**
     * Takes the key layout of the on-screen keyboard and returns the sequence in use: the given
     * one, or without one the digits shuffled over the digit positions.
     */
    public byte[] loadRandomKeyboard(KeyboardRandom random) {
        if (random.keySeq != null) {
            return random.keySeq.clone();
        }
        byte[] seq = KEY_SEQUENCE.clone();
        SecureRandom rnd = new SecureRandom();
        for (int i = DIGIT_POSITIONS.length - 1; i > 0; i--) {
            int j = rnd.nextInt(i + 1);
            byte t = seq[DIGIT_POSITIONS[i]];
            seq[DIGIT_POSITIONS[i]] = seq[DIGIT_POSITIONS[j]];
            seq[DIGIT_POSITIONS[j]] = t;
        }
        return seq;
    }

    /**
     * On a background thread: waits up to the time-out for stub.pin, reports each digit as an
     * ENTER step, then succeeds with the ISO 9564 format 0 PIN block (PIN with the 12 rightmost
     * account digits before the check digit) 3DES-ECB encrypted under the working key. A time-out
     * fails with EVENT_PININPUT_FINISH; a missing working key fails with EVENT_PININPUT_ERROR.
     */
    public void startStandardPinInput(String title, final WorkingKey workingKey, KeyManageType keyManageType,
                                      AccountInputType accountInputType, final String acctInput, int inputMaxLen,
                                      byte[] pinLengthRange, byte[] pinPadding, PinConfirmType pinConfirmType,
                                      final long timeout, final TimeUnit unit, String amountLine, String hintLine,
                                      final DeviceEventListener<K21PininutEvent> listener) {
        EventDispatcher.runInBackground("K21Pininput", new Runnable() {
            @Override
            public void run() {
                long deadline = System.currentTimeMillis() + unit.toMillis(timeout);
                String pin = System.getProperty("stub.pin");
                while (pin == null) {
                    if (System.currentTimeMillis() >= deadline) {
                        EventDispatcher.deliver(listener, new K21PininutEvent("EVENT_PININPUT_FINISH", PinInputEvent.State.FAILED,
                                null, 0, null, new ProcessTimeoutException("no PIN within " + timeout + " " + unit)));
                        return;
                    }
                    try {
                        Thread.sleep(POLL_MILLIS);
                    } catch (InterruptedException e) {
                        return;
                    }
                    pin = System.getProperty("stub.pin");
                }
                for (int i = 1; i <= pin.length(); i++) {
                    EventDispatcher.deliver(listener, new K21PininutEvent("EVENT_PININPUT_PROCESSING", PinInputEvent.State.PROCESSING,
                            PinInputEvent.NotifyStep.ENTER, i, null, null));
                }
                if (pin.isEmpty()) {
                    EventDispatcher.deliver(listener, new K21PininutEvent("EVENT_PININPUT_SUCCESS", PinInputEvent.State.SUCCESS,
                            null, 0, null, null));
                    return;
                }
                try {
                    byte[] pinBlock = PedKeyMemory.tdesEcb(true, PedKeyMemory.getWorkingKey(workingKey.getIndex()), pinBlock(pin, acctInput));
                    EventDispatcher.deliver(listener, new K21PininutEvent("EVENT_PININPUT_SUCCESS", PinInputEvent.State.SUCCESS,
                            null, pin.length(), pinBlock, null));
                } catch (IllegalStateException e) {
                    EventDispatcher.deliver(listener, new K21PininutEvent("EVENT_PININPUT_ERROR", PinInputEvent.State.FAILED,
                            null, 0, null, e));
                }
            }
        });
    }

    /** The clear ISO 9564 format 0 PIN block. */
    static byte[] pinBlock(String pin, String pan) {
        StringBuilder pinField = new StringBuilder("0").append(Integer.toHexString(pin.length()).toUpperCase()).append(pin);
        while (pinField.length() < 16) {
            pinField.append('F');
        }
        String digits = ISOUtils.padleft(pan.substring(0, pan.length() - 1), 12, '0');
        String panField = "0000" + digits.substring(digits.length() - 12);
        byte[] a = ISOUtils.hex2byte(pinField.toString());
        byte[] b = ISOUtils.hex2byte(panField);
        for (int i = 0; i < 8; i++) {
            a[i] ^= b[i];
        }
        return a;
    }
}
