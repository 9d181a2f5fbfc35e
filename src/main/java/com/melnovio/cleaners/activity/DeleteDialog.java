/*
 * Activity that only inflates delete_dialog_layout and has no behaviour of its own.
 */
package com.melnovio.cleaners.activity;

import android.app.Activity;
import android.os.Bundle;

import com.melnovio.cleaners.R;

public class DeleteDialog extends Activity {

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.delete_dialog_layout);
  }
}
