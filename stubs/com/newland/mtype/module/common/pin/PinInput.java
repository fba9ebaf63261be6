// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.pin.PinInput): loads keys
// into the PIN pad's key memory (PedKeyMemory) and computes MACs under its working keys.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.Module;

public class PinInput implements Module {

    /** Main key mainKeyIndex becomes keyData 3DES-ECB-decrypted under main key kekIndex (0: the device key). */
    public void loadMainKey(int kekIndex, int mainKeyIndex, byte[] keyData) {
        PedKeyMemory.setMainKey(mainKeyIndex, PedKeyMemory.tdesEcb(false, PedKeyMemory.getMainKey(kekIndex), keyData));
    }

    /** The working key becomes keyData 3DES-ECB-decrypted under main key mainKeyIndex (0: the device key). */
    public void loadWorkingKey(int mainKeyIndex, WorkingKey workingKey, byte[] keyData) {
        PedKeyMemory.setWorkingKey(workingKey.getIndex(), PedKeyMemory.tdesEcb(false, PedKeyMemory.getMainKey(mainKeyIndex), keyData));
    }

    /**
     * MAC_CBC: 3DES-CBC with a zero IV under the working key over the data zero-padded to whole
     * 8-byte blocks; the MAC is the last block. Throws when the working key is not loaded.
     */
    public MacResult calcMac(MacAlgorithm algorithm, KeyManageType keyManageType, WorkingKey workingKey, byte[] data) {
        byte[] padded = new byte[(data.length + 7) / 8 * 8];
        System.arraycopy(data, 0, padded, 0, data.length);
        byte[] cipher = PedKeyMemory.tdesCbc(true, PedKeyMemory.getWorkingKey(workingKey.getIndex()), padded);
        byte[] mac = new byte[8];
        System.arraycopy(cipher, cipher.length - 8, mac, 0, 8);
        return new MacResult(mac);
    }
}
