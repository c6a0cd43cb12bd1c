package phone.cleaner.clean.master.cleaner.utils;

import android.bluetooth.BluetoothAdapter;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;

import java.lang.reflect.Method;

/**
 * Switches the radios and auto sync for SchedulerReceiver. The toggles that take a Context return
 * the fallback digit of what they switched off (SchedulerTask.AIRPLANE, WIFI, MOBILE_DATA), so
 * that the end of a schedule restores exactly that; otherwise they return "".
 */
public class EnergyUtils {

    /**
     * Returns "3" only when WiFi was on and is off after the call.
     */
    public static String toggleWiFi(Context context, boolean on) {
        WifiManager wifiManager = (WifiManager) context.getApplicationContext().getSystemService(Context.WIFI_SERVICE);
        boolean wasOn = wifiManager.isWifiEnabled();
        wifiManager.setWifiEnabled(on);
        if (!on && wasOn && !wifiManager.isWifiEnabled()) {
            return "3";
        }
        return "";
    }

    /**
     * The switch is hidden from apps, so it is reached by name: on ConnectivityManager below API
     * 21, on TelephonyManager from then on. Where the system refuses it, nothing changes and ""
     * is returned. Returns "4" only when mobile data was on and is off after the call.
     */
    public static String toggleMobileDataEnabled(Context context, boolean on) {
        try {
            Object manager;
            Method getter, setter;
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                manager = context.getSystemService(Context.CONNECTIVITY_SERVICE);
                getter = ConnectivityManager.class.getMethod("getMobileDataEnabled");
                setter = ConnectivityManager.class.getMethod("setMobileDataEnabled", boolean.class);
            } else {
                manager = context.getSystemService(Context.TELEPHONY_SERVICE);
                getter = manager.getClass().getMethod("getDataEnabled");
                setter = manager.getClass().getMethod("setDataEnabled", boolean.class);
            }
            boolean wasOn = (Boolean) getter.invoke(manager);
            setter.invoke(manager, on);
            if (!on && wasOn && !(Boolean) getter.invoke(manager)) {
                return "4";
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * 1 switches airplane mode on, 0 off. Only system apps may write the setting from API 17 on;
     * there the app's root access is used instead, when it has it. Returns "2" only when airplane
     * mode was off and is on after the call.
     */
    public static String toggleAirplaneMode(Context context, int on) {
        boolean wasOn = isAirplaneModeOn(context);
        try {
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
                Settings.System.putInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, on);
            } else {
                Settings.Global.putInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, on);
            }
            Intent intent = new Intent(Intent.ACTION_AIRPLANE_MODE_CHANGED);
            intent.putExtra("state", on == 1);
            context.sendBroadcast(intent);
        } catch (SecurityException e) {
            e.printStackTrace();
            if (GeneralUtils.hasAppRootAccess(context)) {
                // writes the setting and sends the broadcast in a su shell
                GeneralUtils.runAsRoot("settings put global airplane_mode_on " + on + "\n"
                        + "am broadcast -a android.intent.action.AIRPLANE_MODE --ez state " + (on == 1) + "\n");
            }
        }
        if (on == 1 && !wasOn && isAirplaneModeOn(context)) {
            return "2";
        }
        return "";
    }

    private static boolean isAirplaneModeOn(Context context) {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN_MR1) {
            return Settings.System.getInt(context.getContentResolver(), Settings.System.AIRPLANE_MODE_ON, 0) == 1;
        }
        return Settings.Global.getInt(context.getContentResolver(), Settings.Global.AIRPLANE_MODE_ON, 0) == 1;
    }

    /**
     * A device without Bluetooth counts as off.
     */
    public static boolean isBluetoothOn() {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        return bluetoothAdapter != null && bluetoothAdapter.isEnabled();
    }

    public static void toggleBluetooth(boolean on) {
        BluetoothAdapter bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
        if (bluetoothAdapter == null) {
            return;
        }
        if (on) {
            bluetoothAdapter.enable();
        } else {
            bluetoothAdapter.disable();
        }
    }

    public static boolean isAutoSyncOn() {
        return ContentResolver.getMasterSyncAutomatically();
    }

    public static void toggleAutoSync(boolean on) {
        ContentResolver.setMasterSyncAutomatically(on);
    }
}
