package ir.dorrora.android.SDK.NewLand.keys;

import android.util.Log;

import com.newland.mtype.module.common.pin.K21Pininput;
import com.newland.mtype.module.common.pin.WorkingKey;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.cryption.CryptographDES;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.NewLand.Helper.N900Device;
import ir.dorrora.android.smartpos.MyApplication;

/**
 * Writes terminal keys into the Newland PIN pad. Main key 0 is the device's own key: the master
 * key goes to main key 1, and the working keys (PIN 2, MAC 3, the 0700 MAC 6) are written under
 * main key 0. As with the A920 writer, the key pair is picked when the singleton is first built.
 */
public class WriteKey {
    private static WriteKey _instance;
    private static final int DEVICE_KEY_INDEX = 0;
    private static final int MASTER_KEY_INDEX = 1;
    private static final int PIN_KEY_INDEX = 2;
    private static final int MAC_KEY_INDEX = 3;
    private static final int MAC_KEY_MASTER_INDEX = 6;
    public byte[] byte_TMK;
    public byte[] byte_TMK_decrypte;
    /**
     * Hex of byte_TMK, the master key as written under the device key.
     */
    public String MasterKey;
    /**
     * The 0700 MAC key as written under the device key: the master key itself.
     */
    public String MacDefaultForGetMaster;

    private WriteKey() {
    }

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
        setKeys("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", "3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80");
    }

    public void setSep1Key() {
        if (MyApplication.getInstance().isTestVersion) {
            setTestKey();
            return;
        }
        setKeys("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", "3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80");
    }

    public void setSep2Key() {
        setKeys("B5158FA8B88C7914B175E781A8F63696583B10F7FB64A9E9", "3B8F1A6C2D4E5F7091A2B3C4D5E6F708192A3B4C5D6E7F80");
    }

    private void setKeys(String tmk, String tmkDecrypte) {
        byte_TMK = ConvertImpl.getInstance().strToBcd(tmk, ConvertImpl.EPaddingPosition.PADDING_LEFT);
        byte_TMK_decrypte = ConvertImpl.getInstance().strToBcd(tmkDecrypte, ConvertImpl.EPaddingPosition.PADDING_LEFT);
        MasterKey = tmk;
        MacDefaultForGetMaster = tmk;
    }

    public boolean WriteMasterKey() {
        try {
            getPinInput().loadMainKey(DEVICE_KEY_INDEX, MASTER_KEY_INDEX, byte_TMK);
            return true;
        } catch (Exception e) {
            Log.e("keyError", "WriteMasterKey: " + e.getMessage());
            return false;
        }
    }

    /**
     * data comes from the switch encrypted under the clear TMK; what that decrypts to is the key
     * under the device key.
     */
    public boolean WriteMacKey(String data) {
        return writeSwitchKey(data, MAC_KEY_INDEX);
    }

    public boolean WritePinKey(String data) {
        return writeSwitchKey(data, PIN_KEY_INDEX);
    }

    /**
     * data is already under the device key (MacDefaultForGetMaster).
     */
    public boolean WriteMacKeyMaster(String data) {
        try {
            getPinInput().loadWorkingKey(DEVICE_KEY_INDEX, new WorkingKey(MAC_KEY_MASTER_INDEX),
                    ConvertImpl.getInstance().strToBcd(data, ConvertImpl.EPaddingPosition.PADDING_LEFT));
            return true;
        } catch (Exception e) {
            Log.e("keyError", "WriteMacKeyMaster: " + e.getMessage());
            return false;
        }
    }

    private boolean writeSwitchKey(String data, int index) {
        try {
            String decrypted = new CryptographDES().Decrypt(data, ConvertImpl.getInstance().bcdToStr(byte_TMK_decrypte));
            getPinInput().loadWorkingKey(DEVICE_KEY_INDEX, new WorkingKey(index),
                    ConvertImpl.getInstance().strToBcd(decrypted, ConvertImpl.EPaddingPosition.PADDING_LEFT));
            return true;
        } catch (Exception e) {
            Log.e("keyError", "WriteKey " + index + ": " + e.getMessage());
            return false;
        }
    }

    private K21Pininput getPinInput() {
        return N900Device.getInstance(MyApplication.getInstance().context).getK21Pininput();
    }
}
