/*
 * Backs an expandable list of junk found on the device with four fixed groups, whose indices are
 * the constants below and which setUpJunkItems fills in that order. Each group row and file row
 * carries a checkbox. Toggling one updates the flags on the group and item objects and the shared
 * checkedFiles list, then redraws the list and recomputes the checked-size label through
 * updateCheckedMb. The app-junk group's first child is a nested list driven by SecondLevelAdapter,
 * which is handed the same checkedFiles list and label. A long press on a file row opens a dialog
 * to delete, open or bulk-check related files; rememberState records the expanded groups before it
 * shows, and resetState re-expands them when it is cancelled.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.MimeTypeMap;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;

/**
 * Row views are inflated fresh on every getGroupView and getChildView call instead of reusing
 * convertView, so no checkbox listener from an earlier binding survives on a recycled row.
 */
public class JunkListAdapter extends BaseExpandableListAdapter {

	/**
	 * Label showing the total size of checked files; updateCheckedMb shows it while checkedFiles
	 * is non-empty and hides it otherwise.
	 */
	private TextView tvCheckedFiles;
	private HashMap<String, Drawable> hmAppIcons;
	/**
	 * Scroll offset captured by rememberState just before the file dialog opens.
	 */
	protected int scrollY = 0;
	/**
	 * Static cache of packages already matched by fromWhichApp, shared by every instance, so later
	 * paths are checked against it first.
	 */
	private static List<PackageInfo> alreadyUsedPackages = new ArrayList<PackageInfo>();
	private ArrayList<JunkGroup> alJunkGroup = new ArrayList<JunkGroup>();
	public Context context;
	/**
	 * Holds both JunkGroup and JunkItem objects; the list itself allows duplicates, so callers
	 * guard adds with contains or getChecked checks.
	 */
	public ArrayList<Object> checkedFiles = new ArrayList<Object>();
	public ExpandableListView lvBigFiles;
	/**
	 * Four zeroed counters; the getter returns and the setter stores the array object itself.
	 */
	private int[] deletedFilesCount = { 0, 0, 0, 0 };
	public ArrayList<JunkItem> filteredListFiles = new ArrayList<JunkItem>();
	/**
	 * Group indices; setUpJunkItems inserts the groups at exactly these positions, and
	 * getChildView and the .apk cross-uncheck rely on them.
	 */
	public static final int APP_JUNK = 0;
	public static final int MORE_JUNK = 1;
	public static final int OLD_APKS = 2;
	public static final int BIG_FILES = 3;

	/**
	 * @param lvBigFiles  列表视图ExpandableListView
	 * @param hmAppIcons  应用图标Hash表
	 * @param tvCheckedFiles 显示被选中文件大小的TextView
	 */
	public JunkListAdapter(Context context, ExpandableListView lvBigFiles, HashMap<String, Drawable> hmAppIcons, TextView tvCheckedFiles) {
		super();
		this.context = context;
		this.lvBigFiles = lvBigFiles;
		this.hmAppIcons = hmAppIcons;
		this.tvCheckedFiles = tvCheckedFiles;
	}

	/**
	 * @作用：加载组视图布局文件（junk_finder_file_group）
	 */
	@Override
	public View getGroupView(final int groupPosition, boolean isExpanded, View convertView, final ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null parent on every call, so the previous convertView is discarded.
		convertView = infalInflater.inflate(R.layout.junk_finder_file_group, null);
		/**组视图布局文件元素及组成 :
		 * ivIcon ： 组文件图标
		 * chkboxGroup：组文件选择框
		 * tvGroupName ： 组文件名称
		 * tvGroupInfos ： 组文件数目
		 * tvGroupMbInfo ： 组文件大小信息
		 */
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		final CheckBox chkboxGroup = (CheckBox) convertView.findViewById(R.id.chkboxGroup);
		TextView tvGroupInfos = (TextView) convertView.findViewById(R.id.tvGroupInfos);
		TextView tvGroupMbInfo = (TextView) convertView.findViewById(R.id.tvGroupMbInfo);

		final JunkGroup group = (JunkGroup) getGroup(groupPosition);
		TextView tvGroupName = (TextView) convertView.findViewById(R.id.tvGroupName);
		tvGroupName.setText(group.getName());

		// Plain groups count their own items, while nested groups sum their sub-groups' items.
		if (group.getAlJunkItems() != null) {
			tvGroupInfos.setText(group.getAlJunkItems().size() + " " + context.getString(R.string.files));
			tvGroupMbInfo
					.setText(ListUtils.getArrayListItemsSizeInNice(group.getAlJunkItems()));
			ivIcon.setImageDrawable(group.getDrawableIcon());
		} else if (group.getAlJunkGroup() != null) {
			// Example: sub-groups holding 3 and 5 items give "8 files".
			int all = 0;
			for (JunkGroup junkgroup : group.getAlJunkGroup()) {
				all = all + junkgroup.getAlJunkItems().size();
			}
			tvGroupInfos.setText(all + " " + context.getString(R.string.files));
			tvGroupMbInfo
					.setText(ListUtils.getArrayListGroupsSizeInNice(group.getAlJunkGroup()));
			ivIcon.setImageDrawable(group.getDrawableIcon());
		}

		// The saved state is applied before the listener is attached, so restoring it does not
		// fire the cascade below.
		chkboxGroup.setChecked(group.getChecked());
		chkboxGroup.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				group.setChecked(isChecked);
				// Checking cascades to every unchecked item, or to every unchecked sub-group and
				// its unchecked items. The getChecked guards keep entries that are already checked
				// from being added to checkedFiles a second time.
				if (isChecked) {
					checkedFiles.add(group);

					if (group.getAlJunkItems() != null) {
						for (JunkItem item : group.getAlJunkItems()) {
							if (item != null && !item.getChecked()) {
								item.setChecked(true);
								checkedFiles.add(item);
							}
						}
					} else if (group.getAlJunkGroup() != null) {
						for (JunkGroup subgroup : group.getAlJunkGroup()) {

							if (subgroup != null && !subgroup.getChecked()) {
								subgroup.setChecked(true);
								checkedFiles.add(subgroup);

								for (JunkItem item : subgroup.getAlJunkItems()) {
									if (item != null && !item.getChecked()) {
										item.setChecked(true);
										checkedFiles.add(item);
									}
								}

							}
						}
					}
				} else {
					// Unchecking removes the group and every non-null item or sub-group
					// unconditionally, whatever its previous state.
					checkedFiles.remove(group);
					if (group.getAlJunkItems() != null) {
						for (JunkItem item : group.getAlJunkItems()) {
							if (item != null) {
								item.setChecked(false);
								checkedFiles.remove(item);
							}
						}
					} else if (group.getAlJunkGroup() != null) {
						for (JunkGroup subgroup : group.getAlJunkGroup()) {

							if (subgroup != null) {
								subgroup.setChecked(false);
								checkedFiles.remove(subgroup);

								for (JunkItem item : subgroup.getAlJunkItems()) {
									if (item != null) {
										item.setChecked(false);
										checkedFiles.remove(item);
									}
								}

							}
						}
					}

				}
				// Redraws the child rows so their checkboxes reflect the new flags, then refreshes
				// the size label.
				lvBigFiles.invalidateViews();
				updateCheckedMb();
			}
		});

		return convertView;
	}

	/**
	 * @作用：加载子Item布局文件（junk_finder_file_item）；第一组使用二级列表
	 */
	@Override
	public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
			View convertView, final ViewGroup parent) {

		LayoutInflater infalInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		convertView = infalInflater.inflate(R.layout.junk_finder_file_item, null);
		/**子Item布局文件元素及组成 ：
		 * ivIcon ： 图标
		 * chkboxFile：文件选择框
		 * tvFileName ： 文件名称
		 * tvFileInfos ： 文件路径
		 * tvItemMbInfo ： 文件大小信息
		 */
		ImageView ivIcon = (ImageView) convertView.findViewById(R.id.ivIcon);
		final CheckBox chkboxFile = (CheckBox) convertView.findViewById(R.id.chkboxFile);
		TextView tvFileInfos = (TextView) convertView.findViewById(R.id.tvFileInfos);
		TextView tvFileName = (TextView) convertView.findViewById(R.id.tvFileName);
		TextView tvItemMbInfo = (TextView) convertView.findViewById(R.id.tvItemMbInfo);

		// Every group except APP_JUNK shows plain file rows; APP_JUNK shows a nested list instead.
		if (groupPosition != APP_JUNK) {
			final JunkItem item = (JunkItem) getChild(groupPosition, childPosition);
			// getChild returns null for a position past the end of the list, and such a row is
			// hidden.
			if (item == null) {
				convertView.setVisibility(View.GONE);
			} else if (!item.isDeleted()) {

				tvFileName.setText(item.getName());
				tvFileInfos.setText(item.getLocation());
				tvItemMbInfo.setText(MemoryUtils.formatSizeToString(item.getSize()));
				ivIcon.setImageDrawable(item.getDrawableIcon());

				// The dialog's bulk-check buttons only add to checkedFiles, so the item's flag is
				// synced from the list here before the checkbox is set.
				if (checkedFiles != null && checkedFiles.contains(item)) {
					item.setChecked(true);
				}

				chkboxFile.setChecked(item.getChecked());
				chkboxFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						item.setChecked(isChecked);
						if (isChecked) {

							checkedFiles.add(item);
							JunkGroup group = (JunkGroup) getGroup(groupPosition);

							// the group becomes checked once all its items are checked
							if (!group.getChecked()) {
								boolean allItemsChecked = true;
								for (JunkItem itemi : group.getAlJunkItems()) {
									if (!itemi.getChecked()) {
										allItemsChecked = false;
										break;
									}
								}
								if (allItemsChecked) {
									checkedFiles.add(group);
									group.setChecked(true);
								}
							}

						} else {
							checkedFiles.remove(item);
							JunkGroup group = (JunkGroup) getGroup(groupPosition);
							// Unchecking any single item clears the group's check and removes the
							// group from checkedFiles.
							if (group.getChecked()) {
								for (JunkItem itemi : group.getAlJunkItems()) {
									if (!itemi.getChecked()) {
										break;
									}
								}
								group.setChecked(false);
								checkedFiles.remove(group);
							}
							// an apk can be listed both in old apks and big files, uncheck the other group too
							if (item.getName().contains(".apk") && groupPosition == BIG_FILES) {
								JunkGroup group2 = (JunkGroup) getGroup(OLD_APKS);
								if (group2.getChecked()) {
									for (JunkItem itemi : group2.getAlJunkItems()) {
										if (!itemi.getChecked()) {
											break;
										}
									}
									group2.setChecked(false);
									checkedFiles.remove(group2);
								}
							} else if (item.getName().contains(".apk") && groupPosition == OLD_APKS) {
								JunkGroup group2 = (JunkGroup) getGroup(BIG_FILES);
								if (group2.getChecked()) {
									for (JunkItem itemi : group2.getAlJunkItems()) {
										if (!itemi.getChecked()) {
											break;
										}
									}
									group2.setChecked(false);
									checkedFiles.remove(group2);
								}
							}
						}
						lvBigFiles.invalidateViews();
					}
				});

				convertView.setOnLongClickListener(new View.OnLongClickListener() {

					@Override
					public boolean onLongClick(View view) {
						// Returns false, so the long click is reported as not consumed.
						createPopUp(item, groupPosition, parent);
						return false;
					}
				});

			} else {
				((JunkGroup) this.getGroup(groupPosition)).getAlJunkItems().remove(item);
			}

			// Runs for every plain-group row, including hidden and deleted ones.
			updateCheckedMb();
		} else if (childPosition == 0) {
			// A fresh nested list and adapter are built on every call, sharing checkedFiles and
			// the size label with this adapter.
			CustExpListview secondLevelELV = new CustExpListview(context);
			SecondLevelAdapter adapter = new SecondLevelAdapter(context, secondLevelELV, checkedFiles,
					(JunkGroup) getGroup(groupPosition), tvCheckedFiles);
			adapter.setAlJunkGroup(alJunkGroup.get(groupPosition).getAlJunkGroup());
			secondLevelELV.setAdapter(adapter);
			secondLevelELV.setGroupIndicator(null);

			return secondLevelELV;
		}

		// Reached for plain file rows and for any APP_JUNK child other than position 0.
		return convertView;
	}

	/**
	 * Shows the file actions dialog for one row; each button handler ends with popup.cancel(),
	 * which fires the cancel listener and so runs resetState.
	 */
	public void createPopUp(final JunkItem fileRow, final int groupPosition, final ViewGroup group) {

		// Must run before the list is re-bound, so that the cancel listener can re-expand the same
		// groups.
		rememberState();

		final DialogFileFinderPopUp popup = new DialogFileFinderPopUp(context);
		popup.show();

		popup.getBtnDelete().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// When the delete fails, only a toast is shown and the dialog stays open.
				if (!new File(fileRow.getLocation()).delete()) {
					Toast.makeText(context, context.getResources().getString(R.string.cant_delete), Toast.LENGTH_SHORT).show();
				} else {
					filteredListFiles.remove(fileRow.getLocation());
					filteredListFiles.remove(fileRow);
					((JunkGroup) getGroup(groupPosition)).getAlJunkItems().remove(fileRow);
					fileRow.setDeleted(true);
					// Re-setting the adapter drops the expanded groups; the following cancel()
					// fires the cancel listener, whose resetState re-expands them.
					lvBigFiles.setAdapter(getInstance());
					lvBigFiles.invalidateViews();
					popup.cancel();
				}
			}
		});

		popup.getBtnCheckAllFilesFromThisFolder().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				File f = new File(fileRow.getLocation());
				f = f.getParentFile();
				for (JunkItem item : ((JunkGroup) getGroup(groupPosition)).getAlJunkItems()) {
					File file = new File(item.getLocation());
					// Only direct siblings match: for /sdcard/a/x.log the parent is /sdcard/a, so
					// /sdcard/a/y.tmp is added but /sdcard/a/b/z.tmp is not.
					if (file.getParent().toString().equals(f.toString())) {
						if (!checkedFiles.contains(item)) {
							checkedFiles.add(item);
						}
					}
				}
				lvBigFiles.invalidateViews();
				popup.cancel();
			}
		});

		popup.getBtnOpenWith().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				try {
					// The MIME type is looked up from the text after the last dot, e.g.
					// "report.pdf" gives "pdf". A name without a dot gives lastIndexOf -1, so the
					// whole name is used.
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW);
					File file = new File(fileRow.getLocation());
					intent.setDataAndType(Uri.fromFile(file),
							MimeTypeMap.getSingleton().getMimeTypeFromExtension(
									file.getName().substring(file.getName().lastIndexOf(".") + 1)));
					context.startActivity(intent);
				} catch (Exception e) {
					Toast.makeText(context, context.getResources().getString(R.string.cannot_open_file), Toast.LENGTH_LONG)
							.show();
				}
				popup.cancel();
			}
		});

		popup.getBtnCheckSameFiles().setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Takes the last four characters, so "clip.mp4" gives ".mp4". A shorter name is
				// taken whole.
				String fileExtension = fileRow.getName().substring(Math.max(0, fileRow.getName().length() - 4), fileRow.getName().length());
				for (JunkItem item : ((JunkGroup) getGroup(groupPosition)).getAlJunkItems()) {
					// Every item ending with that suffix is added once; the checkboxes pick it up
					// through the contains check in getChildView.
					if (item.getName().endsWith(fileExtension)) {
						if (!checkedFiles.contains(item)) {
							checkedFiles.add(item);
						}
					}
				}
				lvBigFiles.setAdapter(getInstance());
				lvBigFiles.invalidateViews();
				popup.cancel();
			}
		});

		popup.setOnCancelListener(new DialogInterface.OnCancelListener() {

			@Override
			public void onCancel(DialogInterface d) {
				resetState();
				lvBigFiles.invalidateViews();
			}
		});

	}

	/**
	 * Linear search by package name; when no package matches, the ic_info drawable is returned.
	 */
	@SuppressWarnings("deprecation")
	public static Drawable getAppIcon(Context context, String packageName, List<PackageInfo> packages) {
		for (PackageInfo pi : packages) {
			if (pi.packageName.equals(packageName)) {
				return pi.applicationInfo.loadIcon(context.getPackageManager());
			}
		}
		return context.getResources().getDrawable(R.drawable.ic_info);
	}

	/**
	 * Expects alJunkGroup to be empty, since ArrayList.add(index, e) requires index <= size; only
	 * the APP_JUNK group is built from sub-groups and takes the extra true argument.
	 */
	public void setUpJunkItems(ArrayList<JunkGroup> alJunkCategories, ArrayList<JunkItem> alMoreJunk, ArrayList<JunkItem> alOldApks,
			ArrayList<JunkItem> alBigFiles) {
		alJunkGroup.add(APP_JUNK, new JunkGroup(context.getString(R.string.junk_app_junk), alJunkCategories, context.getResources()
				.getDrawable(R.drawable.ic_junk_dark), true));
		alJunkGroup.add(MORE_JUNK, new JunkGroup(context.getString(R.string.junk_more_junk), alMoreJunk, context.getResources().getDrawable(
				R.drawable.ic_more_junk_dark)));
		alJunkGroup.add(OLD_APKS, new JunkGroup(context.getString(R.string.junk_old_apks), alOldApks, context.getResources()
				.getDrawable(R.drawable.ic_apk_dark)));
		alJunkGroup.add(BIG_FILES, new JunkGroup(context.getString(R.string.junk_big_files), alBigFiles, context.getResources().getDrawable(
				R.drawable.ic_file_dark)));
	}

	/**
	 * Returns the package whose name appears in the path and records its package and app name on
	 * the item. It returns null when the path has two characters or fewer, when packages is null,
	 * or when nothing matches.
	 */
	public static String fromWhichApp(String file, List<PackageInfo> packages, Context context, JunkItem item) {

		if (file.length() > 2 && packages != null) {

			// The cached pass also matches on the app label, e.g. a path containing the app's
			// display name.
			for (PackageInfo packInfo : alreadyUsedPackages) {
				if (packInfo.packageName != null && !"android".equals(packInfo.packageName)) {
					if (file.contains(packInfo.packageName)
							|| file.contains(context.getPackageManager().getApplicationLabel(packInfo.applicationInfo))) {
						item.setPackageName(packInfo.packageName);
						item.setAppName(context.getPackageManager().getApplicationLabel(packInfo.applicationInfo).toString());
						return packInfo.packageName;
					}
				}
			}

			// The full pass matches only on package name and adds each hit to the static cache for
			// later calls.
			for (PackageInfo packInfo : packages) {
				if (packInfo.packageName != null && !"android".equals(packInfo.packageName)) {
					if (file.contains(packInfo.packageName)) {
						item.setPackageName(packInfo.packageName);
						item.setAppName(context.getPackageManager().getApplicationLabel(packInfo.applicationInfo).toString());
						alreadyUsedPackages.add(packInfo);
						return packInfo.packageName;
					}
				}
			}
		}

		return null;
	}

	@Override
	public Object getGroup(int groupPosition) {
		return alJunkGroup.get(groupPosition);
	}

	@Override
	public Object getChild(int groupPosition, int childPosition) {
		// For a multi-level group the row itself is the nested list, so the first item is returned
		// whatever childPosition is.
		if (alJunkGroup.get(groupPosition).isMultiLevel()) {
			return alJunkGroup.get(groupPosition).getAlJunkItems().get(0);
		} else {
			if (alJunkGroup.get(groupPosition).getAlJunkItems().size() > childPosition) {
				return alJunkGroup.get(groupPosition).getAlJunkItems().get(childPosition);
			} else {
				return null;
			}
		}
	}

	@Override
	public long getGroupId(int groupPosition) {
		return groupPosition;
	}

	/**
	 * Ids are positions and are not stable, matching hasStableIds returning false.
	 */
	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		return false;
	}

	/**
	 * Lets the anonymous listeners reach the adapter, since this inside them refers to the
	 * listener.
	 */
	public JunkListAdapter getInstance() {
		return this;
	}

	public ArrayList<JunkItem> getFilteredListFiles() {
		return filteredListFiles;
	}

	/**
	 * Replaces the BIG_FILES group's item list with the given list; callers must redraw the list
	 * themselves.
	 */
	public void setBigFilesFiltered(ArrayList<JunkItem> filteredList) {
		alJunkGroup.get(BIG_FILES).setAlJunkItems(filteredList);
	}

	public ArrayList<JunkItem> getListCheckedFiles() {
		// The double cast through the raw type reinterprets the same list object; no element is
		// checked or copied.
		return (ArrayList<JunkItem>) (ArrayList) checkedFiles;
	}

	/**
	 * 获取ExpandableListView的组数目
	 */
	@Override
	public int getGroupCount() {
		return alJunkGroup.size();
	}

	/**
	 * 获取组中的子Item数目，多级组只有一个子Item（二级列表）
	 */
	@Override
	public int getChildrenCount(int groupPosition) {

		// Out-of-range or null groups report 0 children; a multi-level group reports 1, the nested
		// list.
		if (alJunkGroup != null && alJunkGroup.size() > groupPosition) {
			if (alJunkGroup.get(groupPosition) != null) {
				if (alJunkGroup.get(groupPosition).isMultiLevel()) {
					return 1;
				} else {
					if (alJunkGroup.get(groupPosition).getAlJunkItems() != null) {
						return alJunkGroup.get(groupPosition).getAlJunkItems().size();
					} else if (alJunkGroup.get(groupPosition).getAlJunkGroup() != null) {
						return alJunkGroup.get(groupPosition).getAlJunkGroup().size();
					}
				}
			}
		}

		return 0;
	}

	public int[] getDeletedFilesCount() {
		return deletedFilesCount;
	}

	public void setDeletedFilesCount(int[] deletedFilesCount) {
		this.deletedFilesCount = deletedFilesCount;
	}

	@SuppressWarnings({ "unchecked", "rawtypes" })
	public void updateCheckedMb() {
		// The label is shown once something is checked and hidden when checkedFiles is empty.
		if (!(tvCheckedFiles.getVisibility() == View.VISIBLE) && checkedFiles.size() > 0) {
			tvCheckedFiles.setVisibility(View.VISIBLE);
		} else if (checkedFiles.size() < 1) {
			tvCheckedFiles.setVisibility(View.GONE);
		}

		// Sizes are read from disk each time, and File.length() gives 0 for a missing file.
		// Example: checked files of 1,048,576 and 524,288 bytes give 1,572,864, which is passed to
		// formatSizeToString.
		long checkedMemorySize = 0;
		for (JunkItem item : getListCheckedFiles()) {
			if (item.getLocation() != null)
				checkedMemorySize = checkedMemorySize + new File(item.getLocation()).length();

			tvCheckedFiles.setText(context.getString(R.string.checked_files) + ": "
					+ MemoryUtils.formatSizeToString(checkedMemorySize));
		}

	}

	private void rememberState() {
		// Expanded indices are stored as concatenated digits, e.g. groups 0 and 3 expanded give
		// "03".
		JunkFinderActivity.sExpandedGroups = "";
		int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			if (lvBigFiles.isGroupExpanded(i)) {
				JunkFinderActivity.sExpandedGroups = JunkFinderActivity.sExpandedGroups + "" + i;
			}
		}

		scrollY = lvBigFiles.getScrollY();
	}

	public void resetState() {
		int count = getGroupCount();
		for (int i = 0; i < count; i++) {
			// A substring test on the digit string; with four groups every index is a single
			// digit. From ICE_CREAM_SANDWICH on, the two-argument expandGroup animates the
			// expansion.
			if (JunkFinderActivity.sExpandedGroups.contains(i + "")) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.ICE_CREAM_SANDWICH) {
					lvBigFiles.expandGroup(i, true);
				} else {
					lvBigFiles.expandGroup(i);
				}
			}
		}

	}

}
