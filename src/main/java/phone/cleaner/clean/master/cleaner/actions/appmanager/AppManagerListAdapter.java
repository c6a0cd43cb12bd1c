/*
 * Backs an expandable list of installed apps in which each group row is one app and its single
 * child is a details panel for that same app. The constructor filters and sorts the rows using the
 * modes it is given, shows or hides the empty-list message, and wires the bulk action buttons.
 * Group views keep listCheckedRows, the package names of ticked rows, in step with each checkbox,
 * and enable the stop and delete buttons only while that list has entries. Child views toggle and
 * save whitelist membership and, on rooted devices, offer disabling. stopApps and disableApps act
 * on listCheckedRows, then refilter the rows or hand scroll state back to the activity.
 */
package phone.cleaner.clean.master.cleaner.actions.appmanager;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.settings.AppSettings;
import phone.cleaner.clean.master.cleaner.settings.Tracking;
import phone.cleaner.clean.master.cleaner.utils.CleanUtils;
import phone.cleaner.clean.master.cleaner.utils.GeneralUtils;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

public class AppManagerListAdapter extends BaseExpandableListAdapter {

    /**
     * Owning activity; disableApps writes the scroll position, scroll offset and app count into it
     * before asking it to update the list.
     */
    private AppManagerActivity context;
    /**
     * Rows after filtering and sorting; group positions index straight into this list, so every
     * getter here depends on its order.
     */
    private List<AppManagerRow> items;
    /**
     * Package names of rows whose checkbox is ticked; names are added only if missing, and the
     * stop, disable and delete actions read this list.
     */
    private ArrayList<String> listCheckedRows;
    /**
     * Shared whitelist of package names, edited in place by the whitelist button and saved through
     * AppSettings after each toggle.
     */
    private ArrayList<String> whiteList;
    public ExpandableListView appList;
    private ImageButton btnStopAll;
    private ImageButton btnDelAll;

    /**
     * Sends stop commands for every checked package, then merges the packages CleanUtils reports
     * as stopped into the stopped-apps map loaded from Tracking and saves that map back.
     */
    protected void stopApps() {
        Toast.makeText(context, context.getString(R.string.sent_stop_command), Toast.LENGTH_LONG).show();
        ArrayList<String> stoppedApps = CleanUtils
                .stopApps(listCheckedRows, context);
        HashMap<String, Integer> stoppedAppsList = Tracking.getStoppedAppsList(context);
        Tracking.addAllToStoppedAppsList(stoppedAppsList, stoppedApps);
        Tracking.saveStoppedAppsList(stoppedAppsList, context);

        // Reapplies the stored filter mode and then the sort mode, in that order, so the rows
        // reflect the changed app state.
        items = ListUtils.filterApps(context, items, filterApps);
        items = ListUtils.sortBy(items, sortBy, context);

    }

    /**
     * For each package CleanUtils.disableApps reports, flips the disabled flag of every row with
     * that package name, so a package reported once toggles once.
     */
    public void disableApps() {
        for (String packageName : CleanUtils.disableApps(listCheckedRows,
                context, items)) {

            for (AppManagerRow row : items) {
                if (row.getPackageName().equals(packageName)) {
                    row.setDisabled(!row.isDisabled());
                }
            }

        }

        // Copies the last expanded position, its top offset and the row count to the activity
        // before it updates the list.
        context.scrollPosition = this.getScrollPosition();
        context.scrollY = this.getScrollY();
        context.appsCount = this.getGroupCount();

        context.updateList();

    }

    /**
     * Group index and top offset of the most recently drawn expanded group; set in getGroupView.
     */
    private int scrollPosition = 0;
    private int scrollY = 0;

    /**
     * Filter mode compared with AppManagerActivity.SHOW_RUNNING and SHOW_WHITELIST, and reused by
     * stopApps.
     */
    private int filterApps = 0;
    /**
     * Sort mode; SORT_BY_PERMISSIONS also turns on permission highlighting in group views.
     */
    private int sortBy = 0;
    /**
     * Bar holding the bulk action buttons; its parent must also contain the tvEmptyList text view.
     */
    private LinearLayout liLaButtonsForSelectedApps;
    /**
     * When true, the whitelist button and whitelist marker are hidden; nothing in this class sets
     * it.
     */
    boolean hideWhitelistItems = false;
    /**
     * Root access is checked once here and gates the disable option in every child view.
     */
    boolean rooted = false;

    /**
     * Filters and then sorts the given rows before anything reads them, so group positions refer
     * to the final order. Buttons are set up here because getGroupView uses btnStopAll and
     * btnDelAll without null checks.
     */
    public AppManagerListAdapter(AppManagerActivity context,
                                 List<AppManagerRow> items,
                                 int sortBy,
                                 int filterApps,
                                 ArrayList<String> whiteList,
                                 LinearLayout liLaButtonsForSelectedApps) {

        this.context = context;
        this.items = items;
        // The filter uses the argument because the filterApps field is assigned only after this
        // line.
        this.items = ListUtils.filterApps(context, this.items, filterApps);
        this.items = ListUtils.sortBy(this.items, sortBy, context);
        this.filterApps = filterApps;
        this.whiteList = whiteList;
        this.liLaButtonsForSelectedApps = liLaButtonsForSelectedApps;
        this.sortBy = sortBy;
        this.rooted = GeneralUtils.hasAppRootAccess(context);

        setUpLiLaButtonsForSelectedApps();

        // Starts with nothing checked, so the first group view drawn disables both bulk buttons.
        listCheckedRows = new ArrayList<String>();

        TextView emptyView = (TextView) ((View) liLaButtonsForSelectedApps
                .getParent()).findViewById(R.id.tvEmptyList);

        // With no rows left after filtering, shows the empty message, using the whitelist-specific
        // text when the whitelist filter is active.
        if (this.items.size() < 1) {
            emptyView.setVisibility(View.VISIBLE);
            // filter 4 shows the whitelisted apps
            if (filterApps == AppManagerActivity.SHOW_WHITELIST) {
                emptyView.setText(context.getString(R.string.empty_list_whitelist));
            } else {
                emptyView.setText(context.getString(R.string.empty_list));
            }

        } else {
            emptyView.setVisibility(View.GONE);
        }

    }

    /**
     * Finds the delete and stop buttons in the action bar. The delete handler is attached only
     * when the activity is not in whitelist-adding mode. The stop button is enabled and shown only
     * under the running-apps filter; otherwise its state is left as the layout set it.
     */
    private void setUpLiLaButtonsForSelectedApps() {

        btnDelAll = (ImageButton) liLaButtonsForSelectedApps
                .findViewById(R.id.btnDeleteAll);
        btnDelAll.setEnabled(true);
        if (!AppManagerActivity.whitelistAdder) {
            btnDelAll.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    ViewUtils.fadeInView(context, v, true);
                    // Disabled straight away so a second tap cannot start another delete of the
                    // same checked packages.
                    btnDelAll.setEnabled(false);
                    // Root access is rechecked at click time to choose the root delete path, which
                    // also receives this adapter.
                    if (GeneralUtils.hasAppRootAccess(context)) {
                        CleanUtils
                                .deleteAppsRoot(listCheckedRows, context, items,
                                        getAdapter());
                    } else {
                        CleanUtils.deleteApps(listCheckedRows, context, items);
                    }
                }
            });

        }

        btnStopAll = (ImageButton) liLaButtonsForSelectedApps
                .findViewById(R.id.btnStopAll);

        // filter 3 shows the running apps
        if (filterApps == AppManagerActivity.SHOW_RUNNING) {
            btnStopAll.setEnabled(true);
            btnStopAll.setVisibility(View.VISIBLE);
        }

    }

    /**
     * getChildrenCount returns 1, so the child index is only ever 0 and serves as the id.
     */
    @Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	/**
	 * Inflates a fresh details view on each call and fills it from the group's row, since each
	 * group's only child describes that same app.
	 */
	@Override
	public View getChildView(final int groupPosition, int childPosition,
			boolean isLastChild, View convertView, ViewGroup parent) {

		LayoutInflater inflater = (LayoutInflater) context
				.getSystemService(context.LAYOUT_INFLATER_SERVICE);
		View v = inflater.inflate(R.layout.app_manager_list_item_details, null);

        final AppManagerRow row = getRow(groupPosition);

        // Setting up row info
        AppManagerRowInfo.setUpRowInfo(v, row, filterApps, sortBy);

        // Setting up onClickListeners and logic
        final TextView whitelistView = (TextView) v
                .findViewById(R.id.tvAddToWhitelist);

        final TextView disableView = (TextView) v
                .findViewById(R.id.tvDisableThisApp);

		if (hideWhitelistItems) {
			whitelistView.setVisibility(View.GONE);
		} else {

		    // setCompoundDrawables draws nothing without explicit bounds, so each icon is bounded
		    // to a 32 dp square converted to pixels.
		    int iconWidth = (int) GeneralUtils.getDpSize(context, 32);

			// Add/Remove from whitelist button
			// Setting up icons for the "add to whitelist" btn
			if (row.isOnWhiteList()) {
				whitelistView.setText(context
						.getString(R.string.remove_from_whitelist));

				Drawable d = context.getResources().getDrawable(
						R.drawable.ic_whitelist_remove);
				d.setBounds(0, 0, iconWidth, iconWidth);
				whitelistView.setCompoundDrawables(d, null, null, null);

			} else {

				Drawable d = context.getResources().getDrawable(
						R.drawable.ic_whitelist_add);
				d.setBounds(0, 0, iconWidth, iconWidth);
				whitelistView.setText(context.getString(R.string.add_to_whitelist));
				whitelistView.setCompoundDrawables(d, null, null, null);

			}
			// Adding onClickListener to the button
			whitelistView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {

                    int iconWidth = (int) GeneralUtils.getDpSize(context, 32);
                    // Row flag and shared whitelist are changed together before the label and
                    // icon, keeping the group view's whitelist marker correct on its next redraw.
                    if (row.isOnWhiteList()) {
                        ViewUtils.fadeInView(context, v, true);
                        row.setOnWhiteList(false);
                        whiteList.remove(row.getPackageName());

                        whitelistView.setText(context
                                .getString(R.string.add_to_whitelist));
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.ic_whitelist_add);
                        d.setBounds(0, 0, iconWidth, iconWidth);
                        whitelistView
                                .setCompoundDrawables(d, null, null, null);
                    } else {
                        ViewUtils.fadeInView(context, v, true);
                        row.setOnWhiteList(true);
                        whiteList.add(row.getPackageName());

                        whitelistView.setText(context
                                .getString(R.string.remove_from_whitelist));
                        Drawable d = context.getResources().getDrawable(
                                R.drawable.ic_whitelist_remove);
                        d.setBounds(0, 0, iconWidth, iconWidth);
                        whitelistView
                                .setCompoundDrawables(d, null, null, null);
                    }
                    // Saved after each toggle, so the change persists without any further action
                    // on the screen.
                    AppSettings.saveWhiteList(whiteList, context);

                }
            });
        }
        if (rooted) {

            disableView.setVisibility(View.VISIBLE);
            // Queries the package's current state through CleanUtils rather than the row flag, so
            // the label follows the system's state.
            if (CleanUtils.isAppDisabled(context, row.getPackageName())) {

                int iconWidth = (int) GeneralUtils.getDpSize(context, 32);

                Drawable d = context.getResources().getDrawable(
                        R.drawable.ic_check);
                d.setBounds(0, 0, iconWidth, iconWidth);
                disableView.setCompoundDrawables(d, null, null, null);
                disableView.setText(context.getString(R.string.enable_this_app));

            }

            disableView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // CleanUtils receives the label view, so any label or icon change after
                    // disabling happens there.
                    CleanUtils.disableApp(context, row, disableView);
                }
            });

        }

        return v;
    }

    /**
     * Returns the group's row rather than a separate child object, because the details panel shows
     * that same app.
     */
    @Override
    public Object getChild(int groupPosition, int childPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return 1;
    }

    @Override
    public Object getGroup(int groupPosition) {
        return items.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return items.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Position is used as the id; hasStableIds reports false, so ids are not expected to
        // survive reordering.
        return groupPosition;
    }

    /**
     * Builds one app row: name, size text, icon, whitelist marker, checkbox state, a background
     * that depends on expansion, permission highlighting in permissions sort mode, and a dimmed
     * look for disabled apps.
     */
    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded,
                             View convertView, ViewGroup parent) {
        LayoutInflater inflater = (LayoutInflater) context.getContext()
                .getSystemService(
                        context.getContext().LAYOUT_INFLATER_SERVICE);

        View v = inflater.inflate(R.layout.app_manager_list_group, null);

        LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        // Re-evaluated on every redraw so the bulk buttons stay off whenever no row is checked.
        if (listCheckedRows.isEmpty()) {
            btnStopAll.setEnabled(false);
            btnDelAll.setEnabled(false);
        }
        liLaButtonsForSelectedApps.setLayoutParams(params);

        CheckBox box = (CheckBox) v.findViewById(R.id.chkbox);

        // Attached before setChecked below, so restoring a ticked box also runs this listener; the
        // contains check then prevents a duplicate name.
        box.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView,
                                         boolean isChecked) {
                AppManagerRow row = getRow(groupPosition);
                row.setChecked(isChecked);

                LinearLayout.LayoutParams params = new android.widget.LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);

                if (isChecked) {
                    if (!listCheckedRows.contains(row.getPackageName())) {
                        listCheckedRows.add(row.getPackageName());
                    }
                    btnStopAll.setEnabled(true);
                    btnDelAll.setEnabled(true);
                } else {
                    listCheckedRows.remove(row.getPackageName());
                    // Buttons turn off only when the last checked row is unticked; with two rows
                    // checked, unticking one leaves both enabled.
                    if (listCheckedRows.isEmpty()) {
                        btnStopAll.setEnabled(false);
                        btnDelAll.setEnabled(false);
                    }
                }

                // Reassigning layout params makes the bar request a new layout after its button
                // states change.
                liLaButtonsForSelectedApps.setLayoutParams(params);
            }
        });

        if (getRow(groupPosition) != null) {

            TextView packageInfos = (TextView) v
                    .findViewById(R.id.tvPackageInfos);

            packageInfos.setText(getRow(groupPosition).getPackageSizeString());

            ImageView iv = (ImageView) v.findViewById(R.id.ivAppLauncherIcon);
            iv.setImageDrawable(getRow(groupPosition).getLauncherIcon());

            TextView tvAppName = (TextView) v.findViewById(R.id.tvAppName);
            tvAppName.setText(getRow(groupPosition).getName());

            if (!hideWhitelistItems && getRow(groupPosition).isOnWhiteList()) {
                v.findViewById(R.id.ivOnWhitelist).setVisibility(View.VISIBLE);
            }

            // listCheckedRows is the source of the tick state, because each call inflates a new
            // checkbox.
            if (listCheckedRows.contains(getRow(groupPosition)
                    .getPackageName())) {
                box.setChecked(true);
            } else {
                box.setChecked(false);
            }

            // Records the expanded group's position and top offset, which disableApps passes to
            // the activity.
            if (isExpanded) {
                scrollPosition = groupPosition;
				if (v != null) {
					scrollY = v.getTop();
				}
                v.setBackgroundColor(context.getResources().getColor(
                        R.color.white_grey_lighter));
            } else {
                v.setBackgroundColor(context.getResources().getColor(
                        R.color.white));
            }

            // sort mode 4 highlights apps with critical permissions
            if (sortBy == AppManagerActivity.SORT_BY_PERMISSIONS) {
                // Colours the row background when the app requests a critical permission; see
                // AppManagerRow.checkPermissions.
                getRow(groupPosition).checkPermissions(
                        (RelativeLayout) v.findViewById(R.id.reLa), context);
            }


            // Disabled apps get white text and an icon at 30% opacity; setAlpha(float) needs API
            // 11 (HONEYCOMB).
            if (getRow(groupPosition).isDisabled()) {

                tvAppName.setTextColor(Color.WHITE);
                packageInfos.setTextColor(Color.WHITE);

                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                    iv.setAlpha(0.3f);
            } else {


                // Colours are reset to black only when the text is white, otherwise the layout's
                // own colour is kept.
                if (tvAppName.getCurrentTextColor() == Color.WHITE) {

                    tvAppName
                            .setTextColor(Color.BLACK);

                    packageInfos.setTextColor(Color.BLACK);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB)
                        iv.setAlpha(1);
                }
            }


        }

        return v;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    /**
     * Throws IndexOutOfBoundsException for a position outside items.
     */
    public AppManagerRow getRow(int position) {
        return this.items.get(position);
    }

    public int getScrollPosition() {
        return scrollPosition;
    }

    public int getScrollY() {
        return scrollY;
    }

    public ArrayList<String> getListCheckedRows() {
        return listCheckedRows;
    }

    public List<AppManagerRow> getItems() {
        return items;
    }

    /**
     * Replaces the rows as given, with no filter or sort applied.
     */
    public void setItems(List<AppManagerRow> items) {
        this.items = items;
    }

    /**
     * Lets anonymous listeners pass this adapter, since this inside them refers to the listener.
     */
    public AppManagerListAdapter getAdapter() {
        return this;
    }

}
