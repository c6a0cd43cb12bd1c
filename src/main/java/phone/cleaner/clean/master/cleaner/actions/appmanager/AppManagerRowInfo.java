/*
 * Builds the expanded detail panel of one app row: setUpRowInfo loads the package's services and,
 * for most filters, its requested permissions from PackageManager into the AppManagerRow, then
 * fills text fields and wires toggles and buttons on the given view. The row is both the data
 * source and the store for what the lookups return, so a failed lookup leaves earlier values in
 * place and the panel is built from those. Button handlers hand off to AppUtils to uninstall, open
 * the settings page or launch the app, to CleanUtils to disable or kill it, and to Tracking to
 * record stopped apps. A single static PackageInfo is overwritten by every call.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ServiceInfo;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.dialog.DialogAlert;
import phone.cleaner.clean.master.cleaner.dialog.DialogCriticalPermissions;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class AppManagerRowInfo {
    /**
     * Shared by all calls and replaced on each one. It holds the flagless lookup of the current
     * row's package, whose package name feeds the two flagged lookups that follow.
     */
    private static PackageInfo app = new PackageInfo();

    /**
     * Fills one row's detail view and wires its buttons. filterApps 4 skips loading requested
     * permissions, and filterApps 3 adds a stop button. sortBy 4 shows permissions inline with
     * the critical-permission block; any other value hides them behind a toggle button. Fields are
     * only ever switched to VISIBLE here, so their hidden state must come from the layout.
     */
    public static void setUpRowInfo(final View v, final AppManagerRow row, int filterApps, int sortBy) {
        // Taken from the view and captured by every listener below, so dialogs, toasts and intents
        // all run against the view's context.
        final Context context = v.getContext();
        PackageManager pm = context.getPackageManager();

        try {
            app = pm.getPackageInfo(row.getPackageName(), 0);
            if (filterApps != AppManagerActivity.SHOW_WHITELIST) {
                // With filterApps 4 the row keeps the requested permissions it had before, which may
                // be null. Null hides the whole permissions section below.
                row.setRequestedPermissions(pm.getPackageInfo(app.applicationInfo.packageName, PackageManager.GET_PERMISSIONS).requestedPermissions);
            }
            // Services need a separate lookup with GET_SERVICES. A null array stored here hides
            // the services section below.
            row.setServices(pm.getPackageInfo(app.applicationInfo.packageName, PackageManager.GET_SERVICES).services);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        ((TextView) v.findViewById(R.id.tvPackageName)).setText(context.getString(R.string.package_name) + ": " + row.getPackageName());
        ((TextView) v.findViewById(R.id.tvFirstInstallTime)).setText(context.getString(R.string.install_time) + ": " + new Date(row.getFirstInstallTime()));
        ((TextView) v.findViewById(R.id.tvLastUpdateTime)).setText(context.getString(R.string.last_update) + ": " + new Date(row.getLastUpdateTime()));
        ((TextView) v.findViewById(R.id.tvVersionName)).setText(context.getString(R.string.version) + ": " + row.getVersionName());

        ((TextView) v.findViewById(R.id.tvPackageSize)).setText(context.getString(R.string.package_size) + ": " + row.getPackageSizeString());

        // A zero size leaves the field in its layout state. Only nonzero cache and used space are
        // shown.
        if (row.getCacheSize() != 0) {
            TextView tvCacheSize = (TextView) v.findViewById(R.id.tvCacheSize);
            tvCacheSize.setVisibility(View.VISIBLE);
            tvCacheSize.setText(context.getString(R.string.cache_size) + ": " + row.getCacheSizeString());
        }

        if (row.getUsedSpace() != 0) {
            TextView tvUsedSpace = (TextView) v.findViewById(R.id.tvUsedSpace);
            tvUsedSpace.setVisibility(View.VISIBLE);
            tvUsedSpace.setText(context.getString(R.string.used_space) + ": " + row.getUsedSpaceString());
        }

        final ServiceInfo[] services = row.getServices();
        if (services != null) {
            final Button btnServices = (Button) v.findViewById(R.id.btnServices);
            final TextView tvServices = (TextView) v.findViewById(R.id.tvServices);
            btnServices.setVisibility(View.VISIBLE);
            // Service names are joined with a blank line after each. For example, services a and b
            // give "a\n\nb\n\n".
            String sServices = "";
            for (ServiceInfo s : services) {
                sServices += s.name + "\n\n";
            }

            tvServices.setText(sServices);
            // Collapsed explicitly so the first click reveals the list. The label carries the
            // count, so three services read as the show text followed by " (3)".
            tvServices.setVisibility(View.GONE);
            btnServices.setText(context.getString(R.string.button_show_services) + " (" + services.length + ")");
            btnServices.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The current visibility decides the direction. The label swaps between the
                    // show and hide strings and keeps the same count.
                    if (tvServices.getVisibility() == View.VISIBLE) {
                        tvServices.setVisibility(View.GONE);
                        btnServices.setText(context.getString(R.string.button_show_services) + " (" + services.length + ")");
                    } else {
                        tvServices.setVisibility(View.VISIBLE);
                        btnServices.setText(context.getString(R.string.button_hide_services) + " (" + services.length + ")");
                    }
                }
            });
        }

        final String[] sAPermissions = row.getRequestedPermissions();
        if (sAPermissions != null) {
            // Inline path: the title and full list are made visible at once, with no toggle
            // button.
            if (sortBy == AppManagerActivity.SORT_BY_PERMISSIONS) {
                TextView tvPermissions = (TextView) v.findViewById(R.id.tvPermissions);
                v.findViewById(R.id.tvPermissionsTitle).setVisibility(View.VISIBLE);
                tvPermissions.setVisibility(View.VISIBLE);

                // Each stored index must be valid in both resource arrays, which are read as
                // parallel lists. An index past either array throws ArrayIndexOutOfBoundsException
                // in the loop.
                if (row.getAlRequestedPermissionsCritical() != null && row.getAlRequestedPermissionsCritical().size() > 0) {
                    TextView tvPermissionsCritical = (TextView) v.findViewById(R.id.tvPermissionsCritical);
                    final RelativeLayout reLaCriticalPermissions = (RelativeLayout) v.findViewById(R.id.reLaCriticalPermissions);
                    final Button btnWarning = (Button) v.findViewById(R.id.btnWarning);
                    v.findViewById(R.id.tvPermissionsCriticalTitle).setVisibility(View.VISIBLE);
                    reLaCriticalPermissions.setVisibility(View.VISIBLE);
                    tvPermissionsCritical.setVisibility(View.VISIBLE);
                    String sPermissionsCritical = "";
                    final String[] sAPermissionsCritical = context.getResources().getStringArray(R.array.array_critical_permissions);
                    final String[] sAPermissionsCriticalExplained = context.getResources().getStringArray(R.array.array_critical_permissions_explained);
                    String sDialogCriticalPermissions = "";

                    ArrayList<Integer> alRequestedPermissionsCritical = row.getAlRequestedPermissionsCritical();
                    // Each index adds a plain line to the inline text and a titled entry to the
                    // dialog text. For example, index 2 adds "P2\n" and "P2\n- E2\n\n", where P2
                    // and E2 are the entries at 2 in the two arrays.
                    for (Integer index : alRequestedPermissionsCritical) {
                        sPermissionsCritical += sAPermissionsCritical[index] + "\n";

                        sDialogCriticalPermissions += sAPermissionsCritical[index] + "\n- " + sAPermissionsCriticalExplained[index] + "\n\n";
                    }

                    tvPermissionsCritical.setText(sPermissionsCritical);

                    // Copied into a final local because the anonymous listener can only capture
                    // effectively final variables.
                    final String finalSDialogCriticalPermissions = sDialogCriticalPermissions;
                    View.OnClickListener onClickListener = new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            showDialogCriticalPermissions(context, row.getLauncherIcon(), row.getName(), finalSDialogCriticalPermissions);
                        }
                    };

                    // The whole block and the warning button share one listener, so either opens
                    // the same dialog.
                    reLaCriticalPermissions.setOnClickListener(onClickListener);
                    btnWarning.setOnClickListener(onClickListener);
                }

                // The full requested list is shown after the critical block, one permission per
                // line, including those already listed as critical.
                String sPermissions = "";
                for (String s : sAPermissions) {
                    sPermissions += s + "\n";
                }

                tvPermissions.setText(sPermissions);
            } else {
                // Toggle path: the list text is prepared now but kept collapsed until the button
                // is clicked.
                final Button btnPermissions = (Button) v.findViewById(R.id.btnPermissions);
                final TextView tvPermissions = (TextView) v.findViewById(R.id.tvPermissions);

                tvPermissions.setVisibility(View.GONE);
                btnPermissions.setVisibility(View.VISIBLE);
                String sPermissions = "";
                for (String s : sAPermissions) {
                    sPermissions += s + "\n";
                }
                tvPermissions.setText(sPermissions);
                // The button label shows the permission count. For example, five requested
                // permissions give the show text followed by " (5)".
                btnPermissions.setText(context.getString(R.string.button_show_permissions) + " (" + sAPermissions.length + ")");
                btnPermissions.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The fade is applied to the clicked button itself before the list is
                        // toggled.
                        ViewUtils.fadeInView(context, v, true);
                        if (tvPermissions.getVisibility() == View.VISIBLE) {
                            tvPermissions.setVisibility(View.GONE);
                            btnPermissions.setText(context.getString(R.string.button_show_permissions) + " (" + sAPermissions.length + ")");
                        } else {
                            tvPermissions.setVisibility(View.VISIBLE);
                            btnPermissions.setText(context.getString(R.string.button_hide_permissions) + " (" + sAPermissions.length + ")");
                        }
                    }
                });
                tvPermissions.setText(sPermissions);
            }
        }

        final ImageButton btnUninstall = (ImageButton) v.findViewById(R.id.btnUninstall);
        btnUninstall.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Rooted devices with a system app get a confirmation dialog and a root uninstall.
                // Every other case goes to the system uninstaller.
                ViewUtils.fadeInView(context, v, true);

                if (GeneralUtils.hasAppRootAccess(context) && row.isSystemApp()) {

                    if (row.isSystemApp()) {
                        AlertDialog.Builder alertDialogBuilder = DialogAlert.getAlertDialogBuilder(context,
                                context.getString(R.string.caution),
                                context.getString(R.string.do_you_really_want_to_delete_root)
                        );
                        alertDialogBuilder.setPositiveButton(context.getString(R.string.delete), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // User definitely wants to delete
                                if (AppUtils.deleteAppRoot(context, row.getPackageName())) {
                                    // On success the row's icon becomes a close mark and the
                                    // button a check mark, which shows that this row is gone
                                    // without rebuilding the list.
                                    row.setLauncherIcon(context.getResources().getDrawable(R.drawable.ic_close));
                                    btnUninstall.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_check));
                                } else {
                                    // Maybe it's a system app and can not be deleted
                                    AlertDialog.Builder alertDialogBuilder = DialogAlert.getAlertDialogBuilder(context,
                                            context.getString(R.string.caution),
                                            context.getString(R.string.could_not_delete_disabled_instead)
                                    );
                                    alertDialogBuilder.setPositiveButton(context.getString(R.string.disable_this_app), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // User definitely wants to disable
                                            try {
                                                CleanUtils.startDisableAppProcess(row.getPackageName(), true);

                                                if (CleanUtils.isAppDisabled(context, row.getPackageName())) {
                                                    // Check if really is disabled
                                                    Toast.makeText(context, context.getString(R.string.done), Toast.LENGTH_LONG).show();
                                                } else {
                                                    Toast.makeText(context, context.getString(R.string.could_not_disable), Toast.LENGTH_LONG).show();
                                                }
                                            } catch (IOException e) {
                                                Toast.makeText(context, context.getString(R.string.could_not_disable), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            } catch (InterruptedException e) {
                                                Toast.makeText(context, context.getString(R.string.could_not_disable), Toast.LENGTH_LONG).show();
                                                e.printStackTrace();
                                            }
                                        }
                                    });
                                    alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            // Stop if user does not want to disable the app
                                            dialog.dismiss();
                                        }
                                    });
                                    alertDialogBuilder.create();
                                    alertDialogBuilder.show();
                                }
                            }
                        });
                        alertDialogBuilder.setNegativeButton(context.getString(R.string.cancel), new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // If user does not accept to delete the app, stop here
                                dialog.dismiss();
                                // Declining also shows a toast with the cancel text, unlike the
                                // inner dialog's cancel, which only dismisses.
                                Toast.makeText(context, context.getString(R.string.cancel), Toast.LENGTH_LONG).show();
                            }
                        });
                        alertDialogBuilder.create();
                        alertDialogBuilder.show();
                    }
                } else {
                    // Non-root devices and user apps go through the system uninstall screen, where
                    // the user confirms or cancels.
                    AppUtils.deleteApp(context, row.getPackageName());
                }
                // Runs on every click right after the chosen branch starts, not after any dialog
                // answer or uninstall screen result.
                CleanUtils.checkIfReallyDeletedOneApp(row.getPackageName(), context, row);
            }
        });

        ImageButton btnMoreInfos = (ImageButton) v.findViewById(R.id.btnMoreInfos);
        btnMoreInfos.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                // Opens the system settings page for this package.
                AppUtils.moreInfos(context, row.getPackageName());
            }
        });

        ImageButton btnStart = (ImageButton) v.findViewById(R.id.btnStartApp);
        btnStart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                AppUtils.launchApp(context, row.getPackageName());
            }
        });

        // The stop button is only shown and wired for filterApps 3.
        if (filterApps == AppManagerActivity.SHOW_RUNNING) {
            final ImageButton btnStop = (ImageButton) v.findViewById(R.id.btnStopApp);
            btnStop.setVisibility(View.VISIBLE);
            btnStop.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    ViewUtils.fadeInView(context, v, true);
                    // On success the stopped-apps map is loaded, extended and saved in that order.
                    // Saving a fresh map instead would drop the entries already stored.
                    if (CleanUtils.killProcess(context, row.getPackageName())) {
                        Toast.makeText(context, context.getResources().getString(R.string.killed), Toast.LENGTH_LONG).show();
                        HashMap<String, Integer> hmStoppedAppsList = Tracking.getStoppedAppsList(context);
                        Tracking.addToStoppedAppsList(hmStoppedAppsList, row.getPackageName());
                        Tracking.saveStoppedAppsList(hmStoppedAppsList, context);
                    } else {
                        Toast.makeText(context, context.getResources().getString(R.string.not_killed), Toast.LENGTH_LONG).show();
                    }
                }
            });
        }
    }

    /**
     * Shows the dialog, then fills it with the app's icon, name and the critical-permission text
     * built in setUpRowInfo.
     */
    private static void showDialogCriticalPermissions(Context context, Drawable launcherIcon, String name, String permissions) {
        DialogCriticalPermissions dialog = new DialogCriticalPermissions(context);
        dialog.show();
        dialog.setUpViews(launcherIcon, name, permissions);
    }
}
