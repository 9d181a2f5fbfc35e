// Stand-in for thoughtbot's GroupViewHolder (its served build is not androidx).
package com.thoughtbot.expandablerecyclerview.viewholders;

import android.view.View;

import androidx.recyclerview.widget.RecyclerView;

/**
 * The row of a group; a click on it expands or collapses the group.
 */
public class GroupViewHolder extends RecyclerView.ViewHolder {
    public GroupViewHolder(View itemView) {
        // The library's holder also has expand and collapse hooks; this one has none.
        super(itemView);
    }
}
