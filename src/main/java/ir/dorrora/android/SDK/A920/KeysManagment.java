/*
 * Exposes terminal key loading as a lazily created singleton that forwards its work to the
 * WriteKey singleton. The master key is installed through setMasterkey. The MAC, PIN and data key
 * setters then DES-decrypt their input under the decrypted master key bytes held by WriteKey
 * before handing the result back to WriteKey. Those three setters log any exception and return
 * false instead of throwing.
 */
package ir.dorrora.android.SDK.A920;

import ir.dorrora.android.Framework.Convertor.ConvertImpl;
import ir.dorrora.android.Framework.Logging.CustomLogger;
import ir.dorrora.android.Framework.cryption.CryptographDES;
import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.A920.keys.WriteKey;

public class KeysManagment implements IBussines.IKeysManagment {

    //region singleton
    private static KeysManagment _instanse = null;

    /**
     * Creates the instance on the first call and returns that same object on every later call.
     */
    public static KeysManagment getInstanse() {
        if (_instanse == null) {
            _instanse = new KeysManagment();
        }
        return _instanse;
    }

    private KeysManagment() {

    }
    //endregion

    @Override
    public boolean setMasterkey() {
        // Both the result and the stored key state come from WriteKey.
        return WriteKey.getInstance().SetMasterKey();
    }

    @Override
    public byte[] getByte_TMK() {
        return WriteKey.getInstance().byte_TMK;
    }

    @Override
    public byte[] getByte_TMK_decrypte() {
        return WriteKey.getInstance().byte_TMK_decrypte;
    }

    @Override
    public boolean setKey(IBussines.SwitchType switchType) {
        // Any value other than Sep1, including null, selects the Sep2 key, and the method returns
        // true in every case.
        if (switchType == IBussines.SwitchType.Sep1)
            WriteKey.getInstance().setSep1Key();
        else
            WriteKey.getInstance().setSep2Key();
        return true;
    }

    @Override
    public boolean setMackey(String byteIn) {
        // The master key bytes are turned into a string with bcdToStr and used as the DES key. Any
        // exception from conversion, decryption or WriteKey.SetMacKey is logged under the tag
        // setMac and gives false.
        CryptographDES desDecrypt = new CryptographDES();
        try {
            String decrypted = desDecrypt.Decrypt(byteIn,
                    ConvertImpl.getInstance().bcdToStr(WriteKey.getInstance().byte_TMK_decrypte));
            return WriteKey.getInstance().SetMacKey(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "setMac", e);
            return false;
        }
    }

    @Override
    public boolean setPinkey(String byteIn) {
        // Same flow as setMackey, but the plaintext goes to SetPinblockKey and failures are logged
        // under setPin.
        CryptographDES desDecrypt = new CryptographDES();
        try {
            String decrypted = desDecrypt.Decrypt(byteIn,
                    ConvertImpl.getInstance().bcdToStr(WriteKey.getInstance().byte_TMK_decrypte));
            return WriteKey.getInstance().SetPinblockKey(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "setPin", e);
            return false;
        }
    }

    @Override
    public boolean setDatakey(String byteIn) {
        // Same flow as setMackey, but the plaintext goes to SetDataKey and failures are logged
        // under setData.
        CryptographDES desDecrypt = new CryptographDES();
        try {
            String decrypted = desDecrypt.Decrypt(byteIn,
                    ConvertImpl.getInstance().bcdToStr(WriteKey.getInstance().byte_TMK_decrypte));
            return WriteKey.getInstance().SetDataKey(decrypted);
        } catch (Exception e) {
            e.printStackTrace();
            CustomLogger.get_Instance().Error(getClass().getSimpleName(), "setData", e);
            return false;
        }
    }

    @Override
    public boolean setMackeyMaster(String byteIn) {
        // Returns false in every case and changes no key.
        return false;
    }

}
