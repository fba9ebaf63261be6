/*
 * Singleton that maps key-management calls onto the WriteKey singleton of the keys package,
 * passing back the booleans from its write methods.
 */
package ir.dorrora.android.SDK.NewLand;

import com.newland.mtype.util.ISOUtils;

import ir.dorrora.android.Interface.IBussines;
import ir.dorrora.android.SDK.NewLand.keys.WriteKey;

public class KeysManagment implements IBussines.IKeysManagment {
    private static KeysManagment _instanse;

    public static KeysManagment getInstanse() {
        if (_instanse == null)
            _instanse = new KeysManagment();
        return _instanse;
    }

    private KeysManagment() {
    }
@Override
    public boolean setMasterkey() {
        return  WriteKey.getInstance().WriteMasterKey();
    }

    @Override
    public byte[] getByte_TMK() {
        try {
            // MasterKey is hex-decoded; on failure the exception is printed and an empty array is
            // returned.
            return ISOUtils.hex2byte(WriteKey.getInstance().MasterKey);
        } catch (Exception exception) {
exception.printStackTrace();        }
        return new byte[0];
    }

    @Override
    public byte[] getByte_TMK_decrypte() {
        // Returns an empty array, and setDatakey returns true without writing anything.
        return new byte[0];
    }

    @Override
    public boolean setDatakey(String data) {
        return true;
    }

    @Override
    public boolean setKey(IBussines.SwitchType switchType) {
        // Sep1 loads the Sep1 key set and any other switch type the Sep2 set; it always reports
        // true.
        if(switchType== IBussines.SwitchType.Sep1)
            WriteKey.getInstance().setSep1Key();
        else WriteKey.getInstance().setSep2Key();
        return true;
    }

    @Override
    public boolean setMackey(String data) {
        return WriteKey.getInstance().WriteMacKey(data);
    }

    @Override
    public boolean setMackeyMaster(String data) {
        return WriteKey.getInstance().WriteMacKeyMaster(data);
    }

    @Override
    public boolean setPinkey(String data) {
        return WriteKey.getInstance().WritePinKey(data);
    }
}
