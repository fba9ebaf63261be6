// Stand-in for the Basewin terminal SDK: the PIN pad service, only what the app's (unused)
// PBOCListener calls. It keeps what it is given; no PIN pad answers.
package com.basewin.services;

import com.basewin.aidl.OnPinInputListener;

public class PinpadBinder {
    private int pinpadMode;
    private byte[] pinpadLayout;
    private OnPinInputListener listener;

    public void setPinpadMode(int mode) {
        pinpadMode = mode;
    }

    public void setPinpadLayout(byte[] layout) {
        pinpadLayout = layout;
    }

    public void setOnPinInputListener(OnPinInputListener listener) {
        this.listener = listener;
    }

    public void inputOnlinePinDukpt(int keyIndex, int mode, int timeout, String cardNo, byte[] pinLengths) {
    }
}
