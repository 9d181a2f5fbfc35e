/*
 * Results screen of the CPU flow. It reads the groups from the "JUNK_GROUPS" extra into a
 * CleanRecycleAdapter and switches between an all-clear state and a clean state. In the clean
 * state the number shown is the item count of the first group, and the clean button passes the
 * same list on to CpuActivity4Done. A banner ad is attached and shown in onResume and hidden in
 * onPause.
 */
package com.melnovio.cleaners.activity.cpu;

import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;
import com.melnovio.cleaners.activity.SplashActivity;
import com.melnovio.cleaners.adapter.clean.CleanRecycleAdapter;
import com.melnovio.cleaners.adapter.clean.JunkGroup;

import app.ads.max.BannerAds;
import app.cleaner.util.Analytics;
import app.cleaner.util.RecyclerViews;

import java.io.Serializable;
import java.util.List;

public class CpuActivity3Main extends SpeedAbstractActivity {
    /**
     * Looked up in onCreate; onResume attaches the banner to it each time the screen returns.
     */
    public LinearLayout bannerContainer;

    @SuppressWarnings("unchecked")
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_cpu_step3_main);
        Analytics.logEvent("SHOW_CPU_3_ACTIVITY");

        //Toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_cpu));

        getSupportActionBar().setTitle(getResources().getString(2131887187 - 1000));

        RecyclerView recycler = findViewById(R.id.recycler_view);
        RecyclerViews.setup(recycler, this);

        // banners
        bannerContainer = findViewById(R.id.banner_container);

        // buttons
        Button button = findViewById(R.id.btn_clean);
        Button finishButton = findViewById(R.id.btn_finish);

        TextView txtRemoveObjectsSize = findViewById(R.id.txt_remove_objects_size);
        TextView txtRemoveObjects = findViewById(R.id.txt_remove_objects);
        ImageView imageView = findViewById(R.id.img_empty_result);

        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        Bundle bundle = getIntent().getExtras();
        // Unchecked cast of the list CpuActivity2Loader put in the extra; it may be null, which
        // the empty branch below handles.
        final List<JunkGroup> junkGroups = (List<JunkGroup>) bundle.getSerializable("JUNK_GROUPS");

        TextView itemsFound = findViewById(R.id.txt_items_found);
        // The adapter receives the list as it is, even when it is null or empty.
        CleanRecycleAdapter adapter = new CleanRecycleAdapter(CpuActivity3Main.this, junkGroups, null);
        recycler.setAdapter(adapter);

        // no data
        if (junkGroups == null || junkGroups.isEmpty()) {
            finishButton.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            txtRemoveObjects.setVisibility(View.VISIBLE);
            txtRemoveObjectsSize.setVisibility(View.GONE);
            button.setVisibility(View.GONE);
            itemsFound.setVisibility(View.GONE);
            Analytics.logEvent("SHOW_CPUACTIVITY3MAIN_ACTIVITY_ALLOK");
        } else { // we have data
            // Toggles group 0, the only group the loader produces.
            adapter.toggleGroup(0);

            finishButton.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            txtRemoveObjects.setVisibility(View.GONE);
            txtRemoveObjectsSize.setVisibility(View.VISIBLE);
            button.setVisibility(View.VISIBLE);
            itemsFound.setVisibility(View.VISIBLE);

            // Only the first group is counted; for a group of 12 apps the text reads 12.
            long itemCount = junkGroups.get(0).getItems().size();
            txtRemoveObjectsSize.setText(String.valueOf(itemCount));
            itemsFound.setText(getResources().getString(R.string.junk_group_cpu_apps));
        }

        // The listener is set in both states but can only be reached when the button is visible.
        // It finishes this screen so back does not return to the list.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(CpuActivity3Main.this, CpuActivity4Done.class);
                intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK);
                Bundle bundle = new Bundle();
                bundle.putSerializable("JUNK_GROUPS", (Serializable) junkGroups);
                intent.putExtras(bundle);
                Analytics.logEvent("touch_CPU_3_PROCESS");
                startActivity(intent);
                finish();
            }
        });
    }


    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The home arrow finishes the screen, and the call still goes on to super afterwards.
        switch (item.getItemId()) {
            case android.R.id.home:
                finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause()
    {
        super.onPause();

        // Banners are hidden while the screen is paused; onResume attaches and shows them again.
        BannerAds.hide();
    }

    @Override
    public void onResume() {
        super.onResume();

        BannerAds.attachToLayout(this, bannerContainer);
        BannerAds.show();
    }

}
