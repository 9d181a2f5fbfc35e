/*
 * Result screen of the speed-up flow. It reads the group list from the "JUNK_GROUPS" extra and
 * shows it through CleanRecycleAdapter. It then chooses one of two layouts. With no groups it
 * shows the empty-result image, text and finish button. With groups it shows the total size, the
 * item count and the clean button. The clean button forwards the same list to Step4 and closes
 * this screen. A banner ad is attached and shown on each resume and hidden on pause.
 */
package com.melnovio.cleaners.activity.speed;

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
import com.melnovio.cleaners.adapter.clean.JunkInfo;

import app.cleaner.util.Analytics;
import app.cleaner.util.CleanerUtils;
import app.ads.max.BannerAds;
import app.cleaner.util.RecyclerViews;

import java.io.Serializable;
import java.util.List;

public class SpeedUpActivityStep3Main extends SpeedAbstractActivity {

    public LinearLayout bannerContainer;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (!SplashActivity.isInit(this)) {
            return;
        }
        setContentView(R.layout.activity_speed_step3_main);

        Analytics.logEvent("SHOW_SPEED_3_ACTIVITY");

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setElevation(0);
        getSupportActionBar().setBackgroundDrawable(getResources().getDrawable(R.drawable.bg_speed));
        getSupportActionBar().setTitle(getResources().getString(R.string.title_speed_booster));

        RecyclerView recyclerView = findViewById(R.id.recycler_view);
        RecyclerViews.setup(recyclerView, this);

        bannerContainer = findViewById(R.id.banner_container);
        Button btnQuick = findViewById(R.id.btn_clean);
        Button btnCancel = findViewById(R.id.btn_finish);
        TextView sizeNote = findViewById(R.id.txt_remove_objects_size);
        TextView speedTxt = findViewById(R.id.txt_remove_objects);
        ImageView imageView = findViewById(R.id.img_empty_result);
        btnCancel.setOnClickListener(view -> finish());

        // The cast is unchecked; the key matches what Step2 writes.
        List<JunkGroup> categories = (List<JunkGroup>) getIntent().getExtras().getSerializable("JUNK_GROUPS");
        TextView itemsFound = findViewById(R.id.txt_items_found);
        // The adapter is built before the empty check, so it also receives a null or empty list
        // and is given the itemsFound view.
        CleanRecycleAdapter adapter = new CleanRecycleAdapter(this, categories, itemsFound);
        recyclerView.setAdapter(adapter);

        // Null or empty selects the empty-result layout; the clean button is hidden, so its
        // listener set below cannot fire.
        if (categories == null || categories.isEmpty()) {
            btnCancel.setVisibility(View.VISIBLE);
            imageView.setVisibility(View.VISIBLE);
            speedTxt.setVisibility(View.VISIBLE);
            sizeNote.setVisibility(View.GONE);
            btnQuick.setVisibility(View.GONE);
            itemsFound.setVisibility(View.GONE);
        } else {
            // Index 0 exists here because this branch runs only for a non-empty list.
            adapter.toggleGroup(0);
            btnCancel.setVisibility(View.GONE);
            imageView.setVisibility(View.GONE);
            speedTxt.setVisibility(View.GONE);
            sizeNote.setVisibility(View.VISIBLE);
            btnQuick.setVisibility(View.VISIBLE);
            itemsFound.setVisibility(View.VISIBLE);

            // total size of all listed items
            long totalSize = 0;
            // Sizes from every item of every group are summed, checked or not; items of 1000 and
            // 500 in one group and 250 in another give 1750, which goes to formatSize.
            for (JunkGroup junkCategory : categories) {
                for (JunkInfo junkInfo : junkCategory.getItems()) {
                    totalSize += junkInfo.getSize();
                }
            }
            sizeNote.setText(CleanerUtils.formatSize(totalSize));
        }

        // The list is serialized when the button is tapped, so Step4 receives the items in their
        // state at that moment.
        btnQuick.setOnClickListener(view -> {
            Intent intent = new Intent(SpeedUpActivityStep3Main.this, SpeedUpActivityStep4Done.class);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
            Bundle bundle = new Bundle();
            bundle.putSerializable("JUNK_GROUPS", (Serializable) categories);
            intent.putExtras(bundle);
            Analytics.logEvent("touch_SPEED_3_PROCESS");
            startActivity(intent);
            finish();
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The home arrow finishes here, and the item is still passed to the superclass afterwards.
        if (id == android.R.id.home) {
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Hidden on pause and re-attached on resume, so the banner follows whichever screen is in
        // front.
        BannerAds.hide();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Attaching on every resume rebinds the banner to this screen's container after another
        // screen has used it.
        BannerAds.attachToLayout(this, bannerContainer);
        BannerAds.show();
    }
}
