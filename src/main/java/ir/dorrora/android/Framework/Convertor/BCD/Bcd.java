/*
 * Turns digit strings into byte arrays and back: BCDtoString prints each byte's high and low
 * nibbles as two decimal digits, so 0x95 gives "95".
 */
package ir.dorrora.android.Framework.Convertor.BCD;

public class Bcd {

    public static byte[] String2Bcd(String asc) {
        // Integer halving ignores an odd trailing character, and any pair above 127 makes
        // parseByte throw.
        int len = asc.length() / 2;
        byte bbt[] = new byte[len];
        // each pair of characters is parsed as a decimal byte
        for (int p = 0; p < len; p++) {
            bbt[p] = Byte.parseByte(asc.substring(2 * p, 2 * p + 2));
        }
        return bbt;
    }

    public static String BCDtoString(byte bcd) {
        StringBuffer sb = new StringBuffer();
        byte high = (byte) (bcd & 0xf0);
        high = (byte) (high >>> (byte) 4);
        // The mask undoes the sign extension from the shift, which keeps the nibble in 0-15.
        high = (byte) (high & 0x0f);
        byte low = (byte) (bcd & 0x0f);
        sb.append(high);
        sb.append(low);
        return sb.toString();
    }

    //BCD to String
    public static String BCDtoString(byte[] bcd) {
        StringBuffer sb = new StringBuffer();
        for (int i = 0; i < bcd.length; i++) {
            sb.append(BCDtoString(bcd[i]));
        }
        return sb.toString();
    }
}
