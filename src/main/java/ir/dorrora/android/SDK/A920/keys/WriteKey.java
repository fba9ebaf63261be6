/*
 * Holds one process-wide set of terminal key bytes and writes PIN, MAC, data and master keys into
 * the internal PED. getInstance builds the single instance on first use and picks the TMK set from
 * MyApplication: the test set when isTestVersion is true, otherwise the Sep1 or Sep2 set by
 * switchType. Each Set*Key method then calls PedTester.writeKey with TMK slot 0 as the source key
 * and a fixed destination type and slot, and returns whether that write reported success.
 */
package ir.dorrora.android.SDK.A920.keys;

import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedType;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.A920.Helper.PedTester;
import ir.dorrora.android.smartpos.MyApplication;

public class WriteKey {
    private static WriteKey _instance;
    public byte[] byte_TMK;
    public byte[] byte_TMK_decrypte;
    /**
     * Every write in this class goes to the PED of this type, so changing it moves all key slots
     * together.
     */
    EPedType type = EPedType.INTERNAL;
    /**
     * Default key bytes for the no-argument SetPinblockKey and SetDataKey; the String overloads
     * write the caller's key instead.
     */
    private byte[] byte_TPK = ConvertImpl.getInstance().strToBcd("FD7AF640961CDB8B5CCFBE13B358FE6E", ConvertImpl.EPaddingPosition.PADDING_LEFT);
    private byte[] byte_TAK = ConvertImpl.getInstance().strToBcd("BDBE59C77CF56415BAB6EAD19B49AD8C", ConvertImpl.EPaddingPosition.PADDING_LEFT);

    private WriteKey() {
    }

    /**
     * The key set is chosen only once, when the instance is first built; later changes to
     * isTestVersion or switchType have no effect unless setSep1Key or setSep2Key is called again.
     */
    public static WriteKey getInstance() {
        if (_instance == null) {
            _instance = new WriteKey();
            if (MyApplication.getInstance().isTestVersion)
                _instance.setTestKey();
            else {

                if (MyApplication.getInstance().switchType == IBussines.SwitchType.Sep1)
                    _instance.setSep1Key();
                else
                    _instance.setSep2Key();
            }
        }
        return _instance;
    }

    private void setTestKey() {
        _instance.byte_TMK = ConvertImpl.getInstance().strToBcd("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", ConvertImpl.EPaddingPosition.PADDING_LEFT);
        _instance.byte_TMK_decrypte = ConvertImpl.getInstance().strToBcd("3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80", ConvertImpl.EPaddingPosition.PADDING_LEFT);
    }

    /**
     * Re-checks isTestVersion because callers other than getInstance can call this directly; in a
     * test build it loads the test set instead.
     */
    public void setSep1Key() {
        if (MyApplication.getInstance().isTestVersion) {
            setTestKey();
            return;
        }
        _instance.byte_TMK = ConvertImpl.getInstance().strToBcd("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", ConvertImpl.EPaddingPosition.PADDING_LEFT);
        _instance.byte_TMK_decrypte = ConvertImpl.getInstance().strToBcd("3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80", ConvertImpl.EPaddingPosition.PADDING_LEFT);
    }


    public void setSep2Key() {
        _instance.byte_TMK = ConvertImpl.getInstance().strToBcd("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", ConvertImpl.EPaddingPosition.PADDING_LEFT);
        _instance.byte_TMK_decrypte = ConvertImpl.getInstance().strToBcd("3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80", ConvertImpl.EPaddingPosition.PADDING_LEFT);

    }

    /**
     * Writes byte_TPK as a TPK into slot 1 with TMK slot 0 as the source, and no key check value
     * is verified.
     */
    public boolean SetPinblockKey() {
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TPK, (byte) 1, byte_TPK, ECheckMode.KCV_NONE, null);
        return blnResult;

    }

    /**
     * Writes the given hex key twice: first as a TDK into slot 8, whose result is not checked,
     * then as a TPK into slot 1. Only the second write decides the return value, so a failed
     * slot-8 write still returns true if slot 1 succeeds.
     */
    public boolean SetPinblockKey(String byte_TPK) {
        PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 8, ConvertImpl.getInstance().strToBcd(byte_TPK, ConvertImpl.EPaddingPosition.PADDING_LEFT), ECheckMode.KCV_NONE, null);
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TPK, (byte) 1, ConvertImpl.getInstance().strToBcd(byte_TPK, ConvertImpl.EPaddingPosition.PADDING_LEFT), ECheckMode.KCV_NONE, null);
        return blnResult;

    }

    /**
     * Writes the default bytes in byte_TPK as a TDK into slot 4; the String overload writes the
     * caller's key to the same slot.
     */
    public boolean SetDataKey() {
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 4, byte_TPK, ECheckMode.KCV_NONE, null);
        return blnResult;

    }
    public boolean SetDataKey(String byte_TDK) {
       return PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 4, ConvertImpl.getInstance().strToBcd(byte_TDK, ConvertImpl.EPaddingPosition.PADDING_LEFT), ECheckMode.KCV_NONE, null);


    }


    public boolean SetMacKey() {
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TAK, (byte) 2, byte_TAK, ECheckMode.KCV_NONE, null);
        return blnResult;
    }

    public boolean SetMacKey(String byte_TAK) {
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TAK, (byte) 2, ConvertImpl.getInstance().strToBcd(byte_TAK, ConvertImpl.EPaddingPosition.PADDING_LEFT), ECheckMode.KCV_NONE, null);
        return blnResult;
    }


    /**
     * Writes byte_TMK, as loaded by the key-set methods, as a TAK into slot 3 under TMK slot 0.
     */
    public boolean SetMasterKey() {
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TAK, (byte) 3, byte_TMK, ECheckMode.KCV_NONE, null);

        return blnResult;
    }

    public boolean SetPinpadKey() {

        byte[] byte_pinpad1 = ConvertImpl.getInstance().strToBcd("3EB3B72576BBBE834F0B96AAA5A8B548", ConvertImpl.EPaddingPosition.PADDING_LEFT);
        byte[] byte_pinpad2 = ConvertImpl.getInstance().strToBcd("AA2CCCC0903170BADC31D6D005D289E5", ConvertImpl.EPaddingPosition.PADDING_LEFT);
        boolean blnResult = PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 7, byte_pinpad1, ECheckMode.KCV_NONE, null);
        // The non-short-circuit &= runs the slot-6 write even when slot 7 failed, and the result
        // is true only if both writes succeed; for example, true then false gives false.
        blnResult &= PedTester.getInstance(type).writeKey(EPedKeyType.TMK, (byte) 0, EPedKeyType.TDK, (byte) 6, byte_pinpad2, ECheckMode.KCV_NONE, null);
        return blnResult;
    }
}
