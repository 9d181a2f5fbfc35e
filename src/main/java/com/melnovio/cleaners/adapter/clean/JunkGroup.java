/*
 * An expandable-list group of JunkInfo rows tagged with a CleanCategory. It can be parcelled: the
 * parent writes the title and items first, then the category follows as its enum name.
 */
package com.melnovio.cleaners.adapter.clean;

import android.os.Parcel;
import android.os.Parcelable;

import com.thoughtbot.expandablerecyclerview.models.ExpandableGroup;

import app.clean.category.CleanCategory;

import java.io.Serializable;
import java.util.List;

public class JunkGroup extends ExpandableGroup<JunkInfo> implements Serializable, Parcelable {

    public CleanCategory category;

    public JunkGroup(String name, CleanCategory category, List<JunkInfo> items) {
        super(name, items);
        this.category = category;
    }

    /**
     * Replaces the contents in place, so the list object the adapter already holds stays the same
     * and reflects the new items.
     */
    public void setItems(List<JunkInfo> items) {
        getItems().clear();
        getItems().addAll(items);
    }


    public CleanCategory getCategory() {
        return category;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        // The category is written after the parent's data, and the Parcel constructor reads the
        // same fields in this order. Both sides must stay in step.
        dest.writeString(category.name());
    }

    public JunkGroup(Parcel in) {
        super(in);
        // Maps the stored name back to a CleanCategory with byName.
        category = CleanCategory.byName(in.readString());
    }

    public static final Creator<JunkGroup> CREATOR = new Creator<JunkGroup>() {
        @Override
        public JunkGroup createFromParcel(Parcel source) {
            return new JunkGroup(source);
        }

        @Override
        public JunkGroup[] newArray(int size) {
            return new JunkGroup[size];
        }
    };
}
