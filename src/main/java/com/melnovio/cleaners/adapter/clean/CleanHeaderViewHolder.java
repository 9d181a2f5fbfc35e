/*
 * Holds the group-header views of item_clean_header: the title, a checkbox that checks or unchecks
 * the whole group, and the text that shows the group's checked size.
 */
package com.melnovio.cleaners.adapter.clean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.melnovio.cleaners.R;
import com.thoughtbot.expandablerecyclerview.viewholders.GroupViewHolder;

public class CleanHeaderViewHolder extends GroupViewHolder {

    public TextView textHeader;
    public CheckBox checkBox;
    public TextView checkBoxText;


    public CleanHeaderViewHolder(View itemView) {
        super(itemView);
        textHeader = itemView.findViewById(R.id.text_header);
        checkBox = itemView.findViewById(R.id.check_box);
        checkBoxText = itemView.findViewById(R.id.checkBoxText);

    }
}
