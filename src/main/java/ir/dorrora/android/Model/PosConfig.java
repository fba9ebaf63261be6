/*
 * Holds a terminal's connection settings: terminal id, switch type, and IP and port strings for
 * the switch, device and configuration endpoints. Getters return the trimmed text the setters
 * stored. When MyApplication reports a test version, the config and switch IP and port getters
 * return fixed values instead. That flag is checked on every call, so stored values for those four
 * are kept but ignored while it holds.
 */
package ir.dorrora.android.Model;

import ir.dorrora.android.smartpos.MyApplication;

public class PosConfig {

    /**
     * switchType has no default, so getSwitchType returns null until it is set.
     */
    private Integer switchType;
    /**
     * These strings start as "", but the setters accept null, and a getter that calls trim on a
     * stored null throws NullPointerException.
     */
    private String terminalId = "";
    private String ipSwitch = "";
    private String portSwitch = "";
    private String ipDevice = "";
    private String portDevice = "";
    private String ipConfig = "";
    private String portConfig = "";


    public String getIpConfig() {
        // The test check comes first, so in a test build this getter never reads ipConfig.
        if (MyApplication.getInstance().isTestVersion) return "172.31.51.70";
        return ipConfig.trim();
    }

    public void setIpConfig(String ipConfig) {
        this.ipConfig = ipConfig;
    }

    public String getPortConfig() {
        if (MyApplication.getInstance().isTestVersion) return "2001";
        return portConfig.trim();
    }

    public void setPortConfig(String portConfig) {
        this.portConfig = portConfig;
    }

    public String getTerminalId() {
        return terminalId.trim();
    }

    public void setTerminalId(String terminalId) {
        this.terminalId = terminalId;
    }

    public String getIpSwitch() {
        if (MyApplication.getInstance().isTestVersion) return "172.31.51.70";
        return ipSwitch.trim();
    }

    public void setIpSwitch(String ipSwitch) {
        this.ipSwitch = ipSwitch;
    }

    public String getPortSwitch() {
        if (MyApplication.getInstance().isTestVersion) return "2001";
        return portSwitch.trim();
    }

    public void setPortSwitch(String portSwitch) {
        this.portSwitch = portSwitch;
    }

    public String getIpDevice() {
        return ipDevice.trim();
    }

    public void setIpDevice(String ipDevice) {
        this.ipDevice = ipDevice;
    }

    public String getPortDevice() {
        return portDevice.trim();
    }

    public void setPortDevice(String portDevice) {
        this.portDevice = portDevice;
    }

    public Integer getSwitchType() {
        return switchType;
    }

    public void setSwitchType(Integer switchType) {
        this.switchType = switchType;
    }
}
