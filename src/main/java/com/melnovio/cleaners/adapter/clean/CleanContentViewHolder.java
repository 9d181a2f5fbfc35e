/*
 * Holds the child-row views of item_clean_content, looked up once so that CleanRecycleAdapter can
 * bind rows without repeated findViewById calls. The adapter shows deleteButton only in manager
 * mode, where it hides checkBox and checkBoxText.
 */
package com.melnovio.cleaners.adapter.clean;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnovio.cleaners.R;
import com.thoughtbot.expandablerecyclerview.viewholders.ChildViewHolder;

public class CleanContentViewHolder extends ChildViewHolder {

    public TextView contentText;
    public ImageView iconImage;
    public TextView additionalText;
    public TextView checkBoxText;
    public CheckBox checkBox;
    public TextView deleteButton;

    public CleanContentViewHolder(View itemView) {
        super(itemView);
        contentText = itemView.findViewById(R.id.content_text);
        iconImage = itemView.findViewById(R.id.icon_image);
        additionalText = itemView.findViewById(R.id.additional_text);
        checkBoxText = itemView.findViewById(R.id.checkBoxText);
        checkBox = itemView.findViewById(R.id.check_box);
        deleteButton = itemView.findViewById(R.id.delete_button_app);
    }
}
