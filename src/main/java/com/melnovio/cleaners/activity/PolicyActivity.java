/*
 * Sets up a toolbar with an up arrow, then fills a text view with a whole asset file read once at
 * creation; the up arrow closes the screen.
 */
package com.melnovio.cleaners.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * Shows a document shipped in the assets: the "url" extra names it, e.g. "policy" shows
 * policy.txt.
 */
public class PolicyActivity extends SpeedAbstractActivity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_policy);
    final Toolbar toolbar = findViewById(R.id.toolbar);
    setSupportActionBar(toolbar);
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    final TextView text = findViewById(R.id.content_text);
    // A document that is not shipped closes the screen.
    try (InputStream in = getAssets().open(getIntent().getStringExtra("url") + ".txt")) {
      // The \\A delimiter matches only at the start of input, so next() returns the whole file as
      // one token.
      text.setText(new Scanner(in, "UTF-8").useDelimiter("\\A").next());
    } catch (final IOException e) {
      finish();
    }
  }

  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    if (item.getItemId() == android.R.id.home) {
      finish();
    }
    return super.onOptionsItemSelected(item);
  }
}
