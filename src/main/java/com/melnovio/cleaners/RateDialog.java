/*
 * A rating dialog fragment. It logs an event when shown. Cancel logs and dismisses. Rate logs the
 * rounded star count, then sends ratings of 4 or more to the store listing and lower ratings to
 * the review screen, and dismisses in both cases.
 */
package com.melnovio.cleaners;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RatingBar;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.DialogFragment;

import com.melnovio.cleaners.activity.ReviewActivity;

import app.cleaner.util.Analytics;

import java.util.HashMap;

public class RateDialog extends DialogFragment {

    public static RateDialog newInstance() {
        return new RateDialog();
    }

    private void openPlayMarket() {
        // The market: scheme is tried first; if no activity can handle it, the web address of the
        // same listing is opened.
        final Uri uri = Uri.parse("market://details?id=" + getContext().getPackageName());
        final Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);

        // NO_HISTORY keeps the store screen out of the back stack once the user leaves it.
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + getContext().getPackageName())));
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        final View root = inflater.inflate(R.layout.dialog_rate, container, false);
        final RatingBar ratingBar = root.findViewById(R.id.rating_bar);
        root.findViewById(R.id.cancel_button).setOnClickListener(v -> {
            Analytics.logEvent("CLOSE_DIALOG_RATING");
            dismiss();
        });
        root.findViewById(R.id.rate_button).setOnClickListener(v -> {

            final HashMap<String, Object> params = new HashMap<>();
            // The logged value is rounded, but the threshold below tests the raw rating. So 3.5
            // stars logs 4 yet goes to the review screen.
            params.put("rate", Math.round(ratingBar.getRating()));
            Analytics.logEvent("CLICK_DIALOG_RATING", params);

            if (ratingBar.getRating() >= 4) {
                openPlayMarket();
            } else {
                // Started for a result with ReviewActivity.REQUEST as the request code.
                startActivityForResult(ReviewActivity.newIntent(getContext()), ReviewActivity.REQUEST);
            }
            dismiss();
        });
        return root;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        // Logged every time the view is created, which includes recreation after a configuration
        // change.
        Analytics.logEvent("SHOW_DIALOG_RATING");

        super.onViewCreated(view, savedInstanceState);
    }
}
