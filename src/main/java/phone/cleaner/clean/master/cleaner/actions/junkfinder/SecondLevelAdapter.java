/*
 * Shows junk files in an expandable list, with each JunkGroup as a parent row and its JunkItems as
 * child rows, and keeps a selection list shared with the caller. The checkboxes on group and item
 * rows add entries to or remove them from checkedFiles. After each change, updateCheckedMb adds up
 * the on-disk sizes of the checked items and writes the total to tvCheckedFiles. A long press on a
 * child opens a dialog that can delete the file, check files from the same folder or with the same
 * extension, or open the file in another app. Groups must be supplied through setAlJunkGroup,
 * because the constructor leaves the list empty.
 */
package phone.cleaner.clean.master.cleaner.actions.junkfinder;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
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

import phone.cleaner.clean.master.cleaner.R;
import phone.cleaner.clean.master.cleaner.utils.ListUtils;
import phone.cleaner.clean.master.cleaner.utils.MemoryUtils;
import phone.cleaner.clean.master.cleaner.utils.ViewUtils;

/**
 * 垃圾文件查找器的二级可展开列表适配器。
 */
public class SecondLevelAdapter extends BaseExpandableListAdapter {
    // 从主活动的已检查文件。
    private ArrayList<Object> checkedFiles = new ArrayList<>();
    /**
     * Starts empty and is not set by the constructor, so the list shows nothing until
     * setAlJunkGroup supplies groups; the getter returns this same list object, so groups removed
     * during binding also disappear for the caller.
     */
    private ArrayList<JunkGroup> alJunkGroup = new ArrayList<>();
    private Context context;
    // 包含大文件的ExpandableListView。
    private ExpandableListView lvBigFiles;
    // 父组对象
    private JunkGroup parentGroup;
    /**
     * Label owned by the caller; updateCheckedMb shows or hides it and writes the summed size of
     * the checked items into it.
     */
    private TextView tvCheckedFiles;

    /**
     * 构造函数仅初始化适配器所用的变量。
     */
    public SecondLevelAdapter(Context context, ExpandableListView lvBigFiles, ArrayList<Object> checkedFiles, JunkGroup mainGroup, TextView tvCheckedFiles) {
        this.context = context;
        // Keeps the caller's list reference rather than a copy, so every add or remove made by
        // this adapter is seen by the caller, and the caller's changes are seen here.
        this.checkedFiles = checkedFiles;
        this.lvBigFiles = lvBigFiles;
        this.parentGroup = mainGroup;
        this.tvCheckedFiles = tvCheckedFiles;
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Positions index straight into the group's item list, so removing an item there shifts
        // every later child position down by one.
        return this.alJunkGroup.get(groupPosition).getAlJunkItems().get(childPosition);
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        return childPosition;
    }

    @Override
    public View getGroupView(final int groupPosition, final boolean isExpanded,
                             View convertView, final ViewGroup parent) {
        // A new row is inflated on every call and convertView is ignored, so no checkbox state or
        // listener can carry over from a recycled row.
        View currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.junk_finder_file_item, null);

        // 每个group view的click listener。
        // - 执行一个小动画，并显示此父行的子项
        currentView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ViewUtils.fadeInView(context, v, true);
                // The expand or collapse is delayed 200 ms so the fade animation plays first;
                // isExpanded is the state captured when the row was bound, so a click flips it.
                new Handler().postDelayed(new Thread() {
                    public void run() {
                        if (isExpanded) {
                            ((ExpandableListView) parent).collapseGroup(groupPosition);
                        } else {
                            ((ExpandableListView) parent).expandGroup(groupPosition);
                        }

                    }

                }, 200);
            }
        });
        // Guards against a position past the end, since groups can be removed from this list while
        // rows are being bound.
        if (alJunkGroup.size() > groupPosition) {
            final JunkGroup group = alJunkGroup.get(groupPosition);
            // A group that is flagged deleted or has no items left is removed here, and a redraw
            // is requested without it; for this pass the bare inflated row is returned.
            if (!group.isDeleted() && group.getAlJunkItems().size() > 0) {
                ImageView ivIcon = currentView.findViewById(R.id.ivIcon);
                CheckBox chkboxFile = currentView.findViewById(R.id.chkboxFile);
                TextView tvFileInfos = (TextView) currentView.findViewById(R.id.tvFileInfos);
                TextView tvFileName = (TextView) currentView.findViewById(R.id.tvFileName);
                TextView tvItemMbInfo = (TextView) currentView.findViewById(R.id.tvItemMbInfo);
                View relativeLayout = currentView.findViewById(R.id.reLa);

                relativeLayout.setBackgroundColor(context.getResources().getColor(R.color.white));

                tvFileName.setText(group.getName());
                // The checked state is restored before the listener is attached, so restoring it
                // does not fire onCheckedChanged.
                chkboxFile.setChecked(group.getChecked());
                if (group.getAlJunkItems() != null) {
                    tvFileInfos.setText(group.getAlJunkItems().size() + " " + context.getString(R.string.files));
                    tvItemMbInfo.setText(ListUtils.getArrayListItemsSizeInNice(group.getAlJunkItems()));
                    if (group.getDrawableIcon() == null) {
                        ivIcon.setImageDrawable(context.getResources().getDrawable(R.drawable.ic_help));
                    } else {
                        ivIcon.setImageDrawable(group.getDrawableIcon());
                    }
                }
                //将已选复选框的主要项目添加为父项
                chkboxFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                    @Override
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        // Checking a group adds the group object itself plus each of its items not
                        // already listed, and unchecking removes both; checkedFiles therefore
                        // holds JunkGroup and JunkItem entries mixed together.
                        group.setChecked(isChecked);
                        if (isChecked) {
                            checkedFiles.add(group);

                            if (group.getAlJunkItems() != null) {
                                for (JunkItem i : group.getAlJunkItems()) {
                                    if (!checkedFiles.contains(i)) {
                                        checkedFiles.add(i);
                                    }
                                }
                            }
                        } else {
                            checkedFiles.remove(group);

                            if (group.getAlJunkItems() != null) {
                                for (JunkItem i : group.getAlJunkItems()) {
                                    if (checkedFiles.contains(i)) {
                                        checkedFiles.remove(i);
                                    }
                                }
                            }
                        }
                        updateCheckedMb();

                        // A full refresh rebinds the child rows so their checkboxes reflect the
                        // new membership of checkedFiles.
                        getAdapter().notifyDataSetChanged();

                    }

                });
            } else {
                alJunkGroup.remove(group);
                notifyDataSetChanged();
            }
        }
        return currentView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition,
                             boolean isLastChild, View convertView, ViewGroup parent) {

        View currentView = ((LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.junk_finder_file_item, null);
        // getChild returns Object, so the cast relies on group item lists holding only JunkItem.
        final JunkItem child = (JunkItem) getChild(groupPosition, childPosition);
        if (!child.isDeleted()) {
            ImageView ivIcon = currentView.findViewById(R.id.ivIcon);
            CheckBox chkboxFile = currentView.findViewById(R.id.chkboxFile);
            TextView tvFileInfos = (TextView) currentView.findViewById(R.id.tvFileInfos);
            TextView tvItemMbInfo = (TextView) currentView.findViewById(R.id.tvItemMbInfo);
            TextView tvFileName = (TextView) currentView.findViewById(R.id.tvFileName);

            tvFileName.setText(child.getName());
            tvFileInfos.setText(child.getLocation());
            tvItemMbInfo.setText(MemoryUtils.formatSizeToString(child.getSize()));

            // A freshly inflated checkbox starts unchecked, so it only needs to be set when the
            // item is already in checkedFiles.
            if (checkedFiles.contains(child)) {
                chkboxFile.setChecked(true);
            }

            currentView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    createPopUp(child, groupPosition);
                    // Returning false leaves the long click unconsumed, so other handlers still
                    // receive it.
                    return false;
                }
            });
            chkboxFile.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

                @Override
                public void onCheckedChanged(CompoundButton buttonView,
                                             boolean isChecked) {
                    // A child toggle changes only that item's entry and moves the group's
                    // checkedItems count by one; for example, checking two of three items gives a
                    // count of 2. The group's own entry in checkedFiles stays as it was.
                    child.setChecked(isChecked);
                    if (isChecked) {
                        checkedFiles.add(child);
                        JunkGroup group = (JunkGroup) getGroup(groupPosition);
                        group.setCheckedItems(group.getCheckedItems() + 1);
                    } else {
                        checkedFiles.remove(child);
                        JunkGroup group = (JunkGroup) getGroup(groupPosition);
                        group.setCheckedItems(group.getCheckedItems() - 1);
                    }
                    updateCheckedMb();
                }

            });
        } else {
            // An item flagged deleted is dropped from its group while it is being bound, and the
            // row comes back unfilled.
            JunkGroup group = (JunkGroup) getGroup(groupPosition);
            group.getAlJunkItems().remove(child);
        }
        return currentView;
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        // The count still includes items flagged deleted until their rows are bound and they are
        // removed.
        return alJunkGroup.get(groupPosition).getAlJunkItems().size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return alJunkGroup.get(groupPosition);
    }

    @Override
    public int getGroupCount() {
        return alJunkGroup.size();
    }

    @Override
    public long getGroupId(int groupPosition) {
        // Ids are simply positions, so they move whenever a group before this one is removed.
        return groupPosition;
    }

    @Override
    public boolean hasStableIds() {
        return true;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        return true;
    }

    public ArrayList<JunkGroup> getAlJunkGroup() {
        return alJunkGroup;
    }

    public void setAlJunkGroup(ArrayList<JunkGroup> alJunkGroup) {
        this.alJunkGroup = alJunkGroup;
    }

    /**
     * 更新屏幕上的所选文件Mb（要删除的文件大小）。
     */
    private void updateCheckedMb() {
        // The label is shown when at least one entry is checked and hidden when none is.
        if (tvCheckedFiles.getVisibility() != View.VISIBLE
                && checkedFiles.size() > 0) {
            tvCheckedFiles.setVisibility(View.VISIBLE);
        } else if (checkedFiles.size()
                < 1) {
            tvCheckedFiles.setVisibility(View.GONE);
        }
        // Sizes are read from disk now rather than taken from the stored item size, and group
        // entries add nothing; for example, checked items of 1 MB and 3 MB give 4 MB. A file that
        // no longer exists counts as 0 because File.length returns 0.
        long checkedMb = 0;
        // 列表中也可能包含组对象，只统计文件项
        for (Object o : checkedFiles) {
            if (o instanceof JunkItem && ((JunkItem) o).getLocation() != null) {
                checkedMb = checkedMb + new File(((JunkItem) o).getLocation()).length();
            }
            // The text is rewritten on each pass and ends at the full total; with an empty list
            // the loop does not run, so the old text remains but the label is hidden.
            tvCheckedFiles.setText(context.getString(R.string.checked_files) + ": " + MemoryUtils.formatSizeToString(checkedMb));
        }
    }

    /**
     * Opens the dialog and wires its four buttons, each acting on the long-pressed item and on the
     * group at groupPosition.
     */
    protected void createPopUp(final JunkItem fileRow, final int groupPosition) {
        final DialogFileFinderPopUp dialog = new DialogFileFinderPopUp(context);
        dialog.show();
        dialog.getBtnDelete().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                File toRemove = new File(fileRow.getLocation());
                // The item is removed from its group and flagged deleted only if the file is
                // actually removed from disk; on failure the dialog stays open. A deleted item
                // left in checkedFiles then adds 0 to the total.
                if (toRemove.delete()) {
                    JunkGroup group = (JunkGroup) getGroup(groupPosition);
                    group.getAlJunkItems().remove(fileRow);
                    fileRow.setDeleted(true);
                    getAdapter().notifyDataSetChanged();
                    dialog.cancel();
                } else {
                    // 删除失败 — 提示用户
                    Toast.makeText(context, context.getResources().getString(R.string.cant_delete),
                            Toast.LENGTH_LONG).show();
                }
                updateCheckedMb();
            }
        });
        dialog.getBtnCheckAllFilesFromThisFolder().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Matching compares parent path strings and only covers this group's items; for
                // example, /sdcard/a/x.log selects /sdcard/a/y.tmp but not /sdcard/a/b/z.log.
                File fromFile = new File(fileRow.getLocation());
                File folder = fromFile.getParentFile();
                JunkGroup group = (JunkGroup) getGroup(groupPosition);
                for (JunkItem i : group.getAlJunkItems()) {
                    File current = new File(i.getLocation());
                    if (current.getParent().toString()
                            .equals(folder.toString())) {
                        if (!checkedFiles.contains(i)) {
                            checkedFiles.add(i);
                        }
                    }
                }
                // Redrawing the rows lets the child checkboxes pick up their new membership in
                // checkedFiles; the group's checkedItems count is not changed here.
                lvBigFiles.invalidateViews();
                dialog.cancel();
                updateCheckedMb();
            }
        });
        dialog.getBtnOpenWith().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    Intent intent = new Intent(android.content.Intent.ACTION_VIEW);

                    //获取文件
                    File file = new File(fileRow.getLocation());

                    //获取文件URI类型
                    String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(file.getName().substring(file.getName().lastIndexOf(".") + 1));

                    //设置Intent的数据类型
                    intent.setDataAndType(Uri.fromFile(file), type);
                    // If no app can handle the intent, startActivity throws, and the catch below
                    // shows a message; the dialog is closed either way.
                    context.startActivity(intent);

                } catch (Exception e) {
                    //没有应用程序可以打开此文件
                    Toast.makeText(context, context.getResources().getString(R.string.cannot_open_file),
                            Toast.LENGTH_LONG).show();
                }
                dialog.cancel();
            }
        });

        dialog.getBtnCheckSameFiles().setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The extension is the last four characters of the name, e.g. "clip.mp4" gives
                // ".mp4" and "photo.jpeg" gives "jpeg"; a shorter name is taken whole.
                int pos = Math.max(0, fileRow.getName().length() - 4);
                int to = fileRow.getName().length();
                String ext = fileRow.getName().substring(pos, to);

                // Only items in the same group are compared with the extension.
                JunkGroup group = (JunkGroup) getGroup(groupPosition);
                for (JunkItem i : group.getAlJunkItems()) {
                    if (i.getName().endsWith(ext)) {
                        if (!checkedFiles.contains(i)) {
                            checkedFiles.add(i);
                        }
                    }
                }
                updateCheckedMb();
                lvBigFiles.invalidateViews();
                dialog.cancel();
            }
        });
    }

    /**
     * Lets the anonymous listeners reach the adapter, since inside them this refers to the
     * listener.
     */
    public SecondLevelAdapter getAdapter() {
        return this;
    }

}
