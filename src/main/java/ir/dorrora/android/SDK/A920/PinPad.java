/*
 * Talks to an external PIN pad over a UART link. Each operation builds a hex-string frame, appends
 * an XOR checksum byte from calculateLRC, and calls dataExchange. That method claims the port,
 * sends the bytes, waits for one framed reply in PinPadReceive, and turns the reply into a return
 * code plus public static flags and fields that callers read right after the call. pinpad_Init
 * runs a fixed sequence: it writes the device key, performs a personalization handshake and logo
 * upload, writes three session keys encrypted by the terminal's internal PED, and queries for a
 * card-reader module. The pad's version and serial are kept in a single database row through
 * AbstractDAO. A separate idle path, PinPadClessCheckEvent, polls the port for unsolicited swipe
 * frames without taking the exchange lock.
 */
package ir.dorrora.android.SDK.A920;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.CountDownTimer;
import android.util.Log;

import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.DecoderException;
import com.google.firebase.crashlytics.buildtools.reloc.org.apache.commons.codec.binary.Hex;
import com.pax.dal.IPed;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;
import com.pax.dal.exceptions.PedDevException;
import com.payneteasy.tlv.HexUtil;

import ir.dorrora.android.DataAccess.AbstractDAO;
import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.Model.Caching.InternalStorage;
import ir.dorrora.android.Model.PinPadInfo;
import ir.dorrora.android.SDK.A920.Helper.PedTester;
import ir.dorrora.android.SDK.A920.Helper.getObject;
import ir.dorrora.android.SDK.A920.keys.WriteKey;
import ir.dorrora.android.smartpos.MyApplication;

import java.io.IOException;
import java.io.UnsupportedEncodingException;
import java.security.SecureRandom;
import java.util.Formatter;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

/**
 * The receive buffer and Timer belong to each instance. The result fields, the status flags, the
 * port flag and the exchange lock are static, so they are shared by every instance.
 */
public class PinPad {
    /**
     * PinPadReceive sets this to 1 when its deadline passes during a PIN-block or OK/Cancel
     * exchange, and to 0 for any other command.
     */
    int isGetPinBlock=0;
    /**
     * Holds the hex text of the last received frame. PinPadReceive and PinPadPortRecvIdle replace
     * it with a new builder on each call. dataExchange, pinpad_ReadSN and pinpad_ReadVersionInfo
     * parse it after the exchange returns.
     */
    StringBuilder recvBuffer;
    /**
     * Holds the 16 hex characters (8 bytes) taken from a PIN-block reply. dataExchange clears it
     * at the start of every exchange, so it must be read before the next command is sent.
     */
    public static String pinpad_PinBlock = "";
    /**
     * Holds the ASCII text decoded from the 74 hex characters (37 bytes) of a 100-character swipe
     * frame. Like the PIN block, it is cleared at the start of every dataExchange.
     */
    public static String pinpad_track2 = "";
    /**
     * The three session-key fields hold 32 decimal digits each, generated by injectPinPadKeys.
     * They are stored unencrypted, before calcDes encrypts a copy for the pad.
     */
    public static String T_TAK = "";
    public static String T_TDK = "";
    public static String T_TPK = "";
    /**
     * Outcome flags written by dataExchange, PinPadReceive and PinPadPortRecvIdle. isPortInUse is
     * the port-busy flag that both receive paths spin on, from different threads.
     */
    public static volatile boolean isPinPadCanceled,isPinPadTimedout, connectivityCheck ,
            isPortInUse, isPinPadError, isPosEntered, isPosCanceled, isCanceledLoop, hasMSRModule;

    private CountDownTimer countDownTimer;
    /**
     * This hex payload goes to logo slot 01 through updateLogo during authentication.
     */
    String saman_1_Fa = "00000000000000000000000000000000000000000000000000000000000000000000000000e020200000400000000000000040400000e020208000e000000000404000000080a0000000e00000800000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000003020202020203020a0b020203000b0f00080e020303020302020300030000030202020203020203030100030002020300080e021a0b000000000000000000000000000000000000000000000000000000000000000000000000";
    /**
     * This hex payload goes to logo slot 02 in the same way.
     */
    String saman_2_Fa = "000000000000000000000000000000000000000000000000000000000000000000000000000000303838300000000000000040e0b0100000000080800000000000f8f8000080c0800000f8f800808000808000c0c000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000000001e3f70707070733f1e0707060707063637373606060703001f3f303131303f1f0000030706070f0d0f0700030706070306070306070300000000000000000000000000000000000000000000000000000000000000000000000000";

    /**
     * The constructor builds this from MyApplication's context, so MyApplication must already have
     * an instance when a PinPad is created.
     */
    private AbstractDAO abstractDAO = new AbstractDAO(MyApplication.getInstance().context);

    /**
     * Single-byte command codes form the first byte of a short frame: command, one length byte,
     * data, LRC. The FF code starts a long frame: FF, a 2-byte length, a class byte, an
     * instruction byte, data, LRC.
     */
    String CMD_SP20_PERSONALIZATION = "98";
    String CMD_PP_UPDATELOGO = "8F";
    String CMD_PP_ReloadLogo = "94";
    String CMD_PP_Cancel = "8E";
    String CMD_PP_READSN = "B0";
    String CMD_PP_READVERINFO = "90";
    String CMD_MODULE_TYPE = "FF";
    String CMD_PP_BEEF = "B6";
    String CMD_PP_SCRCLS  = "88";
    String CMD_PP_SCRWRDATA_FARSI  = "99";
    String CMD_PP_SCRPRINT  = "8A";
    String CMD_PP_SCRPRINT2  = "9A";
    String CMD_PP_GETTERMINFO  = "BA";

    /**
     * The class and instruction pairs follow the 2-byte length in an FF frame. dataExchange and
     * PinPadReceive compare these same strings to choose read deadlines and to parse replies.
     */
    String CLA_MSR = "06";
    String INS_MSR_OPEN  = "01";

    String CLA_PED = "02";
    String INS_PED_OPEN  = "01";
    String INS_PED_Language  = "2C";
    String INS_PED_SetMerchantName  = "2E";
    String INS_PED_SetEventChck  = "31";
    String INS_PED_SETASTERISKLAYOUT  = "0D";
    String INS_PED_SETINTERVAL  = "03";
    String INS_PED_WaitTimer  = "30";
    String INS_PED_WRITEKEY  = "0A";
    String INS_PED_GETPINBLOCKCUSTOM  = "9F";
    String INS_PED_GETOkCancel  = "2A";
    String INS_MSR_RESET  = "03";
    String INS_MSR_SWIPED  = "04";
    /**
     * This static lock serializes dataExchange across all PinPad instances. PinPadPortRecvIdle
     * does not take it and relies only on isPortInUse.
     */
    static Object lock_DataExchange = new Object();
    /**
     * The Timer thread sets this once the overall receive deadline has passed. PinPadReceive
     * checks it between UART reads.
     */
    boolean timeoutFlag = false;
    /**
     * There is one Timer per instance. PinPadReceive cancels and replaces it at the start of each
     * wait.
     */
    Timer timer;


    /**
     * The four steps run strictly in order, and the first exception stops the sequence and yields
     * false. authentication's boolean result and PP_HasMsrModule's return code are not checked;
     * only thrown exceptions count as failure.
     */
    public boolean pinpad_Init() {
        try {
            injectDeviceKey();
            authentication();
            injectPinPadKeys();
            PP_HasMsrModule();
            return true;
        } catch (Exception ex) {
            return false;
        }
    }

    /**
     * Turns a false result from WriteKey.SetPinpadKey into an exception so pinpad_Init stops.
     */
    private void injectDeviceKey() throws Exception {
        WriteKey writeKey = WriteKey.getInstance();
        if (!writeKey.SetPinpadKey()) {
            throw new Exception();
        }
    }

    /**
     * Sends 32 random digits, together with their encryption under PED key index 6, as a
     * personalization frame; a nonzero reply throws. It then uploads both logo slots and reloads
     * the logos. It returns true only when the reload returns 0.
     */
    private boolean authentication() throws Exception {

        int retVal;
        retVal = pinpadVerifySP20(getRandomNumber());
        if (retVal != 0) {
            throw new Exception();
        }

        retVal = updateLogo("01", saman_1_Fa);
        // Both uploads are sent before either result is checked, so slot 02 is written even when
        // slot 01 failed.
        int retVal1 = updateLogo("02", saman_2_Fa);

        if (retVal == 0 && retVal1 == 0) {
            retVal = updateLogoRefresh();
        } else {
            throw new Exception();
        }


        if (retVal == 0) {
            return true;
        }

        return false;
    }

    /**
     * Works only while the merchant pad status is Active. The reply payloads are stored as hex
     * text, not ASCII; pinpad_checkSupportVer decodes the version later. The base version "1.05"
     * recorded here is the threshold that check compares against.
     */
    public boolean pinpad_Introduction() {
        if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
            StringBuilder recvBuffer = new StringBuilder();
            PinPadInfo ppinfo = new PinPadInfo();
            ppinfo.setBaseVersion("1.05");

            // read pinpad version info
            pinpad_ReadVersionInfo(recvBuffer);
            ppinfo.setVersion(recvBuffer.toString());

            // read pinpad serial number
            recvBuffer.setLength(0);
            pinpad_ReadSN(recvBuffer);
            ppinfo.setSerial(recvBuffer.toString());
            return InsertPinpadInfo(ppinfo);
        }
        return false;
    }

    /**
     * Keeps a single pad row. selectOne with empty filters finds it; if none exists the new object
     * is inserted, otherwise three fields are copied onto the stored row and that row is updated.
     * Any DAO exception is printed and reported as false.
     */
    public boolean InsertPinpadInfo(PinPadInfo ppinfo) {
        try {
            PinPadInfo selectedPinpad = (PinPadInfo) abstractDAO.selectOne(PinPadInfo.class, "", "");
            if (selectedPinpad == null) {
                abstractDAO.insert(ppinfo);
            } else {
                PinPadInfo pppInfo = generatePinpadInfoObj(selectedPinpad, ppinfo);
                abstractDAO.update(pppInfo, "");
            }
            return true;
        } catch (Exception ex) {
            ex.printStackTrace();
            return false;
        }
    }

    /**
     * Returns null both when no row exists and when the query throws.
     */
    public PinPadInfo ReadPinPadInfo() {
        try {
            PinPadInfo selectedPinpad = (PinPadInfo) abstractDAO.selectOne(PinPadInfo.class, "", "");
            return selectedPinpad;
        } catch (Exception ex) {
            ex.printStackTrace();
            return null;
        }
    }

    /**
     * Overwrites serial, base version and version on the first argument with the second's values,
     * then returns the first argument, so any other stored fields of the existing row are kept.
     */
    private PinPadInfo generatePinpadInfoObj(PinPadInfo pinpadInfoSource, PinPadInfo pinpadInfoTarget) {
        pinpadInfoSource.setSerial(pinpadInfoTarget.getSerial());
        pinpadInfoSource.setBaseVersion(pinpadInfoTarget.getBaseVersion());
        pinpadInfoSource.setVersion(pinpadInfoTarget.getVersion());

        return pinpadInfoSource;
    }

    /**
     * Handles the three session keys one after another. Each key is 32 random digits, encrypted by
     * the internal PED under key index 7, placed in a 38-byte record and sent with PedWriteKey. A
     * nonzero reply for any key throws. The clear TPK digits are finally also written into the
     * internal PED as TDK slot 9 under TMK 0.
     */
    public int injectPinPadKeys() throws Exception {
        int retVal;

        retVal = PedSetInterval(2000);

        //------->  get random clear TPK
        T_TPK = getRandomNumber();
        String tpk_block = "";

        tpk_block = calcDes(T_TPK, 7);

        StringBuilder command_buffer = new StringBuilder();
        // Record layout: four header bytes, seven zero bytes, a key byte, 10 (hex for 16, the byte
        // count of the encrypted block), the block, eight zero bytes and 00, for 38 bytes in all.
        // Across the three keys only the fourth byte (16, 02, 04) and the key byte (03, 04, 05)
        // change.
        command_buffer.append("03");
        command_buffer.append("02");
        command_buffer.append("01");
        command_buffer.append("16");
        command_buffer.append("00000000000000");
        command_buffer.append("03");
        command_buffer.append("10");
        command_buffer.append(tpk_block);
        command_buffer.append("0000000000000000");
        command_buffer.append("00");

        // PedWriteKey pads this 38-byte record with 146 zero bytes, bringing it to 0xB8 (184)
        // bytes.
        retVal = PedWriteKey(command_buffer);
        if (retVal != 0) {
            throw new Exception();
        }

        T_TAK = getRandomNumber();

        // The same builder is reused for the next key record, so it is emptied first.
        command_buffer.setLength(0);

        String tak_block = "";

        tak_block = calcDes(T_TAK, 7);

        command_buffer.append("03");
        command_buffer.append("02");
        command_buffer.append("01");
        command_buffer.append("02");
        command_buffer.append("00000000000000");
        command_buffer.append("04");
        command_buffer.append("10");
        command_buffer.append(tak_block);
        command_buffer.append("0000000000000000");
        command_buffer.append("00");

        retVal = PedWriteKey(command_buffer);
        if (retVal != 0) {
            throw new Exception();
        }

        T_TDK = getRandomNumber();

        command_buffer.setLength(0);
        command_buffer.append("03");
        command_buffer.append("02");
        command_buffer.append("01");
        command_buffer.append("04");
        command_buffer.append("00000000000000");
        command_buffer.append("05");
        command_buffer.append("10");

        String tdk_block = "";

        tdk_block = calcDes(T_TDK, 7);


        command_buffer.append(tdk_block);
        command_buffer.append("0000000000000000");
        command_buffer.append("00");

        retVal = PedWriteKey(command_buffer);
        if (retVal != 0) {
            throw new Exception();
        }

        // The clear TPK digits are converted to BCD (32 digits become 16 bytes) and written with
        // KCV_NONE, so no check value is verified.
        PedTester.getInstance(EPedType.INTERNAL).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 9, ConvertImpl.getInstance().strToBcd(T_TPK, ConvertImpl.EPaddingPosition.PADDING_LEFT), ECheckMode.KCV_NONE, null);

        return retVal;
    }

    /**
     * For 2000 this builds FF 0008 02 03 0004 000007D0 plus LRC. The length 8 counts the class and
     * instruction bytes plus the 6-byte integer parameter.
     */
    private int PedSetInterval(int milliSec) {
        StringBuilder cmd_obj = new StringBuilder();
        StringBuilder cmd_param = new StringBuilder();
        cmd_obj.append(CMD_MODULE_TYPE);
        int datalen = setIntParam(cmd_param, milliSec);
        cmd_obj.append(decimalToHex2Bytes(datalen + 2));
        cmd_obj.append(CLA_PED);
        cmd_obj.append(INS_PED_SETINTERVAL);
        cmd_obj.append(cmd_param);
        String cmd_buffer = cmd_obj.toString();
        cmd_buffer = cmd_buffer + calculateLRC(cmd_buffer);
        return dataExchange(cmd_buffer, CMD_MODULE_TYPE, INS_PED_SETINTERVAL, CLA_PED);
    }

    /**
     * The argument is multiplied by 1000 before encoding. For example, 5 becomes 5000, encoded as
     * 0004 00001388.
     */
    public int PedWaitTimer(int ms) {
        StringBuilder cmd_obj = new StringBuilder();
        StringBuilder cmd_param = new StringBuilder();
        cmd_obj.append(CMD_MODULE_TYPE);
        int datalen = setIntParam(cmd_param, ms * 1000);
        cmd_obj.append(decimalToHex2Bytes(datalen + 2));
        cmd_obj.append(CLA_PED);
        cmd_obj.append(INS_PED_WaitTimer);
        cmd_obj.append(cmd_param);
        String cmd_buffer = cmd_obj.toString();
        cmd_buffer = cmd_buffer + calculateLRC(cmd_buffer);
        return dataExchange(cmd_buffer, CMD_MODULE_TYPE, INS_PED_WaitTimer, CLA_PED);
    }

    /**
     * The length field is 0xB8 + 2 for the padded parameter and its prefix, plus 2 for the class
     * and instruction bytes, giving 0x00BC. This is the same for every key record.
     */
    private int PedWriteKey(StringBuilder param) {
        StringBuilder cmd_obj = new StringBuilder();
        StringBuilder cmd_data = new StringBuilder();
        cmd_obj.append(CMD_MODULE_TYPE);
        int datalen = 0;
        datalen = datalen + setParam(cmd_data, param.toString(), 0xB8);
        cmd_obj.append(decimalToHex2Bytes(datalen + 2));
        cmd_obj.append(CLA_PED);
        cmd_obj.append(INS_PED_WRITEKEY);
        cmd_obj.append(cmd_data);
        String cmd_buffer = cmd_obj.toString();
        cmd_buffer = cmd_buffer + calculateLRC(cmd_buffer);
        return dataExchange(cmd_buffer, CMD_MODULE_TYPE, INS_PED_WRITEKEY, CLA_PED);
    }
    private int GetParam(int paramID, String pValue, int lenVal) {
        return 0;
    }

    // 2-byte length prefix followed by a 4-byte value
    private int setIntParam(StringBuilder outValue, int param) {
        // Returns 6 (a 2-byte prefix plus 4 value bytes), and callers add that to the frame's data
        // length.
        outValue.append(decimalToHex2Bytes(4));
        outValue.append((decimalToHex4Bytes(param)));
        return 6;
    }

    /**
     * Appends a 2-byte prefix holding maxLengthOfValue, the value's hex, and then 00 bytes until
     * the value fills maxLengthOfValue bytes. The return value is always maxLengthOfValue + 2. A
     * longer value is appended whole with no padding, and the count returned stays the same.
     */
    private int setParam(StringBuilder outputValue, String pValue, int maxLengthOfValue) {
        outputValue.append(decimalToHex2Bytes(maxLengthOfValue));
        outputValue.append(pValue);
        int i;
        int pValueLength = pValue.length() / 2;
        for (i = 0; i < maxLengthOfValue - pValueLength; i++) {
            outputValue.append("00");
        }
        return maxLengthOfValue + 2;
    }

    /**
     * Prefixes a 0 to odd-length hex text; for example, "ABC" becomes "0ABC".
     */
    private String adjustHexStr(String requestData) {
        if (requestData.length() % 2 != 0)
            requestData = "0" + requestData;
        return requestData;
    }

    /**
     * Each character is '0' plus nextFloat()*10, a value in [0, 10) truncated by the char cast, so
     * every character is a digit 0-9. The 32 digits become 16 BCD bytes when the key helpers
     * convert them.
     */
    private String getRandomNumber() {
        SecureRandom rnd = new SecureRandom();
        StringBuilder sb = new StringBuilder(32);
        for (int i = 0; i < 32; i++)
            sb.append((char) ('0' + rnd.nextFloat() * 10));
        String str = sb.toString();
        return str;
    }

    private int pinpadVerifySP20(String pubdata_raw) {
        StringBuilder param = new StringBuilder();
        int rq;
        String pubdata_encrypt = calcDes(pubdata_raw, 6);
        // When the PED call fails this returns -1, which authentication treats as failure.
        if (pubdata_encrypt == null)
            return -1;
        // The digits are appended as hex text as they are, so "12…" goes out as the byte 0x12.
        // With 16 raw bytes and a 16-byte cipher block, the length byte is 16 + 16 + 2 = 34,
        // written as "22". Each field length is 16, written as "10".
        param.append(CMD_SP20_PERSONALIZATION);
        param.append(Integer.toHexString(pubdata_raw.length() / 2 + pubdata_encrypt.length() / 2 + 2));
        param.append(Integer.toHexString(pubdata_raw.length() / 2));
        param.append(pubdata_raw);
        param.append(Integer.toHexString(pubdata_encrypt.length() / 2));
        param.append(pubdata_encrypt);

        String SP20_buffer = param.toString();
        SP20_buffer = SP20_buffer + calculateLRC(SP20_buffer);
        rq = dataExchange(SP20_buffer, CMD_SP20_PERSONALIZATION, null, null);
        return rq;
    }

    /**
     * Clears hasMSRModule before the query. dataExchange sets it back only when the reply starts
     * BA01 followed by 59.
     */
    public int PP_HasMsrModule() {
        hasMSRModule = false;
        int result = PPGetTermInfo();
        return result;
    }

    /**
     * Sends BA 01 0E plus LRC. Its return code is that of dataExchange, whose BA01 branch returns
     * 0.
     */
    public int PPGetTermInfo() {
        StringBuilder param = new StringBuilder();
        param.append(CMD_PP_GETTERMINFO);
        param.append("01");
        param.append("0E");
        String PPGetTermInfo = param.toString();
        PPGetTermInfo = PPGetTermInfo + calculateLRC(PPGetTermInfo);
        int rq = dataExchange(PPGetTermInfo, CMD_PP_GETTERMINFO, null, null);
        return rq;
    }

    /**
     * Encrypts the BCD form of keyStr (left-padded) with the internal PED key whose index is mode.
     * It returns the result as hex text, or null when the PED throws PedDevException.
     */
    private String calcDes(String keyStr, int mode) {
        IPed iped = getObject.getIDals().getPed(EPedType.INTERNAL);

        String retDate = "";
        try {
            byte[] bytes = iped.calcDes((byte) mode, ConvertImpl.getInstance().strToBcd(keyStr, ConvertImpl.EPaddingPosition.PADDING_LEFT), EPedDesMode.ENCRYPT);
            retDate = ConvertImpl.getInstance().bcdToStr(bytes);
        } catch (PedDevException e) {
            e.printStackTrace();
            return null;
        }
        return retDate;
    }

    /**
     * XORs each pair of hex digits as one byte; a trailing odd digit is XORed as a single nibble.
     * The result is two uppercase hex digits. Example: "BA010E" gives BA^01 = BB, then BB^0E = B5,
     * so "B5". A result of 0x0A is padded to "0A".
     */
    private String calculateLRC(String serialnumber) {
        int checksum = 0;
        for (int i = 0; i < serialnumber.length(); i += 2) {
            if (i == serialnumber.length() - 1)
                checksum ^= Integer.parseInt(serialnumber.substring(i, i + 1), 16);
            else
                checksum ^= Integer.parseInt(serialnumber.substring(i, i + 2), 16);
        }
        String cmd_buffer = "";
        if (checksum < 16)
            cmd_buffer = "0" + Integer.toHexString(checksum).toUpperCase();
        else
            cmd_buffer = Integer.toHexString(checksum).toUpperCase();
        return cmd_buffer;

    }

// --------------------------------- DataExchange -------------------------------------------

    private int dataExchange(String cmd_buffer, String CMD, String INS, String CLA) {
        int retVal;
        synchronized (lock_DataExchange) {
            acquirePort();
            // The flags are reset before sending so that anything a caller reads afterwards was
            // set by this exchange. isPosEntered is not reset here.
            isPosCanceled = false;
            isPinPadCanceled = false;
            isPinPadError = false;
            isPinPadTimedout = false;
            pinpad_track2 = "";
            pinpad_PinBlock = "";
            if (recvBuffer != null)
                recvBuffer.setLength(0);
            try {
                // decodeHex throws DecoderException on odd length or non-hex characters; the catch
                // at the end turns that into -1.
                byte[] cmd = Hex.decodeHex(cmd_buffer.toCharArray());
                UartConnect.getInstance().send(cmd);
                int readTimeout = 500;
                // This 80 ms value bounds each single UART read. readTimeout is the overall
                // deadline that PinPadReceive enforces with its Timer.
                UartConnect.getInstance().setRecvTimeout(80);
                if (cmd_buffer.length() > 10) {

                    // Pinpad enter PIN screen
                    if (cmd_buffer.substring(0, 2).concat(cmd_buffer.substring(6, 10)).equalsIgnoreCase("FF029f")) {
                        // Byte 0 plus bytes 3-4 equal to FF 02 9F identifies a PIN-entry frame of
                        // any length, for example "FF 0038 02 9F …". It gets 20 s so the
                        // cardholder can type.
                        readTimeout = 20000;
                    }
                    // PinPad wait for pos cancel
                    else if (cmd_buffer.substring(0, 10).equalsIgnoreCase("FF0008022A")) {
                        // This exact prefix is the OK/Cancel frame, whose data length is always 8
                        // because its only parameter is one integer. It gets 10 s.
                        readTimeout = 10000;
                    }
                    // MSR swipe
                    else if (CMD.equalsIgnoreCase(CMD_MODULE_TYPE)) {
                        if (INS.equalsIgnoreCase(INS_MSR_SWIPED) && CLA.equalsIgnoreCase(CLA_MSR)) {
                            // A card swipe gets 21 s, a fixed value independent of the timeout
                            // sent in the frame. PED open gets only 250 ms, so it doubles as a
                            // quick presence probe. Everything else keeps 500 ms.
                            readTimeout = 21000;
                        }
                        // FF 02 02 01 -> OPEN PED
                        else if (INS.equalsIgnoreCase(INS_PED_OPEN) && CLA.equalsIgnoreCase(CLA_PED)) {
                            readTimeout = 250;
                        }
                    }
                }
                Log.d("dataExchange", "cmd_buffer: " + cmd_buffer);
                // Cancel (8E) is sent without waiting for a reply. Because the buffer was emptied
                // above, a cancel then reaches the short-reply branch and returns -1 with
                // isPinPadError set.
                if (!CMD.equalsIgnoreCase("8E"))
                    retVal = PinPadReceive(readTimeout, CMD, INS, CLA);
                else retVal = 0;
                Log.d("dataExchange", "rcvBuffer length: " + (recvBuffer == null ? 0 : recvBuffer.length()) + "      retVal: " + retVal);
                // Disables the pad in memory and in preferences, sets isCanceledLoop, and passes
                // -30003 up.
                if (retVal == -30003) {
                    // pin pad is disable
                    MyApplication.getInstance().isPinPadEnable = false;
                    setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
                    isCanceledLoop = true;
                    isPortInUse = false;
                    return -30003;
                }
                // 255 means PinPadReceive saw no complete reply before its deadline. When the
                // command was PED open, the pad is also marked Inactive in memory and in
                // preferences, which is how PP_Test_PinPad_Module reports a missing pad.
                if (retVal == 255) {
                    // pin pad is timedout
                    isPinPadTimedout = true;
                    if (CMD != null && INS != null && CLA != null) {
                        if (CMD.equalsIgnoreCase("FF") && INS.equalsIgnoreCase(INS_PED_OPEN) && CLA.equalsIgnoreCase(CLA_PED)) {
                            MyApplication.getInstance().isPinPadEnable = false;
                            MyApplication.getInstance().pinpadStatusMerchant = IBussines.PinpadStatus.Inactive;
                            setPinpadActivationStatus(IBussines.PinpadStatus.Inactive);
                        }
                    }
                    isPortInUse = false;
                    return -2;
                }
                // These two codes come from PinPadReceive reacting to isPosCanceled or
                // isPosEntered being set by another thread while it waited.
                if (retVal == -3333) {
                    // pos cancel pressed
                    isPosCanceled = true;
                    isPortInUse = false;
                    return -3;
                }
                if (retVal == -3334) {
                    // pos enter pressed
                    isPortInUse = false;
                    isPosEntered = true;
                    return -4;
                }

                // Six hex characters is 3 bytes, the minimum needed to hold a header and length.
                if (recvBuffer == null || recvBuffer.length() == 0 || recvBuffer.length() < 6) {
                    retVal = -1;
                    isPortInUse = false;
                    isPinPadError = true;
                    return retVal;
                }
                int rcv_len = recvBuffer.length();
                try {
                    // PIN block response
                    if (CMD.equalsIgnoreCase("FF") && INS.equalsIgnoreCase(INS_PED_GETPINBLOCKCUSTOM) && CLA.equalsIgnoreCase(CLA_PED) && rcv_len >= 10) {
                        // PIN-block reply: FF, a 2-byte length, 02 9F. With length 0x0010 the
                        // frame is 20 bytes, or 40 hex characters. The 8-byte block is hex 22-38,
                        // just before the LRC. Length 0006 carries a status byte before the LRC:
                        // CE means the pad was cancelled and C5 means it timed out. All three
                        // cases return 0, so the caller has to check the flags.
                        if (recvBuffer.substring(0, 2).equalsIgnoreCase("FF") && recvBuffer.substring(6, 10).equalsIgnoreCase("029f")) {
                            if (recvBuffer.substring(2, 6).equalsIgnoreCase("0010")) {
                                pinpad_PinBlock = "";
                                pinpad_PinBlock = recvBuffer.substring(rcv_len - 18, rcv_len - 2);
                                retVal = 0;
                                isPortInUse = false;
                                return retVal;
                            } else if (recvBuffer.substring(2, 6).equalsIgnoreCase("0006")
                                    && recvBuffer.substring(rcv_len - 4, rcv_len - 2).equalsIgnoreCase("CE")) {
                                isPortInUse = false;
                                isPinPadCanceled = true;
                                retVal = 0;
                                return retVal;
                            } else if (recvBuffer.substring(2, 6).equalsIgnoreCase("0006")
                                    && recvBuffer.substring(rcv_len - 4, rcv_len - 2).equalsIgnoreCase("C5")) {
                                isPortInUse = false;
                                isPinPadTimedout = true;
                                retVal = 0;
                                return retVal;
                            }
                        }
                    }
                } catch (Exception ex) {
                    CustomLogger.get_Instance().Error((getClass().getSimpleName()), "Error in getting pinBlock", ex);
                    isPinPadError = true;
                    isPortInUse = false;
                    retVal = 0;
                    return retVal;
                }

                // OK/Cancel answer from pinpad
                if (CMD.equalsIgnoreCase("FF") && INS.equalsIgnoreCase(INS_PED_GETOkCancel) && CLA.equalsIgnoreCase(CLA_PED) && rcv_len >= 10) {
                    // Returns the status byte before the LRC as an int in 0-255; for example, a
                    // frame ending "01 7C" returns 1.
                    if (recvBuffer.substring(0, 2).equalsIgnoreCase("FF") && recvBuffer.substring(6, 10).equalsIgnoreCase("022A")) {
                        isPortInUse = false;
                        return Integer.parseInt(recvBuffer.substring(rcv_len - 4, recvBuffer.length() - 2), 16);
                    }
                }

                // This matches any reply starting BA01, not only the terminal-info query. A third
                // byte of 59 marks the card-reader module as present.
                if (recvBuffer.substring(0, 4).equalsIgnoreCase("BA01")) {
                    if (recvBuffer.substring(4, 6).equalsIgnoreCase("59")) {
                        hasMSRModule = true;
                    }
                    retVal = 0;
                    isPortInUse = false;
                    return retVal;
                }
                // A swipe frame is exactly 50 bytes (0x2E + 4) with header FF 002E 06 04. Track 2
                // is taken from the fixed hex offset 22 for 74 characters and decoded byte by byte
                // to characters.
                if (recvBuffer.length() == 100 && recvBuffer.substring(0, 10).equalsIgnoreCase("FF002E0604")) {
                    int len = Integer.parseInt(recvBuffer.substring(10, 18), 16);
                    pinpad_track2 = HexStringToAscii(recvBuffer.substring(22, 22 + 74));
                    retVal = 0;
                    isPortInUse = false;
                    return retVal;
                }
                // These two exact 10-byte frames are the swipe replies for a cancel on the pad and
                // a timeout on the pad. Both return 0 and differ only in the flag they set.
                if (recvBuffer.toString().equalsIgnoreCase("FF000606040000001BE0")) {
                    // pinpad cancel is pressed
                    retVal = 0;
                    isPinPadCanceled = true;
                    isPortInUse = false;
                    return retVal;
                }
                if (recvBuffer.toString().equalsIgnoreCase("FF00060604000000FF04")) {
                    // pinpad timed out
                    retVal = 0;
                    isPinPadTimedout = true;
                    isPortInUse = false;
                    return retVal;
                }
                // Any other reply of at least 3 bytes counts as success and returns 0.
                if (cmd == null) {
                    isPortInUse = false;
                    return -1;
                } else {
                    isPortInUse = false;
                    return 0;
                }
            } catch (DecoderException e) {
                retVal = -1;
                e.printStackTrace();
                isPortInUse = false;
                return retVal;
            }
        }
    }

    /**
     * Arms a Timer for the overall deadline, then reads one frame. Until a frame-start byte
     * arrives it reads single bytes and discards the rest. After 3 bytes the total frame length is
     * known, and it asks for the remainder. It returns the byte count, 255 when a read comes back
     * empty after the deadline, or -3333/-3334 for the POS flags.
     */
    private int PinPadReceive(int timeout_ms, String CMD, String INS, String CLA) {
        Log.e("PinPadReceive", "************* this func started ************* ");
        int rq = 0;
        timeoutFlag = false;
        isPosCanceled = false;
        // connectivityCheck is one-shot. It shortens this wait to 200 ms and is cleared so the
        // next exchange uses its normal deadline.
        if (connectivityCheck) {
            timeout_ms = 200;
            connectivityCheck = false;
        }
        if (!(timer == null)) {
            timer.cancel();
            timer.purge();
        }
        // The task only raises timeoutFlag. The loop notices the flag at its next pass, so the
        // real wait can exceed timeout_ms by up to one 80 ms read.
        timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                timeoutFlag = true;
            }
        }, timeout_ms);
        recvBuffer = new StringBuilder();
        byte[] rcv;
        int check_len = 0;
        do {
            // Timed out
            if (timeoutFlag) {
                // After the deadline with nothing received, it returns 255 at once. If part of a
                // frame has arrived, it keeps reading until a read returns null, then returns 255.
                if (CMD.equalsIgnoreCase(CMD_MODULE_TYPE) && CLA.equalsIgnoreCase(CLA_PED) && (INS.equalsIgnoreCase(INS_PED_GETPINBLOCKCUSTOM) || INS.equalsIgnoreCase(INS_PED_GETOkCancel))) {
                    isGetPinBlock = 1;
                } else {
                    isGetPinBlock = 0;
                }
                if (recvBuffer.length() == 0) {
                    if (timer != null) {
                        timer.cancel();
                        timer.purge();
                    }

                    isPinPadTimedout = true;
                    return 255;
                }
            }
            // Pos cancel Pressed !!!
            if (isPosCanceled) {
                // isPosCanceled was cleared on entry, so only a cancel set during this wait ends
                // it.
                return -3333;
            }

            // isGetOkCancel is true and pos has answered
            if (isPosEntered && CMD.equalsIgnoreCase(CMD_MODULE_TYPE) && CLA.equalsIgnoreCase(CLA_PED) && INS.equalsIgnoreCase(INS_PED_GETOkCancel)) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                return -3334;
            }

            Log.e("PinPadReceive", "isPosCanceled is: " + isPosCanceled);

            //UART Receive
            rcv = UartConnect.getInstance().recv(check_len == 0 ? 1 : check_len - 3);
            // A null read before the deadline just means no byte arrived in this 80 ms slice, so
            // the loop polls again.
            if (rcv == null && !timeoutFlag) {
                // no data yet, keep waiting
            } else if (rcv == null && recvBuffer.length() != 0) {
                // Once the deadline has passed, a null read ends the wait with 255 whether or not
                // part of a frame was collected.
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                return 255;
            } else if (rcv == null) {
                if (timer != null) {
                    timer.cancel();
                    timer.purge();
                }
                return 255;
            } else {
                Log.d("PinPadReceive", "PinPadReceive: " + rcv.length + " bytes");
                String rcvInHex = HexUtil.toHexString(rcv);
                // Before a frame starts, only 02 or a byte of 0x80 and above is accepted as a
                // first byte. On two-digit hex text, compareTo("80") < 0 means below 0x80, so for
                // example 7F is skipped.
                if (recvBuffer.length() == 0 && !rcvInHex.equals("02") && rcvInHex.compareTo("80") < 0)
                    continue;
                else
                    recvBuffer.append(rcvInHex);
                rq += rcv.length;
                // After 3 bytes the length is known; for example, FF 00 10 gives a 20-byte total.
                // From then on each read requests check_len - 3 bytes, which is 17 here.
                if (rq >= 3 && check_len == 0) {
                    check_len = GetRecvPackLen(recvBuffer);
                }
                // It stops at 8192 bytes or once the declared total has arrived.
                if (rq >= 8192 || (rq >= check_len) && check_len != 0) {
                    break;
                }
            }
        }
        while (true);
        if (timer != null) {
            timer.cancel();
            timer.purge();
        }
        return rq;
    }

    /**
     * Computes a frame's total byte count from its first 3 bytes (6 hex characters).
     */
    private int GetRecvPackLen(StringBuilder rcvBuffer) {
        int data_len;
        Log.d("GetRecvPackLen", "rcv buffer is: " + rcvBuffer);
        MyApplication.getInstance().hexDumpLog("rcv buffer is: " + rcvBuffer);
        try {
            // For a first byte of 02, F0-F3 or FF, bytes 1-2 are the data length and the header
            // plus LRC add 4. For example, "FF002E" gives 46 + 4 = 50.
            if ((rcvBuffer.substring(0, 2).equalsIgnoreCase("02")) ||
                    (rcvBuffer.substring(0, 2).equalsIgnoreCase("F0")) ||
                    (rcvBuffer.substring(0, 2).equalsIgnoreCase("F1")) ||
                    (rcvBuffer.substring(0, 2).equalsIgnoreCase("F2")) ||
                    (rcvBuffer.substring(0, 2).equalsIgnoreCase("F3")) ||
                    (rcvBuffer.substring(0, 2).equalsIgnoreCase("FF"))) {
                data_len = Integer.parseInt(rcvBuffer.substring(2, 6), 16);
                return data_len + 4;
            } else {
                // Other frames carry a 1-byte length and add 3 for the command, length and LRC.
                // For example, "BA01" gives 1 + 3 = 4.
                data_len = Integer.parseInt(rcvBuffer.substring(2, 4), 16);
                return data_len + 3;
            }
        } catch (Exception ex) {
            ex.printStackTrace();
            // On a parse error it returns 3, so the caller's stop check is met immediately with
            // the 3 bytes already read.
            return 0x03;
        }
    }

    /**
     * The frame is 8F, a fixed length byte F5, the slot index, the logo data and the LRC. The
     * length byte stays F5 whatever LogoValue's length is.
     */
    private int updateLogo(String LogoIndex, String LogoValue) {
        StringBuilder param = new StringBuilder();
        int rq;

        param.append(CMD_PP_UPDATELOGO);
        param.append("F5");
        param.append(LogoIndex);
        param.append(LogoValue);

        String UpdateLogo = param.toString();
        UpdateLogo = UpdateLogo + calculateLRC(UpdateLogo);
        rq = dataExchange(UpdateLogo, CMD_PP_UPDATELOGO, null, null);
        return rq;
    }

    /**
     * Sends 94 00. authentication calls it only after both logo slots were accepted.
     */
    private int updateLogoRefresh() {
        StringBuilder param = new StringBuilder();
        int rq;

        param.append(CMD_PP_ReloadLogo);
        param.append("00");

        String ReLoadUpdateLogo = param.toString();
        ReLoadUpdateLogo = ReLoadUpdateLogo + calculateLRC(ReLoadUpdateLogo);
        rq = dataExchange(ReLoadUpdateLogo, CMD_PP_ReloadLogo, null, null);
        return rq;
    }

    /**
     * Because dataExchange does not read a reply for 8E, the result is the short-reply -1
     * described there, not an answer from the pad.
     */
    public int pinpadCancel() {
        StringBuilder param = new StringBuilder();
        int rq;

        param.append(CMD_PP_Cancel);
        param.append("00");

        String Cancel = param.toString();
        Cancel = Cancel + calculateLRC(Cancel);
        rq = dataExchange(Cancel, CMD_PP_Cancel, null, null);
        return rq;
    }

    public int pinpad_Idle() {
        return pinpadCancel();
    }

    /**
     * Returns 1 only while the pad is Active and the stored version, decoded from hex to text,
     * compares at or above the stored base version. For example, "1.06" against "1.05" differs at
     * '6' - '5' = 1, so the result is 1. It returns 0 when no row exists.
     */
    public int pinpad_checkSupportVer() {
        if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
            PinPadInfo pinpadInfo = ReadPinPadInfo();
            if (pinpadInfo == null)
                return 0;
            else if (stringCompare(HexStringToAscii(pinpadInfo.getVersion()), pinpadInfo.getBaseVersion()) >= 0) {
                return 1;
            }
        }
        return 0;
    }

    /**
     * Sends FF 0002 02 01. dataExchange gives it 250 ms and marks the pad Inactive if that
     * deadline passes.
     */
    public int PedOpen() {
        StringBuilder param = new StringBuilder();
        int rq;
        param.append(CMD_MODULE_TYPE);
        param.append("0002");
        param.append(CLA_PED);
        param.append(INS_PED_OPEN);

        String OpenPed = param.toString();
        OpenPed = OpenPed + calculateLRC(OpenPed);

        rq = dataExchange(OpenPed, CMD_MODULE_TYPE, INS_PED_OPEN, CLA_PED);
        return rq;
    }

    /**
     * Returns only the language command's result. The beeps run afterwards and their results are
     * dropped.
     */
    public int pinpad_SetLanguageAndBeep() {
        int res = PedLanguage();
        BeepInit();
        return res;
    }

    /**
     * Sends FF 0003 02 2C with a single 00 data byte.
     */
    private int PedLanguage() {
        StringBuilder param = new StringBuilder();
        int rq;
        param.append(CMD_MODULE_TYPE);
        param.append("0003");
        param.append(CLA_PED);
        param.append(INS_PED_Language);
        param.append("00");


        String Language = param.toString();
        Language = Language + calculateLRC(Language);

        rq = dataExchange(Language, CMD_MODULE_TYPE, INS_PED_Language, CLA_PED);
        return rq;
    }

    /**
     * Plays three beeps with 100 ms pauses, each beep a full exchange. An interrupt stops the
     * sequence and is only printed.
     */
    public void BeepInit() {
        try {
            Thread.sleep(100);
            Beep(1, 350);
            Thread.sleep(100);
            Beep(3, 250);
            Thread.sleep(100);
            Beep(1, 250);
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
    }

    /**
     * Unlike BeepInit, an interrupt here propagates to the caller.
     */
    public void BeepGetPass() throws InterruptedException {
        Thread.sleep(100);
        Beep(1, 250);
        Thread.sleep(100);
        Beep(3, 150);
    }


    /**
     * The frame is B6 05, a 1-byte mode and a 4-byte duration; 05 is that byte count. For example,
     * Beep(1, 350) sends B6 05 01 0000015E plus LRC.
     */
    private int Beep(int uce_BeepState, int dw_MSec) {
        StringBuilder param = new StringBuilder();
        int rq;

        param.append(CMD_PP_BEEF);
        param.append("05");
        param.append(toStringMode(uce_BeepState));
        param.append(decimalToHex4Bytes(dw_MSec));

        String SetBeef = param.toString();
        SetBeef = SetBeef + calculateLRC(SetBeef);
        rq = dataExchange(SetBeef, CMD_PP_BEEF, null, null);
        return rq;
    }

    /**
     * Values 0-9 become two digits, "0n". Larger values are written in decimal, so 12 becomes
     * "12", which the pad receives as byte 0x12.
     */
    private String toStringMode(int data) {
        if (data < 10 && data >= 0) {
            return "0" + data;
        } else {
            return String.valueOf(data);
        }
    }

    /**
     * Produces 8 uppercase hex digits, big-endian. For example, 2000 gives "000007D0"; negatives
     * come out in two's complement, so -1 gives "FFFFFFFF". formatter.toString returns the text
     * accumulated in stringBuilder.
     */
    public String decimalToHex4Bytes(int source) {
        byte[] buf = new byte[4];
        buf[0] = (byte) ((source >> 24) & 0xff);
        buf[1] = (byte) ((source >> 16) & 0xff);
        buf[2] = (byte) ((source >> 8) & 0xff);
        buf[3] = (byte) ((source >> 0) & 0xff);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        for (int i = 0; i < 4; i++) {
            formatter.format("%02X", buf[i]);
        }
        String hexstr = formatter.toString();
        formatter.close();
        return hexstr;
    }

    /**
     * Keeps only the low 16 bits. For example, 70000 (0x11170) becomes "1170".
     */
    public String decimalToHex2Bytes(int source) {
        byte[] buf = new byte[2];
        buf[0] = (byte) ((source >> 8) & 0xff);
        buf[1] = (byte) ((source >> 0) & 0xff);
        StringBuilder stringBuilder = new StringBuilder();
        Formatter formatter = new Formatter(stringBuilder);
        for (int i = 0; i < 2; i++) {
            formatter.format("%02X", buf[i]);
        }
        String hexstr = formatter.toString();
        formatter.close();
        return hexstr;
    }


    /**
     * Returns -1 when the pad is not Active; otherwise it always returns 0. Unknown names leave
     * type at -1. TxSuccessBeep, TxFailBeep and TerminalTime map to 2, 3 and 6, which have no case
     * below, so those names send nothing either.
     */
    public int NotifyPinPad(String status) {
        if (MyApplication.getInstance().pinpadStatusMerchant != IBussines.PinpadStatus.Active)
            return -1;
        int type = -1;
        switch (status) {
            case "TxSuccess":
                type = 0;
                break;
            case "TxFail":
                type = 1;
                break;
            case "TxSuccessBeep":
                type = 2;
                break;
            case "TxFailBeep":
                type = 3;
                break;
            case "SetMerchantName":
                type = 4;
                break;
            case "TxnInProgress":
                type = 5;
                break;
            case "TerminalTime":
                type = 6;
                break;
        }
        switch (type) {
            case 5:
                try {
                    pinpad_SendAndReceiveData();
                } catch (UnsupportedEncodingException e) {
                    e.printStackTrace();
                }
                break;
            case 4:
                try {
                    // The stored merchant name is read twice, once for the null check and once to
                    // send. Storage or class errors are printed and nothing is sent.
                    if (InternalStorage.readObject(MyApplication.getInstance().context, "MerchantName") != null)
                        pedSetMerchantName((String) InternalStorage.readObject(MyApplication.getInstance().context,
                                "MerchantName"));
                } catch (IOException e) {
                    e.printStackTrace();
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
                break;
            case 1:
                // Writes a fixed two-line message through pinpad_ShowMessage; the leading spaces
                // position the text on the line.
                pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645",
                        "     \u062e\u0637\u0627 \u062f\u0631 \u062a\u0631\u0627\u06a9\u0646\u0634");
                break;
            case 0:
                pinpad_ShowMessage("            \u067e\u064a\u063a\u0627\u0645",
                        "       \u0639\u0645\u0644\u064a\u0627\u062a \u0645\u0648\u0641\u0642");
                break;
        }
        return 0;
    }

    public void pinpad_ShowMessage(String msg1, String msg2) {
        try {
            if (MyApplication.getInstance().pinpadStatusMerchant == IBussines.PinpadStatus.Active) {
                PPScrCls();
                String lineToShow;
                if (msg1 != null) {
                    lineToShow = Hex.encodeHexString(msg1.getBytes("Windows-1256"));
                    PPScrWrDataFarsi(0, 0, lineToShow, lineToShow.length());
                }
                if (msg2 != null) {
                    lineToShow = Hex.encodeHexString(msg2.getBytes("Windows-1256"));
                    PPScrWrDataFarsi(0, 2, lineToShow, lineToShow.length());
                }
            }
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
    }

//-----------------------------------------------------------------------------------
//                Functions for Remain Amount
//-----------------------------------------------------------------------------------
    public int PP_FrmTxtShow_RemainAmount(String AmountVal) {
        String str = "";
        int rq = 0;
        PPScrCls();
        try {
            str = "\u0645\u0648\u062c\u0648\u062f\u064a            \u0631\u064a\u0627\u0644";
            str = Hex.encodeHexString(str.getBytes("Windows-1256"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }
        PPScrWrDataFarsi(0, 0, str, str.length());

        str = AmountVal;
        rq = PPScrPrint(0, 1, str);
        return rq;
    }

    /**
     * Returns 1 without sending anything when the pad is not Active.
     */
    public int PPScrCls() {
        if (MyApplication.getInstance().pinpadStatusMerchant != IBussines.PinpadStatus.Active)
            return 1;
        StringBuilder param = new StringBuilder();
        int rq;

        param.append(CMD_PP_SCRCLS);
        param.append("00");

        String ScrCls = param.toString();
        ScrCls = ScrCls + calculateLRC(ScrCls);
        rq = dataExchange(ScrCls, CMD_PP_SCRCLS, null, null);
        return rq;
    }

    /**
     * Len is a count of hex characters, so the length byte is Len/2 + 2 for the column and line
     * bytes. For example, 10 text bytes give Len 20 and a length of 12, written "0c". toHexString
     * gives lowercase, which Hex.decodeHex and calculateLRC accept.
     */
    private int PPScrWrDataFarsi(int column, int line, String context, int Len) {
        StringBuilder sb = new StringBuilder();
        int rq;

        sb.append(CMD_PP_SCRWRDATA_FARSI); // cmd
        String str = Integer.toHexString(Len / 2 + 2); // len
        // Single-digit hex values get a leading 0 so each field stays one whole byte.
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(column); // Column
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(line); // Line
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        sb.append(context);

        String PPScrWrDataFarsi = sb.toString();
        PPScrWrDataFarsi = PPScrWrDataFarsi + calculateLRC(PPScrWrDataFarsi);
        rq = dataExchange(PPScrWrDataFarsi, CMD_PP_SCRWRDATA_FARSI, null, null);
        return rq;
    }

    /**
     * Returns 255 when no frame arrived. For a 100-character FF002E0605 swipe frame, it stores
     * track 2, sets isCanceledLoop and returns the 4-byte field at hex 10-18. Any other frame
     * gives -1.
     */
    public int PinPadClessCheckEvent() {
        int rq = 0;
        rq = PinPadPortRecvIdle();
        Log.d("PinPadClessCheckEvent", "recLen From IDLE recieve: " + rq);
        MyApplication.getInstance().hexDumpLog("recLen From IDLE recieve: " + rq);
        if (rq == 255) {
            return 255;
        }
        Log.d("PinPadClessCheckEvent", "recieve buffer length from pinpadrecieveIDle: " + recvBuffer.length());
        MyApplication.getInstance().hexDumpLog("recieve buffer from pinpadrecieveIDle: " + recvBuffer.toString());
        if (recvBuffer.length() == 100 && recvBuffer.substring(0, 10).equalsIgnoreCase("FF002E0605")) {
            isCanceledLoop = true;
            int len = Integer.parseInt(recvBuffer.substring(10, 18), 16);
            pinpad_track2 = HexStringToAscii(recvBuffer.substring(22, 22 + 74));
            return len;
        }
        return -1;
    }

    /**
     * Reads one frame with the same framing and first-byte filter as PinPadReceive, but without a
     * Timer and without lock_DataExchange. It only spins in acquirePort until no exchange holds
     * the port. Any null read returns 255; a complete frame returns its total length.
     */
    private int PinPadPortRecvIdle() {

        acquirePort();
        recvBuffer = new StringBuilder();
        byte[] rcv;
        int offset = 0;
        int check_len = 0;
        int readTimeout;
        do {
            // The first byte gets 100 ms and later bytes 150 ms. The first null read ends the
            // poll, so an idle port costs about 100 ms per call.
            readTimeout = offset == 0 ? 100 : 150;
            UartConnect.getInstance().setRecvTimeout(readTimeout);
            rcv = UartConnect.getInstance().recv(check_len == 0 ? 1 : check_len - 3);

            if (rcv == null) {
                isPortInUse = false;
                return 255;
            } else {
                Log.e("PinPadPortRecvIdle", "rcv From IDLE:                 rcv.length is: " + rcv.length + "         offset is: " + offset);
                MyApplication.getInstance().hexDumpLog("rcv From IDLE: " + HexUtil.toHexString(rcv) + "                 rcv.length is: " + rcv.length + "         offset is: " + offset);
                String rcvInHex = HexUtil.toHexString(rcv);
                // In a do-while, continue jumps to the loop condition, which is true for a 1-byte
                // read, so the loop simply reads again.
                if ((offset == 0 && !rcvInHex.equals("02") && rcvInHex.compareTo("80") < 0)) {
                    Log.d("PinPadPortRecvIdle", "----> one byte skipped <----");
                    continue;
                } else
                    recvBuffer.append(rcvInHex);
                Log.d("PinPadPortRecvIdle", "recvBuffer length in this time: " + recvBuffer.length());
                MyApplication.getInstance().hexDumpLog("recvBuffer in this time: " + recvBuffer.toString());
                offset += rcv.length;
                // The total length is known after 3 bytes, exactly as in PinPadReceive.
                if (offset >= 3 && check_len == 0)
                    check_len = GetRecvPackLen(recvBuffer);
                Log.i("PinPadPortRecvIdle", "datalen from  GetRecvPackLen: " + check_len);
                MyApplication.getInstance().hexDumpLog("datalen from  GetRecvPackLen: " + check_len);
                if (offset >= 8192 || ((offset >= check_len) && (check_len != 0))) {
                    isPortInUse = false;
                    return check_len;
                }
            }
        }
        while (rcv.length > 0);
        // Reached only when a read returns an empty array.
        isPortInUse = false;
        return 0;
    }

    /**
     * Sends FF, a length, 02 2E and the name's Windows-1256 bytes in hex. The length is the name's
     * hex character count halved plus 2 for the class and instruction bytes.
     */
    private int pedSetMerchantName(String MrchntName) throws UnsupportedEncodingException {
        MrchntName = unicodeToHexString(MrchntName);
        int rq;
        StringBuilder param = new StringBuilder();

        param.append(CMD_MODULE_TYPE);
        param.append(decimalToHex2Bytes((MrchntName.length() / 2) + 2));
        param.append(CLA_PED);
        param.append(INS_PED_SetMerchantName);
        param.append(MrchntName);

        String MrchName = param.toString();
        MrchName = MrchName + calculateLRC(MrchName);

        rq = dataExchange(MrchName, CMD_MODULE_TYPE, INS_PED_SetMerchantName, CLA_PED);
        return rq;
    }

    /**
     * Converts each byte to unpadded hex and uppercases the result; for example, "AB" becomes
     * "4142".
     */
    private String unicodeToHexString(String str) throws UnsupportedEncodingException {
        byte[] myByte = str.getBytes("Windows-1256");
        String hexString = "";
        for (int i = 0; i < myByte.length; i++) {
            String strTemp = Integer.toHexString(myByte[i] & 0xFF);
            hexString += strTemp;
        }
        return hexString.toUpperCase(Locale.ROOT);
    }

    /**
     * The throws clause is never exercised from here, because pinpad_ShowMessage catches the
     * encoding exception itself.
     */
    public void pinpad_SendAndReceiveData() throws UnsupportedEncodingException {
        pinpad_ShowMessage("\u067e\u064a\u063a\u0627\u0645",
                "\u062f\u0631 \u062d\u0627\u0644 \u0627\u0646\u062a\u0642\u0627\u0644 \u0627\u0637\u0644\u0627\u0639\u0627\u062a");
    }

    /**
     * A PED-open probe: a timeout returns -2 and also marks the pad Inactive, as described in
     * dataExchange.
     */
    public int PP_Test_PinPad_Module() {
        int rq = 0;
        Log.d("devuser", "PP_Test_PinPad_Module: ");
        rq = PedOpen();
        return rq;
    }

    public int PP_FrmTxtShowPass() {
        int rq = 0;
        String str = "";

        PPScrCls();
        try {
            str = "\u0627\u0644\u0632\u0627\u0645\u0627\u062a\u0648\u0633\u0637 \u0645\u0634\u062a\u0631\u064a";
            str = Hex.encodeHexString(str.getBytes("Windows-1256"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }
        PPScrWrDataFarsi(0, 0, str, str.length());
        PedSetAsteriskLayout(0x10, 0x10, 0x20, 0xFFFFFFFF, 0);
        return 1;
    }
//===================================================================================
//                Functions for Showing Informations
//===================================================================================

    public int PPScrPrint(int column, int line, String context) {

        StringBuilder sb = new StringBuilder();
        int rq;

        sb.append(CMD_PP_SCRPRINT); // cmd
        String str = Integer.toHexString(context.length() + 2); // len
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(column);
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(line);
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        sb.append(string2HexString(context));

        String PPScrPrint = sb.toString();
        PPScrPrint = PPScrPrint + calculateLRC(PPScrPrint);
        rq = dataExchange(PPScrPrint, CMD_PP_SCRPRINT, null, null);
        return rq;
    }

    /**
     * Builds the same frame as PPScrPrint, but with command 9A.
     */
    public int PPScrPrint2(int column, int line, String context) {

        StringBuilder sb = new StringBuilder();
        int rq;

        sb.append(CMD_PP_SCRPRINT2);
        String str = Integer.toHexString(context.length() + 2);
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(column);
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        str = Integer.toHexString(line);
        sb.append(str.length() % 2 != 0 ? "0" + str : str);
        sb.append(string2HexString(context));

        String PPScrPrint = sb.toString();
        PPScrPrint = PPScrPrint + calculateLRC(PPScrPrint);
        rq = dataExchange(PPScrPrint, CMD_PP_SCRPRINT2, null, null);
        return rq;
    }


    /**
     * Builds the PIN-entry frame that dataExchange waits 20 s for. On 0 the caller must still
     * check isPinPadCanceled, isPinPadTimedout and isPinPadError before using pinpad_PinBlock.
     */
    public int ExPedGetPinBlockCustom(int AccountFormatLen, String AccountFormat, String AccountNo, int KeyType, int MKeyIdx, String PayInfo) {
        int rq;
        StringBuilder param = new StringBuilder();
        StringBuilder cmd_param = new StringBuilder();

        param.append(CMD_MODULE_TYPE);
        int datalen = 0;

        datalen += setIntParam(cmd_param, AccountFormatLen);
        // The account format is padded to 16 bytes for key types 0 and 2, 8 for type 1 and 6 for
        // type 3. Any other key type leaves the field out of the frame.
        if (KeyType == 0 || KeyType == 2) {
            datalen += setParam(cmd_param, string2HexString(AccountFormat), 0x10);
        } else if (KeyType == 1) {
            datalen += setParam(cmd_param, string2HexString(AccountFormat), 0x08);
        } else if (KeyType == 3) {
            datalen += setParam(cmd_param, string2HexString(AccountFormat), 0x06);
        }
        // The account number takes exactly its own length, one byte per character. For a 16-digit
        // number with key type 0, the data totals 6 + 18 + 18 + 6 + 6 = 54, and the frame length
        // is 56 (0038).
        datalen = datalen + setParam(cmd_param, string2HexString(AccountNo), AccountNo.length());
        datalen = datalen + setIntParam(cmd_param, KeyType);
        datalen = datalen + setIntParam(cmd_param, MKeyIdx);

        param.append(decimalToHex2Bytes(datalen + 2));
        param.append(CLA_PED);
        param.append(INS_PED_GETPINBLOCKCUSTOM);
        param.append(cmd_param);

        String GetPinBlockCustom = param.toString();
        GetPinBlockCustom = GetPinBlockCustom + calculateLRC(GetPinBlockCustom);
        rq = dataExchange(GetPinBlockCustom, CMD_MODULE_TYPE, INS_PED_GETPINBLOCKCUSTOM, CLA_PED);
        // Both branches return the value of rq.
        if (rq != 0) {
            return rq;
        } else {
            return 0;
        }
    }

    /**
     * Turns each pair of hex digits into one character with code 0-255; for example, "3132"
     * becomes "12". An odd-length input throws on its last pair.
     */
    private String HexStringToAscii(String HexVal) {
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < HexVal.length(); i += 2) {
            int decimal = Integer.parseInt(HexVal.substring(i, i + 2), 16);
            sb.append((char) decimal);

        }
        return sb.toString();
    }

///////////////////MagCard///////////////////////

    public int pinpadMagOpen() {
        StringBuilder param = new StringBuilder();
        int rq;
        param.append(CMD_MODULE_TYPE);
        param.append("0002");
        param.append(CLA_MSR);
        param.append(INS_MSR_OPEN);


        String OpenMag = param.toString();
        OpenMag = OpenMag + calculateLRC(OpenMag);

        rq = dataExchange(OpenMag, CMD_MODULE_TYPE, INS_MSR_OPEN, CLA_MSR);
        return rq;
    }


///////////////////ReadSerial///////////////////////

    public String pinpad_ReadSN(StringBuilder recvBuffer) {
        StringBuilder param = new StringBuilder();
        String serialnumber = "";
        int sn;

        param.append(CMD_PP_READSN);
        param.append("00");

        String ReadSN = param.toString();
        ReadSN = ReadSN + calculateLRC(ReadSN);

        sn = dataExchange(ReadSN, CMD_PP_READSN, null, null);
        if (this.recvBuffer == null || this.recvBuffer.length() < 6) return "2";
        recvBuffer.append(this.recvBuffer.substring(4, this.recvBuffer.length() - 2));
        if (Integer.parseInt(this.recvBuffer.substring(0, 2), 16) < 128) {
            return "1";
        } else if (this.recvBuffer.length() < 3) return "2";
        if (this.recvBuffer.substring(0, 2).equalsIgnoreCase(CMD_PP_READSN)) {
            // The reply's last byte must equal the XOR of all bytes before it, the same rule
            // calculateLRC applies to outgoing frames.
            if (this.recvBuffer.substring(this.recvBuffer.length() - 2).equalsIgnoreCase(calculateLRC(this.recvBuffer.substring(0, this.recvBuffer.length() - 2)))) {
                serialnumber = HexStringToAscii(this.recvBuffer.substring(4, this.recvBuffer.length() - 2));
            } else return "4";
        } else return "3";
        return serialnumber;
    }

///////////////////ReadVersion///////////////////////

    public String pinpad_ReadVersionInfo(StringBuilder recvBuffer) {
        StringBuilder param = new StringBuilder();
        String versioninfo = null;
        int ver;
        param.append(CMD_PP_READVERINFO);
        param.append("00");

        String ReadVersion = param.toString();
        ReadVersion = ReadVersion + calculateLRC(ReadVersion);

        ver = dataExchange(ReadVersion, CMD_PP_READVERINFO, null, null);
        if (this.recvBuffer != null && this.recvBuffer.length() >= 6) {
            recvBuffer.append(this.recvBuffer.substring(4, this.recvBuffer.length() - 2));
            if (Integer.parseInt(this.recvBuffer.substring(0, 2), 16) < 128) {
                return "1";
            } else if (this.recvBuffer.length() < 3) return "2";
            if (this.recvBuffer.substring(0, 2).equalsIgnoreCase(CMD_PP_READVERINFO)) {
                if (this.recvBuffer.substring(this.recvBuffer.length() - 2).equalsIgnoreCase(calculateLRC(this.recvBuffer.substring(0, this.recvBuffer.length() - 2)))) {
                    versioninfo = HexStringToAscii(this.recvBuffer.substring(4, this.recvBuffer.length() - 2));
                } else return "4";
            } else return "3";
        } else {
            return null;
        }
        return versioninfo;
    }
    /////////ClessPinPad
    public int pedSetEventCheck(int EvntChckDis) {
        int rq = 0;
        StringBuilder param = new StringBuilder();
        String str = "";
        param.append(CMD_MODULE_TYPE);
        param.append("0003");
        param.append(CLA_PED);
        param.append(INS_PED_SetEventChck);
        str = Integer.toHexString(EvntChckDis);
        param.append(str.length() % 2 != 0 ? "0" + str : str);

        String SetEventCheck = param.toString();
        SetEventCheck = SetEventCheck + calculateLRC(SetEventCheck);
        rq = dataExchange(SetEventCheck, CMD_MODULE_TYPE, INS_PED_SetEventChck, CLA_PED);
        return rq;
    }

    ///////////Asterisk
    public int PedSetAsteriskLayout(int nFirstLineOffset, int nlineInv, int nPinLen, int nMatrixColor, int nTruncFirst) {
        StringBuilder param = new StringBuilder();
        param.append(CMD_MODULE_TYPE);
        param.append("001D");
        param.append(CLA_PED);
        param.append(INS_PED_SETASTERISKLAYOUT);
        param.append("000400000010");
        param.append("000400000010");
        param.append("000400000020");
        param.append("0004ffffffff");
        param.append("000100");


        String SetAsteriskLayout = param.toString();
        SetAsteriskLayout = SetAsteriskLayout + calculateLRC(SetAsteriskLayout);
        int rq = dataExchange(SetAsteriskLayout, CMD_MODULE_TYPE, INS_PED_SETASTERISKLAYOUT, CLA_PED);
        return rq;
    }

    /////// Swipe
    public int PP_FrmTxtShowSwipe() {
        String str = "";
        int rq = 0;
        PPScrCls();
        try {
            str = "\u06a9\u0627\u0631\u062a \u0631\u0627 \u0628\u06a9\u0634\u064a\u062f";
            str = Hex.encodeHexString(str.getBytes("Windows-1256"));
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
            str = "";
        }
        rq = PPScrWrDataFarsi(0, 0, str, str.length());

        return rq;
    }

    /**
     * Sends FF 0002 06 03 with the default 500 ms deadline.
     */
    public int PedMagReset() {
        StringBuilder param = new StringBuilder();
        int rq;
        param.append(CMD_MODULE_TYPE);
        param.append("0002");
        param.append(CLA_MSR);
        param.append(INS_MSR_RESET);


        String Reset = param.toString();
        Reset = Reset + calculateLRC(Reset);

        rq = dataExchange(Reset, CMD_MODULE_TYPE, INS_MSR_RESET, CLA_MSR);
        return rq;
    }

    /**
     * The timeout is in seconds and sent as milliseconds; for example, 20 becomes 00004E20.
     * dataExchange waits a fixed 21 s, parses track 2 into pinpad_track2, and reports a cancel or
     * timeout on the pad through the flags.
     */
    public int PedMagSwipe(int timeout) {
        StringBuilder sb = new StringBuilder();
        sb.append(CMD_MODULE_TYPE);
        StringBuilder param = new StringBuilder();
        int datalen = 0;
        datalen = datalen + setIntParam(param, timeout * 1000);
        sb.append(decimalToHex2Bytes((datalen + 2)));
        sb.append(CLA_MSR);
        sb.append(INS_MSR_SWIPED);
        sb.append(param);
        String cmd_buffer = sb.toString();
        cmd_buffer = cmd_buffer + calculateLRC(cmd_buffer);
        int rq = dataExchange(cmd_buffer, CMD_MODULE_TYPE, INS_MSR_SWIPED, CLA_MSR);
        return rq;

    }


    public int GetOK_CancelFromPinPad(int timeout) {
        return PedGetOkCancel(timeout);
    }

    /**
     * Because the data is one integer parameter, the frame always starts FF0008022A, the prefix
     * dataExchange gives a 10 s deadline. It returns the pad's answer byte, -4 if POS enter was
     * set, -3 for POS cancel, or -2 on timeout.
     */
    private int PedGetOkCancel(int timeout) {
        StringBuilder sb = new StringBuilder();
        sb.append(CMD_MODULE_TYPE);
        StringBuilder param = new StringBuilder();
        int datalen = 0;
        datalen = datalen + setIntParam(param, timeout * 1000);
        sb.append(decimalToHex2Bytes((datalen + 2)));
        sb.append(CLA_PED);
        sb.append(INS_PED_GETOkCancel);
        sb.append(param);
        String cmd_buffer = sb.toString();
        cmd_buffer = cmd_buffer + calculateLRC(cmd_buffer);
        int rq = dataExchange(cmd_buffer, CMD_MODULE_TYPE, INS_PED_GETOkCancel, CLA_PED);
        return rq;

    }


    /**
     * Each character's code is written in hex without padding. For example, 'A' gives "41", but
     * '\n' gives the single digit "a", and characters above 0xFF give three or four digits.
     */
    private String string2HexString(String strPart) {
        StringBuilder hexString = new StringBuilder();
        char[] chars = strPart.toCharArray();
        for (int i = 0; i < chars.length; i++) {
            hexString.append(Integer.toHexString(chars[i]));
        }
        return hexString.toString();
    }

    /**
     * Compares character codes in order, then lengths. For example, "1.05" against "1.05a" returns
     * -1, and "1.1" against "1.05" returns '1' - '0' = 1.
     */
    private int stringCompare(String str1, String str2) {
        int l1 = str1.length();
        int l2 = str2.length();
        int lmin = Math.min(l1, l2);
        for (int i = 0; i < lmin; i++) {
            int str1_ch = (int) str1.charAt(i);
            int str2_ch = (int) str2.charAt(i);
            if (str1_ch != str2_ch) {
                return str1_ch - str2_ch;
            }
        }
        if (l1 != l2) {
            return l1 - l2;
        } else {
            return 0;
        }
    }

    /**
     * Persists the status name under the same name for both the preferences file and the key,
     * using apply, which writes in the background. It then updates the in-memory status, which the
     * Active checks elsewhere read.
     */
    private void setPinpadActivationStatus(IBussines.PinpadStatus status){
        SharedPreferences pref = MyApplication.getInstance().context.getSharedPreferences("pinpadStatusMerchant", Context.MODE_PRIVATE); // 0 - for private mode
        SharedPreferences.Editor editor = pref.edit();
        editor.putString("pinpadStatusMerchant", status.toString());
        editor.apply();
        MyApplication.getInstance().pinpadStatusMerchant = status;
    }

    /**
     * Busy-waits without sleeping until the flag is free. The test and set happen together under
     * the PinPad.class monitor, so only one thread can claim the port. Release is a plain write of
     * false by the holder.
     */
    private static void acquirePort() {
        while (true) {
            synchronized (PinPad.class) {
                if (!isPortInUse) {
                    isPortInUse = true;
                    return;
                }
            }
        }
    }
}
