/*
 * Consent screen where the button records the GDPR state as DONE in AppPrefs, sets RESPONSE_CODE
 * as the result and closes. Links in the description text are made clickable.
 */
package com.melnovio.cleaners.activity;

import android.os.Bundle;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.melnovio.cleaners.R;
import com.melnovio.cleaners.SpeedAbstractActivity;

import app.cleaner.util.AppPrefs;
import app.cleaner.util.Analytics;

public class GdrpActivity extends SpeedAbstractActivity {

  /**
   * Codes for a caller that starts this screen for a result; the button sets RESPONSE_CODE as the
   * result.
   */
  public static final int REQUEST_CODE = 1941;
  public static final int RESPONSE_CODE = 1945;

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_gdrp);
    Analytics.logEvent("SHOW_GDRP_ACTIVITY");
    final Button apply = findViewById(R.id.button);
    final TextView description = findViewById(R.id.text2);
    description.setMovementMethod(LinkMovementMethod.getInstance());
    apply.setOnClickListener(
        new View.OnClickListener() {
          @Override
          public void onClick(final View v) {
            Analytics.logEvent("apply_GDRP");
            // Stores the enum constant's name, so the preference holds the text DONE.
            AppPrefs.setString(AppPrefs.Key.GDRP, AppPrefs.GdprState.DONE.name());
            setResult(RESPONSE_CODE);
            finish();
          }
        });
  }
}
