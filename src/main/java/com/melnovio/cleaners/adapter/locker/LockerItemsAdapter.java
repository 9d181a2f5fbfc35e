/*
 * Adapter that shows installed apps as rows with a lock check box, filled through setJunkInfoList
 * and empty until then. Each bind loads the app's icon by package name through LockUtils. A tap on
 * the box writes the new state back to the row's JunkInfo, then publishes the package on the lock
 * or unlock live data, which callers observe through the two getters.
 */
package com.melnovio.cleaners.adapter.locker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import e.m.a.m0.b.appinfo.AppInfo;
import e.m.a.m0.b.lock.LockUtils;

import java.util.List;

/**
 * Rows of installed apps with a lock toggle. A row's checked state is whether the app is locked;
 * toggling it reports the package on the lock or unlock live data.
 */
public class LockerItemsAdapter extends RecyclerView.Adapter<LockerItemsAdapter.ViewHolder> {

    /**
     * Used only to look up app info for icons while binding.
     */
    public Context context;
    /**
     * Null until the app list has been loaded.
     */
    public List<JunkInfo> junkInfoList;
    /**
     * Each holds only the latest package; setValue notifies active observers even when the same
     * package is set twice, and an observer that starts later receives the last value.
     */
    public MutableLiveData<String> lockAppLiveData = new MutableLiveData<>();
    public MutableLiveData<String> unlockAppLiveData = new MutableLiveData<>();

    public LockerItemsAdapter(Context context) {
        this.context = context;
    }

    /**
     * False until setJunkInfoList has been given a non-null list; an empty list still counts as
     * loaded.
     */
    public boolean isInit() {
        return junkInfoList != null;
    }

    public void setJunkInfoList(List<JunkInfo> junkInfoList) {
        this.junkInfoList = junkInfoList;
        notifyDataSetChanged();
    }

    public LiveData<String> getLockAppLiveData() {
        return lockAppLiveData;
    }

    public LiveData<String> getUnlockAppLiveData() {
        return unlockAppLiveData;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_locker_app, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        // Never reached while the list is null, because getItemCount then reports no rows.
        final JunkInfo info = junkInfoList.get(position);
        holder.title.setText(info.getLabel());
        // An app removed since the list was loaded gets no icon, rather than the one a recycled
        // row showed before.
        AppInfo appInfo = LockUtils.loadAppInfo(context, info.getPackageName());
        holder.icon.setImageDrawable(appInfo != null ? appInfo.getIcon() : null);
        holder.checkBox.setChecked(info.isChecked());
        // Set on every bind because holders are recycled, and each must capture its own row.
        holder.checkBox.setOnClickListener(v -> {
            // The box has already flipped itself when the click listener runs, so its state is the
            // user's new choice; storing it in info keeps the row right when it is rebound after
            // scrolling.
            info.setChecked(holder.checkBox.isChecked());
            if (info.isChecked()) {
                lockAppLiveData.setValue(info.getPackageName());
            } else {
                unlockAppLiveData.setValue(info.getPackageName());
            }
        });
    }

    @Override
    public int getItemCount() {
        return junkInfoList == null ? 0 : junkInfoList.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public ImageView icon;
        public TextView title;
        public CheckBox checkBox;

        public ViewHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.icon);
            title = itemView.findViewById(R.id.title);
            checkBox = itemView.findViewById(R.id.checkBox);
        }
    }
}
