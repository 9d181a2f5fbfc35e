/*
 * Adapter for choosing a lock timeout: setTimeouts builds one row per minute value and marks the
 * row whose timeout equals the selected one. A tap only publishes the row's TimeoutItem on the
 * clickable live data. The mark moves only when the caller passes the new value to refresh, which
 * redraws every row.
 */
package com.melnovio.cleaners.adapter.locker;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.lifecycle.LiveData;
import androidx.lifecycle.MutableLiveData;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;

import e.m.a.m0.b.lock.LockUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of lock timeout choices with the selected one marked. A tapped row is reported on the
 * clickable live data.
 */
public class TimeoutItemsAdapter extends RecyclerView.Adapter<TimeoutItemsAdapter.ViewHolder> {

    public List<TimeoutItem> items = new ArrayList<>();
    /**
     * Compared with each row's timeout in minutes; no row is marked when it matches none, and
     * every row with an equal value is marked.
     */
    public int selectedTimeout;
    public MutableLiveData<TimeoutItem> liveDataClickable = new MutableLiveData<>();

    /**
     * One row per value in minutes, titled from LockUtils.timeoutItem.
     */
    public void setTimeouts(Context context, int[] timeouts, int selectedTimeout) {
        // Clearing first makes a second call replace the rows rather than append to them; an empty
        // array leaves no rows.
        items.clear();
        for (int minutes : timeouts) {
            items.add(LockUtils.timeoutItem(context, minutes));
        }
        refresh(selectedTimeout);
    }

    public void refresh(int selectedTimeout) {
        this.selectedTimeout = selectedTimeout;
        notifyDataSetChanged();
    }

    public LiveData<TimeoutItem> getLiveDataClickable() {
        return liveDataClickable;
    }

    @NonNull
    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.item_locker_timeout, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        final TimeoutItem item = items.get(position);
        holder.title.setText(item.getTitle());
        // For example, timeouts {1, 5, 10} with selectedTimeout 5 mark only the second row.
        holder.radioButton.setChecked(item.getTimeout() == selectedTimeout);
        // Set on each bind so a recycled row reports the item it now shows, not the one it was
        // created for.
        holder.itemView.setOnClickListener(v -> liveDataClickable.setValue(item));
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        public TextView title;
        public RadioButton radioButton;

        public ViewHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.title);
            radioButton = itemView.findViewById(R.id.checkBox);
        }
    }

    /**
     * A timeout in minutes with its display title.
     */
    public static class TimeoutItem {
        public String title;
        public int timeout;

        public TimeoutItem(String title, int timeout) {
            this.title = title;
            this.timeout = timeout;
        }

        public String getTitle() {
            return title;
        }

        public int getTimeout() {
            return timeout;
        }
    }
}
