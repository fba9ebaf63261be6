// Stand-in helper for the Newland terminal SDK stand-ins (not part of the SDK's surface): the PIN
// pad's key memory and its 3DES. Main key 0 is the device's own key (stub.ped.tmk); the keys live
// as long as the process, as the real ones outlive a connection.
package com.newland.mtype.module.common.pin;

import com.newland.mtype.util.ISOUtils;

import java.util.HashMap;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public final class PedKeyMemory {
    public static final String DEFAULT_DEVICE_KEY = "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF";
    private static final Map<Integer, byte[]> MAIN_KEYS = new HashMap<>();
    private static final Map<Integer, byte[]> WORKING_KEYS = new HashMap<>();

    private PedKeyMemory() {
    }

    public static synchronized byte[] getMainKey(int index) {
        if (index == 0) {
            return ISOUtils.hex2byte(System.getProperty("stub.ped.tmk", DEFAULT_DEVICE_KEY));
        }
        byte[] key = MAIN_KEYS.get(index);
        if (key == null) {
            throw new IllegalStateException("main key " + index + " not loaded");
        }
        return key;
    }

    public static synchronized void setMainKey(int index, byte[] key) {
        MAIN_KEYS.put(index, key);
    }

    public static synchronized byte[] getWorkingKey(int index) {
        byte[] key = WORKING_KEYS.get(index);
        if (key == null) {
            throw new IllegalStateException("working key " + index + " not loaded");
        }
        return key;
    }

    public static synchronized void setWorkingKey(int index, byte[] key) {
        WORKING_KEYS.put(index, key);
    }

    /** 3DES-ECB without padding; a 16-byte key is used as K1K2K1, 8 bytes as single DES. */
    public static byte[] tdesEcb(boolean encrypt, byte[] key, byte[] data) {
        return tdes("DESede/ECB/NoPadding", encrypt, key, data);
    }

    /** 3DES-CBC with a zero IV, without padding. */
    public static byte[] tdesCbc(boolean encrypt, byte[] key, byte[] data) {
        return tdes("DESede/CBC/NoPadding", encrypt, key, data);
    }

    private static byte[] tdes(String transformation, boolean encrypt, byte[] key, byte[] data) {
        byte[] k = new byte[24];
        for (int i = 0; i < 24; i++) {
            k[i] = key[i % key.length];
        }
        try {
            Cipher cipher = Cipher.getInstance(transformation);
            int mode = encrypt ? Cipher.ENCRYPT_MODE : Cipher.DECRYPT_MODE;
            if (transformation.contains("CBC")) {
                cipher.init(mode, new SecretKeySpec(k, "DESede"), new IvParameterSpec(new byte[8]));
            } else {
                cipher.init(mode, new SecretKeySpec(k, "DESede"));
            }
            return cipher.doFinal(data);
        } catch (Exception e) {
            throw new IllegalStateException("3DES failed: " + e.getMessage(), e);
        }
    }
}
