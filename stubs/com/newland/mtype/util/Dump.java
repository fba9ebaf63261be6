// Stand-in for the Newland terminal SDK (com.newland.mtype.util.Dump): a plain hex dump.
package com.newland.mtype.util;

public class Dump {

    /** Upper-case hex bytes separated by single spaces, e.g. "60 00 01"; null gives "". */
    public static String getHexDump(byte[] b) {
        if (b == null) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        String hex = ISOUtils.hexString(b);
        for (int i = 0; i < hex.length(); i += 2) {
            if (i > 0) {
                sb.append(' ');
            }
            sb.append(hex, i, i + 2);
        }
        return sb.toString();
    }
}
