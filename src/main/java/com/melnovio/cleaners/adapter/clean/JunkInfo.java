/*
 * One junk entry: a display label, a package name, a size in bytes as formatted by CleanerUtils,
 * an optional path and a checked flag. Equality and hashing use only packageName.
 */
package com.melnovio.cleaners.adapter.clean;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class JunkInfo implements Parcelable, Serializable {
    public String label;
    public String packageName;
    public long size;
    /**
     * New entries start selected, so a fresh list counts every size toward the total.
     */
    public boolean checked = true;
    public String path;

    /**
     * Leaves path null; the four-argument constructor or setPath can fill it in.
     */
    public JunkInfo(String label, String packageName, long size) {
        this.label = label;
        this.packageName = packageName;
        this.size = size;
    }

    public JunkInfo(String label, String packageName, long size, String path) {
        this.path = path;
        this.label = label;
        this.packageName = packageName;
        this.size = size;
    }

    public void setChecked(boolean checked) {
        this.checked = checked;
    }

    public String getPath() {
        return path;
    }

    public String getLabel() {
        return label;
    }

    public String getPackageName() {
        return packageName;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || JunkInfo.class != o.getClass()) return false;

        JunkInfo junkInfo = (JunkInfo) o;

        // Two entries with the same package but different paths or sizes are equal. Two entries
        // with null packages are also equal.
        return packageName != null ? packageName.equals(junkInfo.packageName) : junkInfo.packageName == null;
    }

    public long getSize() {
        return size;
    }

    public boolean isChecked() {
        return checked;
    }

    @Override
    public int hashCode() {
        return packageName != null ? packageName.hashCode() : 0;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.label);
        dest.writeString(this.packageName);
        dest.writeLong(this.size);
        // The boolean is stored as an int, 1 or 0, and read back as "== 1".
        dest.writeInt(this.checked ? 1 : 0);
        dest.writeString(this.path);
    }

    public void setPath(String path) {
        this.path = path;
    }

    /**
     * The fields are read in exactly the order writeToParcel wrote them: label, package, size,
     * checked, path.
     */
    public JunkInfo(Parcel in) {
        this.label = in.readString();
        this.packageName = in.readString();
        this.size = in.readLong();
        this.checked = in.readInt() == 1;
        this.path = in.readString();
    }


    public static final Creator<JunkInfo> CREATOR = new Creator<JunkInfo>() {
        @Override
        public JunkInfo createFromParcel(Parcel source) {
            return new JunkInfo(source);
        }

        @Override
        public JunkInfo[] newArray(int size) {
            return new JunkInfo[size];
        }
    };
}
