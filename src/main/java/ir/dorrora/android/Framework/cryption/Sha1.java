/*
 * Computes SHA-1 digests of a UTF-8 string or of raw bytes and writes each as 40 lowercase hex
 * characters, high nibble first.
 */
package ir.dorrora.android.Framework.cryption;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class Sha1 {
    public static String getHash(String str) {
        byte[] dataBytes = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.reset();
            dataBytes = messageDigest.digest(str.getBytes("UTF-8"));

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (UnsupportedEncodingException ex) {
            ex.printStackTrace();
        }
        // If getting the digest fails, dataBytes stays null and convertToHex throws
        // NullPointerException when it reads the length.
        return convertToHex(dataBytes);
    }

    public static String getHash(byte[] dataBytes1) {
        byte[] dataBytes = null;
        try {
            MessageDigest messageDigest = MessageDigest.getInstance("SHA-1");
            messageDigest.reset();
            dataBytes = messageDigest.digest(dataBytes1);

        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return convertToHex(dataBytes);
    }

    private static String convertToHex(byte[] dataBytes) {
        StringBuffer data = new StringBuffer();
        for (int b = 0; b < dataBytes.length; b++) {
            // The byte is sign-extended to an int before the shift, and & 0x0F keeps only the high
            // nibble; for example, 0xAB (-85) gives 0x0A.
            int halfOfByte = (dataBytes[b] >>> 4) & 0x0F;
            int twoHalves = 0;
            // The loop runs exactly twice, stopping once twoHalves reaches 1, so the byte 0xAB is
            // written as "ab".
            do {
                if ((0 <= halfOfByte) && (halfOfByte <= 9))
                    data.append((char) ('0' + halfOfByte));
                else
                    data.append((char) ('a' + (halfOfByte - 10)));
                halfOfByte = dataBytes[b] & 0x0F;
            } while (twoHalves++ < 1);
        }
        return data.toString();
    }
}
