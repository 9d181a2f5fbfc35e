// Stand-in for thoughtbot's ExpandableGroup (its served build is not androidx).
package com.thoughtbot.expandablerecyclerview.models;

import android.os.Parcel;

import java.io.Serializable;
import java.util.List;

/**
 * A title and its items. Subclasses parcel it through writeToParcel and the Parcel constructor, or
 * serialize it.
 */
public class ExpandableGroup<T> implements Serializable {
    private final String title;
    private final List<T> items;

    public ExpandableGroup(String title, List<T> items) {
        this.title = title;
        this.items = items;
    }

    @SuppressWarnings("unchecked")
    protected ExpandableGroup(Parcel in) {
        title = in.readString();
        items = in.readArrayList(getClass().getClassLoader());
    }

    /**
     * The library's group is Parcelable with its own layout; this pair of methods matches only
     * each other.
     */
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeList(items);
    }

    public String getTitle() {
        return title;
    }

    public List<T> getItems() {
        return items;
    }
}
