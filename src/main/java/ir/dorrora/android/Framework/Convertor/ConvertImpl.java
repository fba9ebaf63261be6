/*
 * Converts hex text to packed bytes and back, two digits per byte, through one lazily created
 * IConvert instance.
 */
package ir.dorrora.android.Framework.Convertor;

public class ConvertImpl implements IConvert {

    /**
     * Side where a '0' is added to odd-length text before it is packed.
     */
    public enum EPaddingPosition {
        PADDING_LEFT,
        PADDING_RIGHT
    }

    private static final char[] HEX = "0123456789ABCDEF".toCharArray();

    private static ConvertImpl _instance;

    public static ConvertImpl getInstance() {
        if (_instance == null) {
            _instance = new ConvertImpl();
        }
        return _instance;
    }

    private ConvertImpl() {
    }

    @Override
    public byte[] strToBcd(String str, EPaddingPosition paddingPosition) {
        if (str.length() % 2 != 0) {
            // For example, "123" with PADDING_LEFT becomes "0123" and packs to {0x01, 0x23}. With
            // PADDING_RIGHT it becomes "1230" and packs to {0x12, 0x30}.
            str = paddingPosition == EPaddingPosition.PADDING_LEFT ? "0" + str : str + "0";
        }
        byte[] result = new byte[str.length() / 2];
        for (int i = 0; i < result.length; i++) {
            int high = Character.digit(str.charAt(2 * i), 16);
            int low = Character.digit(str.charAt(2 * i + 1), 16);
            result[i] = (byte) ((high << 4) | low);
        }
        return result;
    }

    @Override
    public String bcdToStr(byte[] b) {
        StringBuilder sb = new StringBuilder(b.length * 2);
        for (byte item : b) {
            // Bytes are signed, so the shift keeps the sign and the mask drops it. For (byte)
            // 0xA5, the shift gives -6 (0xFA), and the mask turns that into 0x0A, which prints as
            // 'A'.
            sb.append(HEX[(item >> 4) & 0x0f]);
            sb.append(HEX[item & 0x0f]);
        }
        return sb.toString();
    }
}
