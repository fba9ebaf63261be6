package ir.dorrora.android.Framework.Convertor;

/**
 * Hex text to bytes and back.
 */
public interface IConvert {

    /**
     * Packs hex text into bytes, two digits a byte; odd-length text gets a '0' at the given side.
     */
    byte[] strToBcd(String str, ConvertImpl.EPaddingPosition paddingPosition);

    /**
     * Unpacks bytes into upper-case hex text, two digits a byte.
     */
    String bcdToStr(byte[] b);
}
