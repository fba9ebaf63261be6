package ir.dorrora.android.Model;

/**
 * Serial and versions of the external pin pad, kept as a single row of the PinPadInfo table.
 */
public class PinPadInfo {

    private String serial;
    private String version;
    private String baseVersion;

    public String getSerial() {
        return serial;
    }

    public void setSerial(String serial) {
        this.serial = serial;
    }

    public String getVersion() {
        return version;
    }

    public void setVersion(String version) {
        this.version = version;
    }

    public String getBaseVersion() {
        return baseVersion;
    }

    public void setBaseVersion(String baseVersion) {
        this.baseVersion = baseVersion;
    }
}
