// Stand-in for the external PIN pad on the PINPAD UART of a PAX A80 (the far end of
// SDK/A920/UartConnect). It answers the frames that SDK/A920/PinPad sends with what PinPad reads
// back. With stub.pinpad.reader=true it has a card reader of its own: a card is swiped on it when
// stub.pinpad.track2 is set (the property is cleared); it answers a swipe command with that card, or
// at idle (event check on) sends it unasked. Its keys: the clear values of the terminal's TDK 7 (key
// transport, source index 01 of a key write) and TDK 6 (personalisation check), which WriteKey
// holds encrypted under the device key. Paired with the terminal, it keeps a session key the way
// the terminal's PED keeps the same value written under TMK 0 (decrypted under the device key,
// stub.ped.tmk), so the PIN block it gives decrypts under the terminal's TDK 9. The cardholder's
// PIN is stub.pin (none: the entry times out) and the cardholder answers an OK/Cancel prompt with OK
// a second after it comes up.
// The text it shows on its screen goes to the log (tag PaxStandIn).
package com.pax.neptunelite.api;

import android.util.Log;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;

final class ExternalPinPad {
    private static final String TAG = "PaxStandIn";
    private static final Charset WINDOWS_1256 = Charset.forName("windows-1256");
    private static final String TRANSPORT_KEY = "11223344556677889900AABBCCDDEEFF";
    private static final String CHECK_KEY = "2468ACE013579BDF13579BDF2468ACE0";
    private static final String SERIAL = "PP00000001";
    private static final String VERSION = "1.05";
    private static final int KEY_TYPE_TPK = 0x16;
    private static final int STATUS_OK = 0x00;
    private static final int STATUS_ERROR = 0x01;
    private static final int STATUS_ENTER = 0x0D;
    private static final int STATUS_PIN_TIMEOUT = 0xC5;
    private static final int STATUS_SWIPE_TIMEOUT = 0xFF;
    private static final int TRACK2_READ = 0x02;
    private static final int TRACK2_BYTES = 37;
    private static final long CARDHOLDER_MILLIS = 1000;
    private static ExternalPinPad instance;
    private final Map<Integer, byte[]> keysByType = new HashMap<>();
    private boolean eventCheck = true;
    /** While a swipe command waits for a card: when it times out (0: no swipe command). */
    private long swipeUntil;

    private ExternalPinPad() {
    }

    static synchronized ExternalPinPad getInstance() {
        if (instance == null) {
            instance = new ExternalPinPad();
        }
        return instance;
    }

    /** One frame in, the answer frame out (null: no answer). */
    synchronized byte[] answer(byte[] frame) {
        String f = TripleDes.hex(frame);
        String cmd = f.substring(0, 2);
        switch (cmd) {
            case "8E": // cancel: back to idle, no answer
                swipeUntil = 0;
                return null;
            case "FF":
                return module(f.substring(6, 8), f.substring(8, 10), f.substring(10, f.length() - 2));
            case "98":
                return shortFrame(cmd, hexByte(checkPersonalisation(f) ? STATUS_OK : STATUS_ERROR));
            case "B0":
                return shortFrame(cmd, ascii(SERIAL));
            case "90":
                return shortFrame(cmd, ascii(VERSION));
            case "BA": // terminal info: 'Y' with a card reader module, 'N' without
                return shortFrame(cmd, ascii(Boolean.getBoolean("stub.pinpad.reader") ? "Y" : "N"));
            case "8A": // text on the screen: column, line, ASCII (8A) or Windows-1256 (99) text
            case "9A":
            case "99":
                Log.i(TAG, "PIN pad line " + Integer.parseInt(f.substring(6, 8), 16) + ": "
                        + new String(TripleDes.hex(f.substring(8, f.length() - 2)), cmd.equals("99") ? WINDOWS_1256 : StandardCharsets.US_ASCII));
                return shortFrame(cmd, hexByte(STATUS_OK));
            default: // clear screen, logo and beep commands
                return shortFrame(cmd, hexByte(STATUS_OK));
        }
    }

    private byte[] module(String cla, String ins, String params) {
        if (cla.equals("02") && ins.equals("0A")) {
            return status(cla, ins, writeKey(params.substring(4)));
        }
        if (cla.equals("02") && ins.equals("9F")) {
            return pinBlock(cla, ins, params);
        }
        if (cla.equals("02") && ins.equals("2A")) {
            // the cardholder reads the prompt before pressing OK
            try {
                Thread.sleep(CARDHOLDER_MILLIS);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
            return status(cla, ins, STATUS_ENTER);
        }
        if (cla.equals("02") && ins.equals("31")) { // event check: 00 on, 01 off
            eventCheck = params.equals("00");
        }
        if (cla.equals("06") && ins.equals("04")) { // swipe within the given ms: answered by event()
            swipeUntil = System.currentTimeMillis() + Integer.parseInt(params.substring(4, 12), 16);
            return null;
        }
        return status(cla, ins, STATUS_OK);
    }

    /**
     * What the pad sends without a new command: the card swiped on its reader (06 04 for a waiting swipe command,
     * 06 05 at idle): tracks read (4 bytes), track 2 length (2), track 2 (37, zero-padded), 00; or the swipe
     * command's timeout. Null: nothing.
     */
    synchronized byte[] event() {
        String track2 = Boolean.getBoolean("stub.pinpad.reader") ? System.getProperty("stub.pinpad.track2") : null;
        if (track2 == null && swipeUntil != 0 && System.currentTimeMillis() >= swipeUntil) {
            swipeUntil = 0;
            return status("06", "04", STATUS_SWIPE_TIMEOUT);
        }
        if (track2 == null || (swipeUntil == 0 && !eventCheck)) {
            return null;
        }
        System.clearProperty("stub.pinpad.track2");
        String ins = swipeUntil != 0 ? "04" : "05";
        swipeUntil = 0;
        byte[] track = Arrays.copyOf(track2.getBytes(StandardCharsets.US_ASCII), TRACK2_BYTES);
        return longFrame("06", ins, String.format("%08X%04X", TRACK2_READ, track2.length()) + TripleDes.hex(track) + "00");
    }

    /** 03 02 &lt;source index&gt; &lt;key type&gt; 00x7 &lt;index&gt; &lt;length&gt; &lt;key encrypted under the source key&gt; … */
    private int writeKey(String body) {
        int source = Integer.parseInt(body.substring(4, 6), 16);
        int type = Integer.parseInt(body.substring(6, 8), 16);
        int length = Integer.parseInt(body.substring(24, 26), 16);
        if (source != 1) {
            return STATUS_ERROR;
        }
        try {
            byte[] encrypted = TripleDes.hex(body.substring(26, 26 + 2 * length));
            byte[] clear = TripleDes.ecb(false, TripleDes.hex(TRANSPORT_KEY), encrypted);
            keysByType.put(type, TripleDes.ecb(false, TripleDes.hex(System.getProperty("stub.ped.tmk", StandInPed.DEFAULT_DEVICE_KEY)), clear));
            return STATUS_OK;
        } catch (Exception e) {
            return STATUS_ERROR;
        }
    }

    /** Fields, each with a 2-byte length: format length, the card number (ASCII, zero-padded), PIN lengths, key type, index. */
    private byte[] pinBlock(String cla, String ins, String params) {
        int at = 0;
        String[] fields = new String[5];
        for (int i = 0; i < fields.length; i++) {
            int length = Integer.parseInt(params.substring(at, at + 4), 16);
            fields[i] = params.substring(at + 4, at + 4 + 2 * length);
            at += 4 + 2 * length;
        }
        String pan = new String(TripleDes.hex(fields[1]), StandardCharsets.US_ASCII).replace("\u0000", "");
        String pin = System.getProperty("stub.pin");
        byte[] tpk = keysByType.get(KEY_TYPE_TPK);
        if (pin == null) {
            return status(cla, ins, STATUS_PIN_TIMEOUT);
        }
        if (tpk == null || pan.length() < 13) {
            return status(cla, ins, STATUS_ERROR);
        }
        try {
            byte[] block = TripleDes.ecb(true, tpk, TripleDes.isoFormat0(pin, pan.substring(pan.length() - 13, pan.length() - 1)));
            return longFrame(cla, ins, "000400000000" + TripleDes.hex(block));
        } catch (Exception e) {
            return status(cla, ins, STATUS_ERROR);
        }
    }

    /** 98 &lt;total&gt; &lt;n&gt; &lt;n bytes&gt; &lt;m&gt; &lt;the same bytes encrypted under the check key&gt; */
    private boolean checkPersonalisation(String f) {
        try {
            int rawLength = Integer.parseInt(f.substring(4, 6), 16);
            byte[] raw = TripleDes.hex(f.substring(6, 6 + 2 * rawLength));
            int at = 6 + 2 * rawLength;
            int encLength = Integer.parseInt(f.substring(at, at + 2), 16);
            byte[] enc = TripleDes.hex(f.substring(at + 2, at + 2 + 2 * encLength));
            return Arrays.equals(TripleDes.ecb(true, TripleDes.hex(CHECK_KEY), raw), enc);
        } catch (Exception e) {
            return false;
        }
    }

    private static byte[] status(String cla, String ins, int status) {
        return longFrame(cla, ins, "000000" + hexByte(status));
    }

    /** FF &lt;2-byte length of CLA INS data&gt; CLA INS data LRC */
    private static byte[] longFrame(String cla, String ins, String data) {
        return withLrc(String.format("FF%04X", data.length() / 2 + 2) + cla + ins + data);
    }

    /** CMD &lt;1-byte length&gt; data LRC */
    private static byte[] shortFrame(String cmd, String data) {
        return withLrc(cmd + hexByte(data.length() / 2) + data);
    }

    private static byte[] withLrc(String frame) {
        byte[] bytes = TripleDes.hex(frame);
        byte[] out = Arrays.copyOf(bytes, bytes.length + 1);
        for (byte b : bytes) {
            out[bytes.length] ^= b;
        }
        return out;
    }

    private static String ascii(String text) {
        return TripleDes.hex(text.getBytes(StandardCharsets.US_ASCII));
    }

    private static String hexByte(int value) {
        return String.format("%02X", value);
    }
}
