// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.KeyboardRandom): the
// on-screen PIN keyboard's key coordinates and, optionally, its key sequence.
package com.newland.mtype.module.common.pin;

public class KeyboardRandom {
    final byte[] coordinate;
    final byte[] keySeq;

    /** No key sequence: the PIN pad shuffles the digits itself. */
    public KeyboardRandom(byte[] coordinate) {
        this(coordinate, null);
    }

    public KeyboardRandom(byte[] coordinate, byte[] keySeq) {
        this.coordinate = coordinate;
        this.keySeq = keySeq;
    }
}
