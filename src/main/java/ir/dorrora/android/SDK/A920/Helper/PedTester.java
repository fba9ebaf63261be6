package ir.dorrora.android.SDK.A920.Helper;

import com.pax.dal.IPed;
import com.pax.dal.entity.ECheckMode;
import com.pax.dal.entity.EPedKeyType;
import com.pax.dal.entity.EPedMacMode;
import com.pax.dal.entity.EPedType;

/**
 * Caches one PED per type, like ExternalCOMScanner. The MAC key is TAK slot 2; the key exchange
 * (0700) is MACed under the master key held in TAK slot 3.
 */
public class PedTester {
    private static PedTester pedTester;
    private static EPedType pedType;
    private IPed ped;

    private PedTester(EPedType pedType) {
        PedTester.pedType = pedType;
        ped = getObject.getIDals().getPed(pedType);
    }

    public static PedTester getInstance(EPedType pedType) {
        if (pedTester == null || pedType != PedTester.pedType) {
            pedTester = new PedTester(pedType);
        }
        return pedTester;
    }

    /**
     * Returns false, after printing the error, when the PED refuses the key.
     */
    public boolean writeKey(EPedKeyType srcKeyType, byte srcKeyIndex, EPedKeyType destKeyType, byte destKeyIndex,
                            byte[] destKeyValue, ECheckMode checkMode, byte[] checkBuf) {
        try {
            ped.writeKey(srcKeyType, srcKeyIndex, destKeyType, destKeyIndex, destKeyValue, checkMode, checkBuf);
            return true;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    public byte[] getMac(byte[] data) {
        return getMac((byte) 2, data);
    }

    public byte[] getMacByMasterKey(byte[] data) {
        return getMac((byte) 3, data);
    }

    /**
     * Returns null, after printing the error, when the PED cannot compute the MAC.
     */
    private byte[] getMac(byte keyIndex, byte[] data) {
        try {
            return ped.getMac(keyIndex, data, EPedMacMode.MODE_00);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }
}
