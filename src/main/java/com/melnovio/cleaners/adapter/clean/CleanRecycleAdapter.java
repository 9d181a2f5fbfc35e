/*
 * Expandable list adapter with JunkGroup headers and JunkInfo rows. The sizes of checked rows are
 * summed into allAppSize and shown on clearText. Header and row checkboxes write the checked flag
 * into JunkInfo and rebind the list. In manager mode the checkboxes are hidden and each row gets a
 * delete button that starts an uninstall. The package is remembered in removeApp, so a later call
 * to remove() drops that row and shows the remaining total in allClearText.
 */
package com.melnovio.cleaners.adapter.clean;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.melnovio.cleaners.R;
import com.thoughtbot.expandablerecyclerview.ExpandableRecyclerViewAdapter;
import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import app.cleaner.util.CleanerUtils;

import java.util.Iterator;
import java.util.List;

public class CleanRecycleAdapter extends ExpandableRecyclerViewAdapter<CleanHeaderViewHolder, CleanContentViewHolder> {

    public Activity parentActivity;
    public TextView clearText;
    public long allAppSize ;
    public TextView allClearText;

    public List<? extends ExpandableGroup> groups;
    public boolean managerApp;

    /**
     * Package of the last uninstall request. remove() deletes the first row whose package matches
     * it, then sets it to null so no further rows match.
     */
    public String removeApp;

    public CleanRecycleAdapter(Activity activity, List<? extends ExpandableGroup> groups, TextView clearText) {
        // Plain cleaning mode: no allClearText and no delete buttons.
        this(activity, groups, clearText, null, false);
    }

    public CleanRecycleAdapter(Activity activity, List<? extends ExpandableGroup> groups, TextView clearText
            , TextView allClearText, boolean managerApp) {
        super(groups);
        this.clearText = clearText;
        this.parentActivity = activity;
        this.managerApp = managerApp;
        this.allClearText = allClearText;
        this.groups=groups;
        // Each JunkInfo starts checked, so the first label normally shows the sum of all sizes.
        repaintAllSize();
    }

    /**
     * Sums only checked rows across all groups, for example 10 MB checked plus 5 MB unchecked
     * gives 10 MB. The label is skipped when clearText is null.
     */
    private void repaintAllSize() {
        allAppSize = 0;
        for (ExpandableGroup list : getGroups()) {
            for (Object o : list.getItems()) {
                // Every group item must be a JunkInfo, or this cast throws ClassCastException.
                JunkInfo j = (JunkInfo) o;
                if(j.isChecked()) {
                    allAppSize += j.getSize();
                }
            }
        }
        if(clearText!=null) {
            clearText.setText(parentActivity.getResources().getString(R.string.clean_button_prefix) + CleanerUtils.formatSize(allAppSize));
        }
    }

    public long getAllAppSize (){
        return allAppSize;
    }

    public void remove(){
        // Unlike repaintAllSize, this total counts every remaining row whatever its checked state.
        // Only allClearText is updated; allAppSize keeps its earlier value.
        long currentallAppSize = 0;
        for (ExpandableGroup list : getGroups()) {
            Iterator iterator = list.getItems().iterator();
            while(iterator.hasNext()) {
                JunkInfo j = (JunkInfo) iterator.next();
                // Example: rows A (30 MB) and B (20 MB) with removeApp "A" leaves only B and shows
                // 20 MB. With removeApp null nothing matches, so the total is 50 MB.
                if (j.getPackageName().equals(removeApp)) {
                    removeApp = null;
                    iterator.remove();
                } else {
                    currentallAppSize += j.getSize();
                }
            }
        }
        if(allClearText!=null){
            allClearText.setText(CleanerUtils.formatSize(currentallAppSize));
        }
        // Rows were removed straight from the group lists, so the whole list is rebound.
        this.notifyDataSetChanged();
    }

    @Override
    public CleanContentViewHolder onCreateChildViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_clean_content, viewGroup, false);
        return new CleanContentViewHolder(v);
    }

    @Override
    public CleanHeaderViewHolder onCreateGroupViewHolder(ViewGroup viewGroup, int viewType) {
        View v = LayoutInflater.from(viewGroup.getContext())
                .inflate(R.layout.item_clean_header, viewGroup, false);
        return new CleanHeaderViewHolder(v);
    }


    @Override
    public void onBindChildViewHolder(final CleanContentViewHolder holder, int flatPosition, ExpandableGroup group
            , int childIndex) {
        // Groups must be JunkGroup instances for this cast to work.
        final JunkInfo info = ((JunkGroup) group).getItems().get(childIndex);
        holder.contentText.setText(info.getLabel());
        // A package that no longer exists throws NameNotFoundException. The row is still bound,
        // with its icon cleared.
        try {
            ApplicationInfo ai = parentActivity.getPackageManager().getApplicationInfo(info.getPackageName(), 0);
            Drawable drawable = parentActivity.getPackageManager().getApplicationIcon(ai);
            holder.iconImage.setImageDrawable(drawable);
        } catch (PackageManager.NameNotFoundException e) {
            holder.iconImage.setImageDrawable(null);
            e.printStackTrace();
        }

        holder.additionalText.setText(info.getPackageName());
        holder.checkBoxText.setText(CleanerUtils.formatSize(info.getSize()));
        holder.checkBox.setChecked(info.isChecked());
        // The listener is replaced on each bind and captures the JunkInfo bound now, so a recycled
        // holder toggles the right item.
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                info.setChecked(holder.checkBox.isChecked());
                // A full rebind is needed so the header recomputes its all-checked state and
                // checked size.
                notifyDataSetChanged();
                repaintAllSize();
            }
        });
        if (managerApp) {
            holder.checkBoxText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
            holder.deleteButton.setVisibility(View.VISIBLE);
            holder.deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(Intent.ACTION_DELETE);
                    i.setData(Uri.parse("package:" + info.getPackageName()));
                    // Recorded before the uninstaller starts so that remove() can find the row
                    // once parentActivity receives the result for request code 563.
                    removeApp = info.getPackageName();
                    // Asks the system uninstaller to report a result code back to the caller.
                    i.putExtra(Intent.EXTRA_RETURN_RESULT, true);
                    parentActivity.startActivityForResult(i, 563);
                }
            });
        }
    }

    @Override
    public void onBindGroupViewHolder(final CleanHeaderViewHolder holder, int flatPosition, ExpandableGroup group) {

        holder.textHeader.setText(group.getTitle());
        // The header box is checked only when every child is checked, and the size counts checked
        // children only. Example: 4 MB checked and 6 MB unchecked gives an unchecked box and 4 MB.
        // An empty group shows checked and 0.
        boolean isAllChecked = true;
        long size = 0;
        for (JunkInfo child : (List<JunkInfo>) group.getItems()) {
            if (!child.isChecked()) {
                isAllChecked = false;
            } else {
                size += child.getSize();
            }
        }
        holder.checkBoxText.setText(CleanerUtils.formatSize(size));
        holder.checkBox.setChecked(isAllChecked);
        holder.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the header applies the box's new state to every child, then refreshes
                // the total and the rows.
                if (holder.checkBox.isChecked()) {
                    for (JunkInfo child : (List<JunkInfo>) group.getItems()) {
                        child.setChecked(true);
                    }
                } else {
                    for (JunkInfo child : (List<JunkInfo>) group.getItems()) {
                        child.setChecked(false);
                    }
                }
                repaintAllSize();
                notifyDataSetChanged();
            }
        });
        if (managerApp) {
            holder.checkBoxText.setVisibility(View.GONE);
            holder.checkBox.setVisibility(View.GONE);
        }
    }

}
