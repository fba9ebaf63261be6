// Stand-in for the unpublished ISO 8583 packager library (com.message.packager): the 5-byte TPDU
// (id, destination and source as 4 BCD digits each) that goes before the ISO message.
package com.message.packager.baseUtils;

public class TPDUHeader {
    private byte tpduId;
    private String destination = "0000";
    private String source = "0000";

    public void setTpduId(byte tpduId) {
        this.tpduId = tpduId;
    }

    public void setDestination(String destination) {
        this.destination = destination;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public byte[] pack() {
        String digits = destination + source;
        byte[] out = new byte[5];
        out[0] = tpduId;
        for (int i = 0; i < 4; i++) {
            out[i + 1] = (byte) (Character.digit(digits.charAt(2 * i), 16) << 4 | Character.digit(digits.charAt(2 * i + 1), 16));
        }
        return out;
    }
}
