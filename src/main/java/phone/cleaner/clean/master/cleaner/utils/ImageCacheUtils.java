package phone.cleaner.clean.master.cleaner.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;

public class ImageCacheUtils {

    /**
     * The app's icon as the package manager loads it; an app without an icon gets the system's
     * default app icon.
     */
    public static Drawable getSafeAppIcon(PackageInfo packageInfo, Context context, PackageManager pm) {
        return packageInfo.applicationInfo.loadIcon(pm);
    }
}
