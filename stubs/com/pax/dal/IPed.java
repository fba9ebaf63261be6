// Stand-in for the PAX terminal SDK (NeptuneLite DAL): only what the project calls; see com.pax.neptunelite.api for the working parts.
package com.pax.dal;

import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EKeyCode;
import com.pax.dal.entity.EPedDesMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedMacMode;
import com.pax.dal.entity.EPinBlockMode;
import com.pax.dal.exceptions.PedDevException;

/**
 * Interface only: the key-write, DES, MAC and PIN-block calls all pass the key slot as a byte.
 */
public interface IPed {
    void writeKey(EPedKeyType srcKeyType, byte srcKeyIndex, EPedKeyType destKeyType, byte destKeyIndex,
                  byte[] destKeyValue, ECheckMode checkMode, byte[] checkBuf) throws PedDevException;

    byte[] calcDes(byte keyIndex, byte[] dataIn, EPedDesMode mode) throws PedDevException;

    byte[] getMac(byte keyIndex, byte[] dataIn, EPedMacMode mode) throws PedDevException;

    byte[] getPinBlock(byte keyIndex, String expPinLen, byte[] dataIn, EPinBlockMode mode, int timeoutMs) throws PedDevException;

    void setKeyboardRandom(boolean random) throws PedDevException;

    void setIntervalTime(int firstTime, int secondTime) throws PedDevException;

    void setInputPinListener(IPedInputPinListener listener) throws PedDevException;

    interface IPedInputPinListener {
        void onKeyEvent(EKeyCode keyCode);
    }
}
