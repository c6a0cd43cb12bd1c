package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.graphics.drawable.Drawable;

/**
 * One found file: its name, location, size in bytes and icon, the app it belongs to when
 * fromWhichApp found one, whether it is checked or deleted, and the group it was sorted into.
 */
public class JunkItem {

    private String name;
    private String location;
    private long size;
    private Drawable drawableIcon;
    private String packageName;
    private String appName;
    private boolean checked = false;
    private boolean deleted = false;
    private int groupId;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    public void setDrawableIcon(Drawable drawableIcon) {
        this.drawableIcon = drawableIcon;
    }

    public String getPackageName() {
        return packageName;
    }

    public void setPackageName(String packageName) {
        this.packageName = packageName;
    }

    public String getAppName() {
        return appName;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public boolean getChecked() {
        return checked;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public boolean isDeleted() {
        return deleted;
    }

    public void setDeleted(boolean deleted) {
        this.deleted = deleted;
    }

    /**
     * The group the item was last sorted into: 0 temporary files, 2 apks, 3 big files.
     */
    public void setGroupId(int groupId) {
        this.groupId = groupId;
    }
}
