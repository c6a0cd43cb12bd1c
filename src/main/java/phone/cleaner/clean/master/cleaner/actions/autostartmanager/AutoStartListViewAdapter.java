/*
 * Lists apps that request boot-completed or wake-lock permissions, each row showing icon, label
 * and a checkbox that marks the package to be ended at auto start. The constructor scans installed
 * packages once through getAutoStartApps, which fills both the full list and the non-system
 * subset, and starts by showing the subset. showAllApps swaps the shown list and rebuilds the
 * package-name list so counts and positions stay aligned. Ticking or clearing a row edits the
 * end-on-auto-start list in place, and the caller reads it back through getEndOnAutoStartList.
 */
package phone.cleaner.clean.master.cleaner.actions.autostartmanager;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;

public class AutoStartListViewAdapter extends BaseAdapter {
    private Context context;
    /**
     * Non-system subset of the scan; a new list is assigned on each getAutoStartApps call.
     */
    private List<PackageInfo> userAutoStartedApps;
    private ArrayList<String> endOnAutoStartList;
    /**
     * Every scanned app that requests one of the two permissions, system apps included.
     */
    private List<PackageInfo> allAutoStartedApps;
    /**
     * The list currently shown; getCount and getView index into it, so it must stay in step with
     * items.
     */
    private List<PackageInfo> autoStartedApps;

    /**
     * Package names at the same positions as autoStartedApps; getItem returns from here, and
     * getView skips positions holding null.
     */
    private ArrayList<String> items = new ArrayList<>();

    private PackageManager packageManager;

    /**
     * When a list is given, the adapter keeps and edits that same object, so the caller sees every
     * checkbox change.
     */
    public AutoStartListViewAdapter(Context pcContext, ArrayList<String> alEndOnAutoStart) {
        context = pcContext;
        if (alEndOnAutoStart != null) {
            endOnAutoStartList = alEndOnAutoStart;
        } else {
            endOnAutoStartList = new ArrayList<>();
        }
        packageManager = context.getPackageManager();
        // Must run before the next line, because getAutoStartApps is what assigns
        // userAutoStartedApps and fills items with its package names, so both start aligned.
        allAutoStartedApps = getAutoStartApps();
        autoStartedApps = userAutoStartedApps;
    }

    @Override
    public int getCount() {
        return autoStartedApps.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 2;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(
                Context.LAYOUT_INFLATER_SERVICE);
        View view;
        // A fresh row is inflated on every call, so each checkbox starts with no listener
        // attached.
        view = inflater.inflate(R.layout.autostart_manager_file_item, null);
        if (items.get(position) != null) {
            ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
            CheckBox cbCheckedApp = (CheckBox) view.findViewById(R.id.chkboxFile);
            TextView tvFileName = (TextView) view.findViewById(R.id.tvFileName);
            final PackageInfo info = autoStartedApps.get(position);
            if (info != null) {
                ivIcon.setImageDrawable(info.applicationInfo.loadIcon(packageManager));
                tvFileName.setText(packageManager.getApplicationLabel(info.applicationInfo));
                // The box is set before its listener is attached, so restoring the stored state
                // neither adds to nor removes from the list.
                cbCheckedApp.setChecked(endOnAutoStartList.contains(info.packageName));
                cbCheckedApp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                        if (isChecked) {
                            endOnAutoStartList.add(info.packageName);
                        } else {
                            // Removes only the first matching name; the break ends iteration right
                            // after the removal, so the for-each loop never reads the list after
                            // it changed.
                            for (String strApp : endOnAutoStartList) {
                                if (strApp.equals(info.packageName)) {
                                    endOnAutoStartList.remove(strApp);
                                    break;
                                }
                            }
                        }
                    }
                });
            }
        }
        return view;
    }

    // collects apps that request boot or wake lock permissions
    public List<PackageInfo> getAutoStartApps() {
        //get the list of installed apps
        List<PackageInfo> listInstalledPackages = CleanUtils.getInstalledApps(context);
        List<PackageInfo> appsWithPermission = new ArrayList<>();
        PackageManager manager = context.getPackageManager();
        // Assigned anew on each call so the subset reflects only this scan.
        userAutoStartedApps = new ArrayList<>();
        for (PackageInfo pack : listInstalledPackages) {
            try {
                // Requested permissions come from a second lookup with GET_PERMISSIONS; a package
                // that requests none yields null and is skipped.
                String strPermissions[] = manager.getPackageInfo(pack.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions;
                if (strPermissions != null) {
                    for (String strPermission : strPermissions) {
                        // Substring match, so the full android.permission names qualify; one hit
                        // is enough, and the break stops scanning this package.
                        if (strPermission.contains("RECEIVE_BOOT_COMPLETED") || strPermission.contains("WAKE_LOCK")) {
                            appsWithPermission.add(pack);
                            break;
                        }
                    }
                    // The pack was added just above only if it matched, so this keeps matching
                    // apps that are not system apps.
                    if (appsWithPermission.contains(pack) && !ListUtils.isSystemApp(pack.applicationInfo)) {
                        userAutoStartedApps.add(pack);
                        items.add(pack.packageName);
                    }
                }
            } catch (PackageManager.NameNotFoundException e) {
                // A package removed between listing and lookup lands here and is left out of both
                // lists.
                e.printStackTrace();
            }
        }
        return appsWithPermission;
    }

    public ArrayList<String> getEndOnAutoStartList() {
        return endOnAutoStartList;
    }

    //show all apps or user apps only
    public void showAllApps(boolean bIsChecked) {
        // True shows every matching app; false shows only the non-system ones.
        if (bIsChecked) {
            autoStartedApps = allAutoStartedApps;
        } else {
            autoStartedApps = userAutoStartedApps;
        }
        // Rebuilt from the chosen list so getItem and getView read the same positions that
        // getCount reports.
        items = new ArrayList<>();
        for (PackageInfo packageInfo : autoStartedApps) {
            items.add(packageInfo.packageName);
        }
    }

    // package names of the auto start apps
    public ArrayList<String> InstalledApps() {
        // Rescans and refreshes the full list; the returned names come from a second scan and
        // include system apps.
        allAutoStartedApps = getAutoStartApps();
        ArrayList<String> packageList = new ArrayList<>();
        List<PackageInfo> listInstalledPackages = getAutoStartApps();
        for (PackageInfo pack : listInstalledPackages) {
            packageList.add(pack.packageName);
        }
        return packageList;
    }
}
