package ir.dorrora.android.Model;

import ir.dorrora.android.SDK.DeviceType;

/**
 * Brand, model name and serial of the terminal the app runs on, filled by the SDK's Terminal.
 */
public class TerminalInfo {

    private DeviceType DeviceBrand;
    private String DeviceName;
    private String DeviceSerial;
    private boolean HasKeyword;

    public DeviceType getDeviceBrand() {
        return DeviceBrand;
    }

    public void setDeviceBrand(DeviceType deviceBrand) {
        DeviceBrand = deviceBrand;
    }

    public String getDeviceName() {
        return DeviceName;
    }

    public void setDeviceName(String deviceName) {
        DeviceName = deviceName;
    }

    public String getDeviceSerial() {
        return DeviceSerial;
    }

    public void setDeviceSerial(String deviceSerial) {
        DeviceSerial = deviceSerial;
    }

    /**
     * True on a model with a hardware keypad (A80), which takes amounts without the on-screen
     * keyboard.
     */
    public boolean HasKeyword() {
        return HasKeyword;
    }

    public void setHasKeyword(boolean hasKeyword) {
        HasKeyword = hasKeyword;
    }
}
