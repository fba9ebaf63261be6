// Stand-in for the Newland terminal SDK (com.newland.mtype.module.common.emv.EmvTransInfo): the
// state of an EMV transaction, only what the app's (unused) EMV listener reads.
package com.newland.mtype.module.common.emv;

import com.newland.mtype.ModuleType;

import java.util.Map;

/**
 * No code in this stub sets these fields, so every getter gives null, 0 or no map, whereas the SDK
 * fills them during the EMV process.
 */
public class EmvTransInfo {
    private Map<Integer, AIDSelect> aidSelectMap;
    private String cardNo;
    private int emvrsltCode;
    private int errorcode;
    private int executeRslt;
    private ModuleType openCardType;

    public static class AIDSelect {
        private String name;
        private byte[] aid;

        public String getName() {
            return name;
        }

        public byte[] getAid() {
            return aid;
        }
    }

    public Map<Integer, AIDSelect> getAidSelectMap() {
        return aidSelectMap;
    }

    public String getCardNo() {
        return cardNo;
    }

    public int getEmvrsltCode() {
        return emvrsltCode;
    }

    public int getErrorcode() {
        return errorcode;
    }

    public int getExecuteRslt() {
        return executeRslt;
    }

    public ModuleType getOpenCardType() {
        return openCardType;
    }
}
