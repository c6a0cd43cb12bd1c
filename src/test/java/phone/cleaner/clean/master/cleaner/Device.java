package phone.cleaner.clean.master.cleaner;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ServiceInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.os.BatteryManager;
import android.os.Environment;
import android.os.Looper;
import android.view.View;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivityManager;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;

/**
 * The phone's part under Robolectric, which stands in for the device: installed apps, running
 * processes and services, memory, storage, battery and granted permissions. Phone (registered in
 * robolectric.properties) kills as a device does: the package's processes go and memory comes back.
 */
public final class Device {

    /** Memory a killed process gives back. */
    public static final long PROCESS_MEMORY = 64L << 20;

    private Device() {
    }

    /**
     * A phone with userApps user and systemApps system apps installed and running, this machine's
     * memory (from /proc/meminfo) and disk, and a battery at 76 %.
     */
    public static void setUp(int userApps, int systemApps) {
        memory(meminfo("MemAvailable:"));
        storage();
        battery(76, BatteryManager.BATTERY_STATUS_DISCHARGING, 287, 3900);
        for (int i = 1; i <= userApps + systemApps; i++) {
            boolean system = i > userApps;
            String pkg = (system ? "android.sample.system" : "org.sample.app") + i;
            installApp(pkg, (system ? "System app " : "App ") + i, system,
                    Manifest.permission.INTERNET, Manifest.permission.RECEIVE_BOOT_COMPLETED,
                    Manifest.permission.READ_CONTACTS);
            run(pkg);
        }
    }

    /**
     * Installs an app with a label, a coloured icon, the requested permissions, one service and an
     * apk file of 1 to 16 MB.
     */
    public static PackageInfo installApp(String pkg, String label, boolean system, String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = pkg;
        ai.processName = pkg;
        ai.nonLocalizedLabel = label;
        ai.flags = system ? ApplicationInfo.FLAG_SYSTEM : 0;
        ai.enabled = true;
        ai.uid = 10000 + Math.abs(pkg.hashCode() % 10000);
        try {
            File apk = new File(RuntimeEnvironment.getTempDirectory().createIfNotExists("apps").toFile(), pkg + ".apk");
            try (RandomAccessFile f = new RandomAccessFile(apk, "rw")) {
                f.setLength((1 + Math.abs(pkg.hashCode() % 16)) << 20);
            }
            ai.sourceDir = ai.publicSourceDir = apk.getPath();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        ServiceInfo si = new ServiceInfo();
        si.name = pkg + ".SyncService";
        si.packageName = pkg;
        si.applicationInfo = ai;
        PackageInfo pi = new PackageInfo();
        pi.packageName = pkg;
        pi.applicationInfo = ai;
        pi.versionName = "1.0";
        pi.firstInstallTime = System.currentTimeMillis() - 86400000L * 30;
        pi.lastUpdateTime = System.currentTimeMillis() - 86400000L;
        pi.requestedPermissions = permissions;
        pi.services = new ServiceInfo[]{si};
        shadowOf(app.getPackageManager()).installPackage(pi);
        Bitmap icon = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.HSVToColor(new float[]{Math.abs(pkg.hashCode() % 360), 0.6f, 0.9f}));
        new Canvas(icon).drawCircle(24, 24, 22, paint);
        shadowOf(app.getPackageManager()).setUnbadgedApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
        shadowOf(app.getPackageManager()).setApplicationIcon(pkg, new BitmapDrawable(app.getResources(), icon));
        return pi;
    }

    /** Starts the package: one running process and one running service. */
    public static void run(String pkg) {
        ActivityManager am = activityManager();
        ActivityManager.RunningAppProcessInfo process = new ActivityManager.RunningAppProcessInfo(
                pkg, 1000 + Math.abs(pkg.hashCode() % 30000), new String[]{pkg});
        process.importance = ActivityManager.RunningAppProcessInfo.IMPORTANCE_SERVICE;
        List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
        if (am.getRunningAppProcesses() != null) {
            processes.addAll(am.getRunningAppProcesses());
        }
        processes.add(process);
        shadowOf(am).setProcesses(processes);
        ActivityManager.RunningServiceInfo service = new ActivityManager.RunningServiceInfo();
        service.service = new ComponentName(pkg, pkg + ".SyncService");
        service.process = pkg;
        service.pid = process.pid;
        service.started = true;
        List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(am.getRunningServices(Integer.MAX_VALUE));
        services.add(service);
        shadowOf(am).setServices(services);
    }

    /** Available memory in bytes; the total is this machine's, as the app reads it from /proc/meminfo. */
    public static void memory(long availableBytes) {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        info.totalMem = meminfo("MemTotal:");
        info.availMem = availableBytes;
        info.threshold = info.totalMem / 20;
        shadowOf(activityManager()).setMemoryInfo(info);
    }

    /** Internal and external storage take the size and free space of this machine's disk. */
    public static void storage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        for (File dir : new File[]{Environment.getDataDirectory(), Environment.getExternalStorageDirectory()}) {
            File disk = dir.getAbsoluteFile();
            while (!disk.exists()) {
                disk = disk.getParentFile();
            }
            ShadowStatFs.registerStats(dir, (int) (disk.getTotalSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getFreeSpace() / ShadowStatFs.BLOCK_SIZE),
                    (int) (disk.getUsableSpace() / ShadowStatFs.BLOCK_SIZE));
        }
    }

    /** The sticky ACTION_BATTERY_CHANGED: level in %, temperature in tenths of a degree, voltage in mV. */
    public static void battery(int level, int status, int temperature, int voltage) {
        Intent intent = new Intent(Intent.ACTION_BATTERY_CHANGED);
        intent.putExtra(BatteryManager.EXTRA_LEVEL, level);
        intent.putExtra(BatteryManager.EXTRA_SCALE, 100);
        intent.putExtra(BatteryManager.EXTRA_STATUS, status);
        intent.putExtra(BatteryManager.EXTRA_TEMPERATURE, temperature);
        intent.putExtra(BatteryManager.EXTRA_VOLTAGE, voltage);
        intent.putExtra(BatteryManager.EXTRA_PLUGGED,
                status == BatteryManager.BATTERY_STATUS_CHARGING ? BatteryManager.BATTERY_PLUGGED_AC : 0);
        RuntimeEnvironment.getApplication().sendStickyBroadcast(intent);
    }

    /** The user grants this app the permissions; PACKAGE_USAGE_STATS as usage access (an app op). */
    public static void grant(String... permissions) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(permissions);
        for (String permission : permissions) {
            if (Manifest.permission.PACKAGE_USAGE_STATS.equals(permission)) {
                shadowOf((AppOpsManager) app.getSystemService(Context.APP_OPS_SERVICE)).setMode(
                        AppOpsManager.OPSTR_GET_USAGE_STATS, app.getApplicationInfo().uid,
                        app.getPackageName(), AppOpsManager.MODE_ALLOWED);
            }
        }
    }

    /**
     * The display draws the activity's window every 50 ms for the given time, so posted work and
     * view animations (which advance only when drawn) run on. Returns the last frame.
     */
    public static Bitmap frames(Activity activity, int ms) {
        View screen = activity.getWindow().getDecorView();
        Bitmap frame = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(frame);
        for (int t = 0; t < ms; t += 50) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            screen.draw(canvas);
        }
        return frame;
    }

    private static ActivityManager activityManager() {
        return (ActivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.ACTIVITY_SERVICE);
    }

    /** A /proc/meminfo value in bytes. */
    private static long meminfo(String key) {
        try {
            for (String line : Files.readAllLines(Paths.get("/proc/meminfo"))) {
                if (line.startsWith(key)) {
                    return Long.parseLong(line.replaceAll("\\D", "")) * 1024;
                }
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
        throw new IllegalStateException(key);
    }

    /** ActivityManager as a device runs it: killing a package ends its processes and services and frees their memory. */
    @Implements(ActivityManager.class)
    public static class Phone extends ShadowActivityManager {

        @Implementation
        @Override
        protected void killBackgroundProcesses(String pkg) {
            super.killBackgroundProcesses(pkg);
            // The app itself is in the foreground, which killBackgroundProcesses leaves alone.
            if (pkg.equals(RuntimeEnvironment.getApplication().getPackageName())) {
                return;
            }
            List<ActivityManager.RunningAppProcessInfo> processes = new ArrayList<>();
            if (getRunningAppProcesses() != null) {
                processes.addAll(getRunningAppProcesses());
            }
            int killed = processes.size();
            processes.removeIf(p -> p.pkgList != null && List.of(p.pkgList).contains(pkg));
            killed -= processes.size();
            setProcesses(processes);
            List<ActivityManager.RunningServiceInfo> services = new ArrayList<>(getRunningServices(Integer.MAX_VALUE));
            services.removeIf(s -> s.service.getPackageName().equals(pkg));
            setServices(services);
            ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
            getMemoryInfo(info);
            info.availMem += killed * PROCESS_MEMORY;
            setMemoryInfo(info);
        }
    }
}
