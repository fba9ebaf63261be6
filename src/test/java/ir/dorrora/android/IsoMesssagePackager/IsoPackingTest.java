/*
 * Packs a purchase request through ConsumeTradeRequestEntity and unpacks it with
 * ISOChinaUmsPackager into a map keyed by field number, with key 0 for the MTI. Every field, the
 * secondary-bitmap bit, and the MAC's place as the last 8 bytes are checked, first with the MAC in
 * field 128 and then in field 64. A reply map is then packed with the same packager and placed
 * after a 7-byte header in a zeroed 16 KB buffer. The response entity must unpack it despite the
 * trailing zeros.
 */
package ir.dorrora.android.IsoMesssagePackager;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.message.packager.baseUtils.ISOChinaUmsPackager;

import org.junit.Test;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.TreeMap;

/** A request packed as the app packs it must read back field for field; a reply in a 16 KB buffer must unpack. */
public class IsoPackingTest {

    /**
     * Both are 8 raw bytes, carried as binary fields (52, and 64 or 128) and not as text.
     */
    private static final byte[] PIN_BLOCK = {1, 2, 3, 4, 5, 6, 7, (byte) 0xF8};
    private static final byte[] MAC = {(byte) 0xA1, 2, 3, 4, 5, 6, 7, 8};

    @Test
    public void purchaseRequestReadsBackFieldForField() throws Exception {
        ConsumeTradeEntity.ConsumeTradeRequestEntity entity = new ConsumeTradeEntity.ConsumeTradeRequestEntity("0200");
        entity.setAdditinalData("0");
        entity.setCardNo("6037991234567890");
        entity.setProcessCode("000000");
        entity.setTransAmt("000000010000");
        entity.setTrmnlFlowNo("000123");
        entity.setTransTime("101530");
        entity.setTransDate("0412");
        entity.setPosEntryMode("021");
        entity.setCardSeqNum("000");
        entity.setSecondtrack("6037991234567890D25121010000000000000");
        entity.setCurrency("364");
        entity.setCardPwd(PIN_BLOCK);
        entity.setServiceCode("14");
        entity.setAcquiringCode("581672041");
        entity.setTrmnlNo("12345678");
        entity.setMacCode128(MAC);

        byte[] packed = entity.pack();
        // The MTI is the first 4 bytes as plain text, and byte 4 is the first bitmap byte.
        assertEquals("0200", new String(packed, 0, 4, StandardCharsets.ISO_8859_1));
        // The top bit of the first bitmap byte is set when any field above 64 is present; here
        // that is field 128.
        assertEquals(0x80, packed[4] & 0x80); // secondary bitmap present
        assertArrayEquals(MAC, Arrays.copyOfRange(packed, packed.length - 8, packed.length));

        Map<Integer, Object> msg = new TreeMap<>();
        ISOChinaUmsPackager.INSTANCE.unpack(msg, packed, 0, packed.length);
        assertEquals("6037991234567890", msg.get(2));
        assertEquals("000000", msg.get(3));
        assertEquals("000000010000", msg.get(4));
        assertEquals("000123", msg.get(11));
        assertEquals("101530", msg.get(12));
        assertEquals("0412", msg.get(13));
        assertEquals("021", msg.get(22));
        assertEquals("000", msg.get(23));
        assertEquals("14", msg.get(25));
        assertEquals("581672041", msg.get(32));
        assertEquals("6037991234567890D25121010000000000000", msg.get(35));
        assertEquals("12345678", msg.get(41));
        assertEquals("0", msg.get(48));
        assertEquals("364", msg.get(49));
        assertArrayEquals(PIN_BLOCK, (byte[]) msg.get(52));
        assertArrayEquals(MAC, (byte[]) msg.get(128));
        // 17 is key 0 for the MTI plus the 16 fields set above.
        assertEquals(17, msg.size()); // MTI and 16 fields

        // The same request with its MAC in 64 has a primary bitmap only and still ends with the MAC.
        entity.setMacCode128(null);
        // With field 128 cleared, the highest field is 64, so the secondary-bitmap bit must be
        // off.
        entity.setMacCode(MAC);
        packed = entity.pack();
        assertEquals(0, packed[4] & 0x80);
        // The map is reused without being cleared, so only field 64 and the packed tail are
        // checked after this call.
        ISOChinaUmsPackager.INSTANCE.unpack(msg, packed, 0, packed.length);
        assertArrayEquals(MAC, (byte[]) msg.get(64));
        assertArrayEquals(MAC, Arrays.copyOfRange(packed, packed.length - 8, packed.length));
    }

    @Test
    public void replyUnpacksFromZeroPaddedBuffer() throws Exception {
        Map<Integer, Object> reply = new TreeMap<>();
        reply.put(0, "0210");
        reply.put(4, "000000010000");
        reply.put(22, "021");
        reply.put(37, "123456789012");
        reply.put(39, "00");
        reply.put(46, "250412101530");
        // Field 55 holds the raw bytes of Windows-1256 text. Field 60 holds the same kind of bytes
        // inside an ISO-8859-1 string, where each byte maps to one char.
        reply.put(55, "کارت".getBytes("Windows-1256"));
        reply.put(60, new String("بانک".getBytes("Windows-1256"), StandardCharsets.ISO_8859_1));
        reply.put(64, MAC);
        byte[] iso = ISOChinaUmsPackager.INSTANCE.pack(reply);
        byte[] buffer = new byte[16 * 1024];
        // Bytes 0 and 1 hold iso.length + 5, high byte first; for 200 bytes of message that is
        // 205, giving 0x00 and 0xCD. Byte 2 is 0x60, bytes 3 to 6 stay zero, and the message
        // starts at 7.
        buffer[0] = (byte) ((iso.length + 5) >> 8);
        buffer[1] = (byte) (iso.length + 5);
        buffer[2] = 0x60;
        System.arraycopy(iso, 0, buffer, 7, iso.length);

        ConsumeTradeEntityResponse.ConsumeTradeResponseEntity response = new ConsumeTradeEntityResponse.ConsumeTradeResponseEntity("0710");
        // The slice keeps every zero after the message up to 16384 bytes, so unpack must stop at
        // the end of the fields.
        response.unpack(Arrays.copyOfRange(buffer, 7, buffer.length));

        assertEquals("000000010000", response.getTransAmt());
        assertEquals("123456789012", response.getTrmnlRefferNo());
        assertEquals("00", response.getRespCode());
        assertEquals("250412101530", response.getSelfDefined46());
        // getIcData returns field 55 as hex text, so it is turned back into bytes before decoding
        // as Windows-1256.
        assertEquals("کارت", new String(ISOUtils.hexStringToByteArray(response.getIcData()), "Windows-1256"));
        // ISO-8859-1 recovers the exact bytes of field 60 before they are decoded as Windows-1256.
        assertEquals("بانک", new String(response.getSelfDefined60().getBytes(StandardCharsets.ISO_8859_1), "Windows-1256"));
        assertArrayEquals(MAC, response.getMacCode());
        assertNull(response.getPosEntryMode()); // REQUEST members are not filled from a reply
    }
}
