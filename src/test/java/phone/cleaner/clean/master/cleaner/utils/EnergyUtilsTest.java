/*
 * Checks the radio toggles against Robolectric's WiFi, telephony and global settings. Each toggle
 * returns a digit only when switching off actually changed something: "3" for WiFi, "4" for mobile
 * data, "2" for airplane mode. It returns "" when the radio was already in the asked state, and
 * also when switching back on. The calls run in order on shared state: first switching off, then
 * repeating the switch-off, then restoring.
 */
package phone.cleaner.clean.master.cleaner.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.net.wifi.WifiManager;
import android.provider.Settings;
import android.telephony.TelephonyManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class EnergyUtilsTest {

    /**
     * A schedule's start records "3" WiFi, "4" data, "2" airplane for what it switched, and
     * nothing for a radio that was already in that state; its end switches them back.
     */
    @Test
    public void fallbackDigitsOnlyForWhatWasSwitched() {
        Application app = RuntimeEnvironment.getApplication();
        WifiManager wifi = (WifiManager) app.getSystemService(Context.WIFI_SERVICE);
        TelephonyManager phone = (TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE);
        // Starting state: WiFi on, data on, airplane mode off.
        wifi.setWifiEnabled(true);
        shadowOf(phone).setDataEnabled(true);
        Settings.Global.putInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0);

        assertEquals("3", EnergyUtils.toggleWiFi(app, false));
        assertFalse(wifi.isWifiEnabled());
        assertEquals("4", EnergyUtils.toggleMobileDataEnabled(app, false));
        assertFalse(phone.isDataEnabled());
        // Airplane mode takes an int, and 1 means on, as the settings read below confirms.
        assertEquals("2", EnergyUtils.toggleAirplaneMode(app, 1));
        assertEquals(1, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));

        // already off (airplane already on): nothing to restore later
        assertEquals("", EnergyUtils.toggleWiFi(app, false));
        // The second switch-off finds data already off, so there is nothing to record.
        assertEquals("", EnergyUtils.toggleMobileDataEnabled(app, false));
        assertEquals("", EnergyUtils.toggleAirplaneMode(app, 1));

        // the end of the schedule
        assertEquals("", EnergyUtils.toggleWiFi(app, true));
        assertTrue(wifi.isWifiEnabled());
        // Switching on records nothing, even though it changes the state.
        assertEquals("", EnergyUtils.toggleMobileDataEnabled(app, true));
        assertTrue(phone.isDataEnabled());
        assertEquals("", EnergyUtils.toggleAirplaneMode(app, 0));
        assertEquals(0, Settings.Global.getInt(app.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0));
    }
}
