// Stand-in for the Newland terminal's system service android.newland.SettingsManager (what
// getSystemService("settingsManagerService") gives): keeps the key switches and system settings.
package android.newland;

import java.util.HashMap;
import java.util.Map;

public class SettingsManager {
    private boolean appSwitchKeyEnabled = true;
    private boolean homeKeyEnabled = true;
    private final Map<String, String> systemSettings = new HashMap<>();

    public void setAppSwitchKeyEnabled(boolean enabled) {
        appSwitchKeyEnabled = enabled;
    }

    public void setHomeKeyEnabled(boolean enabled) {
        homeKeyEnabled = enabled;
    }

    public void setSystemSetting(String name, String value) {
        systemSettings.put(name, value);
    }
}
