// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.MacResult).
package com.newland.mtype.module.common.pin;

public class MacResult {
    private final byte[] mac;

    public MacResult(byte[] mac) {
        this.mac = mac;
    }

    public byte[] getMac() {
        return mac;
    }
}
