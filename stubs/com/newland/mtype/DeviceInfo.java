// Stand-in for the Newland terminal SDK (com.newland.mtype.DeviceInfo): serial number and model,
// taken from the stub.serial and stub.model settings.
package com.newland.mtype;

public class DeviceInfo {

    public String getSN() {
        return System.getProperty("stub.serial", "00000000001");
    }

    public String getModel() {
        return System.getProperty("stub.model", "N850");
    }
}
