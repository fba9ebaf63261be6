package ir.dorrora.android.IsoMesssagePackager;

/**
 * Hex helpers of the packager classes.
 */
public class ISOUtils {

    /**
     * Two hex digits per byte, either case; an odd last digit is ignored.
     */
    public static byte[] hexStringToByteArray(String s) {
        byte[] data = new byte[s.length() / 2];
        for (int i = 0; i < data.length; i++) {
            data[i] = (byte) ((Character.digit(s.charAt(2 * i), 16) << 4) + Character.digit(s.charAt(2 * i + 1), 16));
        }
        return data;
    }
}
