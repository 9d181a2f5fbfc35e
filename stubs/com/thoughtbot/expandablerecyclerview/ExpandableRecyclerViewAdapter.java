// Stand-in for thoughtbot's ExpandableRecyclerViewAdapter (its served build is not androidx).
package com.thoughtbot.expandablerecyclerview;

import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

import java.util.List;

/**
 * Each group is a row, followed by a row per child while the group is expanded. Groups start
 * collapsed; a click on a group row or toggleGroup expands or collapses it.
 */
public abstract class ExpandableRecyclerViewAdapter<GVH extends GroupViewHolder, CVH extends ChildViewHolder>
        extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int CHILD = 1;
    private static final int GROUP = 2;

    private final List<? extends ExpandableGroup> groups;
    /**
     * Expansion lives only in this array; the library can also save and restore it through
     * onSaveInstanceState and onRestoreInstanceState, which this adapter lacks.
     */
    private final boolean[] expanded;

    public ExpandableRecyclerViewAdapter(List<? extends ExpandableGroup> groups) {
        this.groups = groups;
        this.expanded = new boolean[groups.size()];
    }

    public abstract GVH onCreateGroupViewHolder(ViewGroup parent, int viewType);

    public abstract CVH onCreateChildViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindChildViewHolder(CVH holder, int flatPosition, ExpandableGroup group, int childIndex);

    public abstract void onBindGroupViewHolder(GVH holder, int flatPosition, ExpandableGroup group);

    public List<? extends ExpandableGroup> getGroups() {
        return groups;
    }

    /** Expands or collapses the group at this flat position; returns true if now expanded. */
    public boolean toggleGroup(int flatPosition) {
        int group = unflatten(flatPosition)[0];
        expanded[group] = !expanded[group];
        // Rebinds every row, while the library notifies only the inserted or removed child range,
        // so RecyclerView animates just those rows.
        notifyDataSetChanged();
        return expanded[group];
    }

    /** The group index and child index (-1 for the group row) at a flat position. */
    private int[] unflatten(int flatPosition) {
        int position = flatPosition;
        for (int group = 0; group < groups.size(); group++) {
            if (position == 0) {
                return new int[] {group, -1};
            }
            int children = expanded[group] ? groups.get(group).getItems().size() : 0;
            if (position <= children) {
                return new int[] {group, position - 1};
            }
            position -= children + 1;
        }
        throw new IndexOutOfBoundsException("flat position " + flatPosition);
    }

    @Override
    public int getItemCount() {
        int count = groups.size();
        for (int group = 0; group < groups.size(); group++) {
            count += expanded[group] ? groups.get(group).getItems().size() : 0;
        }
        return count;
    }

    @Override
    public int getItemViewType(int position) {
        return unflatten(position)[1] == -1 ? GROUP : CHILD;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == CHILD) {
            return onCreateChildViewHolder(parent, viewType);
        }
        GVH holder = onCreateGroupViewHolder(parent, viewType);
        holder.itemView.setOnClickListener(v -> {
            if (holder.getBindingAdapterPosition() != RecyclerView.NO_POSITION) {
                toggleGroup(holder.getBindingAdapterPosition());
            }
        });
        return holder;
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        int[] place = unflatten(position);
        ExpandableGroup group = groups.get(place[0]);
        if (place[1] == -1) {
            onBindGroupViewHolder((GVH) holder, position, group);
        } else {
            onBindChildViewHolder((CVH) holder, position, group, place[1]);
        }
    }
}
