/*
 * Checks ConvertImpl's conversion between hex text and packed bytes in both directions, including
 * the padding of odd-length input. It also checks that CryptographDES encrypts one fixed hex
 * string under a fixed hex key to a known cipher text and decrypts it back.
 */
package ir.dorrora.android.Framework.Convertor;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import ir.dorrora.android.Framework.cryption.CryptographDES;

import org.junit.Test;

/** Hex text and bytes convert both ways, as the key, MAC and PIN code uses them. */
public class ConvertImplTest {

    /**
     * 48 hex digits, which is 24 bytes, a triple-length key. The clear text below has the same
     * length.
     */
    private static final String DEVICE_KEY = "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF";
    private static final String CLEAR_TMK = "3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80";

    @Test
    public void hexTextAndBytesConvertBothWays() {
        IConvert convert = ConvertImpl.getInstance();
        byte[] bytes = {0x01, 0x23, 0x45, 0x67, (byte) 0x89, (byte) 0xAB, (byte) 0xCD, (byte) 0xEF};
        // Lowercase input is accepted, and bcdToStr always answers in uppercase.
        assertArrayEquals(bytes, convert.strToBcd("0123456789abcdef", ConvertImpl.EPaddingPosition.PADDING_LEFT));
        assertEquals("0123456789ABCDEF", convert.bcdToStr(bytes));
    }

    @Test
    public void oddLengthTextIsPaddedOnTheChosenSide() {
        // "123" has three digits. Left padding puts the zero first, giving 01 23; right padding
        // puts it last, giving 12 30.
        assertArrayEquals(new byte[]{0x01, 0x23}, ConvertImpl.getInstance().strToBcd("123", ConvertImpl.EPaddingPosition.PADDING_LEFT));
        assertArrayEquals(new byte[]{0x12, 0x30}, ConvertImpl.getInstance().strToBcd("123", ConvertImpl.EPaddingPosition.PADDING_RIGHT));
    }

    @Test
    public void tripleDesOfHexTextMatchesTheKnownCipherText() throws Exception {
        CryptographDES des = new CryptographDES();
        String cipher = des.Encrypt(CLEAR_TMK, DEVICE_KEY);
        // A fixed expected value, so any change to mode, padding or key handling fails here.
        assertEquals("B5158FA8B88C7914CD1B7DB7A6D4E990B3984D83434F310C", cipher);
        assertEquals(CLEAR_TMK, des.Decrypt(cipher, DEVICE_KEY));
    }
}
