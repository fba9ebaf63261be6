// Stand-in for the Newland terminal SDK (com.newland.mtype.util.ISOUtils): hex, BCD and padding
// conversions used by the app.
package com.newland.mtype.util;

import com.newland.mtype.tlv.TLVPackage;

public class ISOUtils {

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    /** "0A1B" gives {0x0A, 0x1B}; an odd length drops the last digit. */
    public static byte[] hex2byte(String s) {
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) {
            b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        }
        return b;
    }

    /** Upper-case hex, no separators. */
    public static String hexString(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte x : b) {
            sb.append(HEX[(x >> 4) & 0x0F]).append(HEX[x & 0x0F]);
        }
        return sb.toString();
    }

    /** Packs digits two to a byte; an odd length gets a 0 nibble on the left (padLeft) or right. */
    public static byte[] str2bcd(String s, boolean padLeft) {
        int len = s.length();
        byte[] d = new byte[(len + 1) / 2];
        int start = ((len & 1) == 1 && padLeft) ? 1 : 0;
        for (int i = start; i < len + start; i++) {
            int nibble = Character.digit(s.charAt(i - start), 16) & 0x0F;
            d[i >> 1] |= nibble << ((i & 1) == 1 ? 0 : 4);
        }
        return d;
    }

    /** Printable ASCII as is, any other byte as [XX]. */
    public static String dumpString(byte[] b) {
        StringBuilder sb = new StringBuilder();
        for (byte x : b) {
            int c = x & 0xFF;
            if (c >= 0x20 && c < 0x7F) {
                sb.append((char) c);
            } else {
                sb.append('[').append(HEX[c >> 4]).append(HEX[c & 0x0F]).append(']');
            }
        }
        return sb.toString();
    }

    public static TLVPackage newTlvPackage() {
        return new TLVPackage();
    }

    /** Pads s on the left with c up to len characters. */
    public static String padleft(String s, int len, char c) {
        StringBuilder sb = new StringBuilder();
        for (int i = s.length(); i < len; i++) {
            sb.append(c);
        }
        return sb.append(s).toString();
    }
}
