/*
 * Holds one header group for the junk list: either a flat list of junk items, as built by
 * filterFilesGroup for each app, "More" and "Temp", or a list of subgroups when multi-level. It
 * keeps a checked flag and a checked-item count for the group.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.graphics.drawable.Drawable;
import android.view.View;

import java.util.ArrayList;

public class JunkGroup extends JunkItem {

    private String name;
    private long size;
    private String location;
    private String changeTime;
    private String createTime;
    private Drawable drawableIcon;
    private boolean isChecked;
    /**
     * Count of checked items in this group; setChecked sets it to the full item count or zero, and
     * setCheckedItems sets it directly.
     */
    private int checkedItems = 0;
    private ArrayList<JunkItem> alJunkItems;
    private ArrayList<JunkGroup> alJunkGroup;
    private View viewForThisGroup;
    private boolean multiLevel = false;

    /**
     * Flat-group constructor; it stores the given list itself, so items added later through
     * getAlJunkItems land in that same list.
     */
    public JunkGroup(String name, ArrayList<JunkItem> alJunkItems, Drawable drawableIcon) {
        this.name = name;
        this.alJunkItems = alJunkItems;
        this.drawableIcon = drawableIcon;
    }

    /**
     * Multi-level constructor; alJunkItems stays null here until setAlJunkItems is called.
     */
    public JunkGroup(String name, ArrayList<JunkGroup> alJunkGroup, Drawable drawableIcon, boolean multiLevel) {
        this.name = name;
        this.alJunkGroup = alJunkGroup;
        this.drawableIcon = drawableIcon;
        this.multiLevel = multiLevel;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public long getSize() {
        return size;
    }

    public void setSize(long size) {
        this.size = size;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getChangeTime() {
        return changeTime;
    }

    public void setChangeTime(String changeTime) {
        this.changeTime = changeTime;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public Drawable getDrawableIcon() {
        return drawableIcon;
    }

    public void setDrawableIcon(Drawable drawableIcon) {
        this.drawableIcon = drawableIcon;
    }

    /**
     * Checking a group with 4 items sets checkedItems to 4; unchecking, or checking a group whose
     * item list is null, sets it to 0.
     */
    public void setChecked(boolean checked) {
        isChecked = checked;
        if (checked && alJunkItems != null) {
            checkedItems = alJunkItems.size();
        } else {
            checkedItems = 0;
        }
    }

    public int getCheckedItems() {
        return checkedItems;
    }

    public void setCheckedItems(int checkedItems) {
        this.checkedItems = checkedItems;
    }

    public boolean getChecked() {
        return isChecked;
    }

    /**
     * Returns the stored list itself, which filterFilesGroup appends to when grouping cache files
     * by app.
     */
    public ArrayList<JunkItem> getAlJunkItems() {
        return alJunkItems;
    }

    public boolean isMultiLevel() {
        return multiLevel;
    }

    public void setMultiLevel(boolean multiLevel) {
        this.multiLevel = multiLevel;
    }

    public ArrayList<JunkGroup> getAlJunkGroup() {
        return alJunkGroup;
    }

    public void setAlJunkItems(ArrayList<JunkItem> alJunkItems) {
        this.alJunkItems = alJunkItems;
    }
}
