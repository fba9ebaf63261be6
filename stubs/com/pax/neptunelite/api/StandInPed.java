// Stand-in for the PAX terminal SDK: IPed, the internal PIN entry device. Keys are kept by type and
// slot for the life of the process (as a device keeps them); TMK slot 0 is the device key, from
// stub.ped.tmk. writeKey stores 3DES-ECB-decrypt(value) under the source key; the cardholder's PIN
// is stub.pin (no stub.pin: the entry times out).
package com.pax.neptunelite.api;

import com.pax.dal.IPed;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedMacMode;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.exceptions.PedDevException;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class StandInPed implements IPed {
    static final String DEFAULT_DEVICE_KEY = "0123456789ABCDEFFEDCBA98765432100123456789ABCDEF";
    private static final Map<String, byte[]> KEYS = new HashMap<>();
    private IPedInputPinListener listener;
    private boolean keyboardRandom;

    private static synchronized byte[] key(EPedKeyType type, byte index) throws PedDevException {
        if (type == EPedKeyType.TMK && index == 0) {
            return TripleDes.hex(System.getProperty("stub.ped.tmk", DEFAULT_DEVICE_KEY));
        }
        byte[] key = KEYS.get(type + "/" + index);
        if (key == null) {
            throw new PedDevException("no " + type + " in slot " + index);
        }
        return key;
    }

    @Override
    public void writeKey(EPedKeyType srcKeyType, byte srcKeyIndex, EPedKeyType destKeyType, byte destKeyIndex,
                         byte[] destKeyValue, ECheckMode checkMode, byte[] checkBuf) throws PedDevException {
        if (destKeyValue == null || (destKeyValue.length != 16 && destKeyValue.length != 24)) {
            throw new PedDevException("key value must be 16 or 24 bytes");
        }
        byte[] clear = des(key(srcKeyType, srcKeyIndex), destKeyValue, false);
        synchronized (StandInPed.class) {
            KEYS.put(destKeyType + "/" + destKeyIndex, clear);
        }
    }

    @Override
    public byte[] calcDes(byte keyIndex, byte[] dataIn, EPedDesMode mode) throws PedDevException {
        return des(key(EPedKeyType.TDK, keyIndex), dataIn, mode == EPedDesMode.ENCRYPT);
    }

    @Override
    public byte[] getMac(byte keyIndex, byte[] dataIn, EPedMacMode mode) throws PedDevException {
        byte[] key = key(EPedKeyType.TAK, keyIndex);
        try {
            return TripleDes.mac(key, dataIn);
        } catch (Exception e) {
            throw new PedDevException("MAC failed: " + e);
        }
    }

    @Override
    public byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] dataIn, EPinBlockMode mode, int timeoutMs) throws PedDevException {
        byte[] key = key(EPedKeyType.TPK, keyIndex);
        String pin = System.getProperty("stub.pin");
        if (pin == null) {
            throw new PedDevException("PIN entry timed out");
        }
        IPedInputPinListener keys = listener;
        if (keys != null) {
            for (int i = 0; i < pin.length(); i++) {
                keys.onKeyEvent(EKeyCode.valueOf("KEY_" + pin.charAt(i)));
            }
            keys.onKeyEvent(EKeyCode.KEY_ENTER);
        }
        // dataIn carries the 12 PAN digits (rightmost, without the check digit) as ASCII in its last 12 bytes.
        String pan12 = new String(dataIn, dataIn.length - 12, 12, StandardCharsets.US_ASCII);
        return des(key, TripleDes.isoFormat0(pin, pan12), true);
    }

    @Override
    public void setKeyboardRandom(boolean random) {
        keyboardRandom = random;
        android.util.Log.i("PaxStandIn", "PIN keyboard " + (random ? "random" : "normal"));
    }

    @Override
    public void setIntervalTime(int firstTime, int secondTime) {
    }

    @Override
    public void setInputPinListener(IPedInputPinListener listener) {
        this.listener = listener;
    }

    private static byte[] des(byte[] key, byte[] data, boolean encrypt) throws PedDevException {
        if (data == null || data.length == 0 || data.length % 8 != 0) {
            throw new PedDevException("data must be a multiple of 8 bytes");
        }
        try {
            return TripleDes.ecb(encrypt, key, data);
        } catch (Exception e) {
            throw new PedDevException("3DES failed: " + e);
        }
    }
}
