/*
 * Feedback form that posts the user's email and message as JSON and reacts to the HTTP status.
 * sendReview builds a Single that checks the message length, then sends androidId (read from the
 * stored CLICK_ID preference), email and body with OkHttp and emits the response code. The click
 * listener runs it on the io scheduler and handles the result on the main thread. A 200 sets
 * RESULT_OK and finishes, code 1 shows a too-short notice, and any other code or an error shows a
 * send failure. The send button stays unclickable while a request is pending.
 */
package com.melnovio.cleaners.activity;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Button;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.melnovio.cleaners.R;
import com.google.android.material.snackbar.Snackbar;

import io.reactivex.Single;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.disposables.Disposables;
import io.reactivex.schedulers.Schedulers;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

import org.json.JSONObject;

import java.net.HttpURLConnection;

public class ReviewActivity extends AppCompatActivity {
  public static final int REQUEST = 101;
  public EditText message;
  public EditText email;
  public Button bSend;
  /**
   * Starts as an empty disposable so onStop can dispose it even when nothing was sent.
   */
  public Disposable disposable = Disposables.empty();

  public static Intent newIntent(Context context) {
    return new Intent(context, ReviewActivity.class);
  }

  private Single<Integer> sendReview(final String email, final String message) {
    // This line runs when sendReview is called on the main thread from the click listener, before
    // subscription; only the Single's body moves to the io scheduler.
    bSend.setClickable(false);
    return Single.create(emitter -> {
      // Code 1 marks a message that is too short to send
      if (message.length() < 20) {
        // A 19-character message emits 1 without any network call, while 20 characters go on to
        // send; 1 cannot collide with a real HTTP status, which has three digits.
        emitter.onSuccess(1);
        return;
      }

      final SharedPreferences preferences = getSharedPreferences("GENERIC_PREFERENCES", MODE_PRIVATE);
      final JSONObject json = new JSONObject();
      // If no CLICK_ID is stored, getString returns null, and JSONObject.put with a null value
      // leaves the androidId key out.
      json.put("androidId", preferences.getString("CLICK_ID", null));
      json.put("email", email);
      json.put("body", message);
      final OkHttpClient client = new OkHttpClient();
      final RequestBody body = RequestBody.create(
          MediaType.parse("application/json; charset=utf-8"), json.toString()
      );

      // The cleaner.feedback.url system property can point this at a local server.
      final Request request = new Request.Builder()
          .url(System.getProperty("cleaner.feedback.url", "https://app-backend.example/api/v1/cleaner/feedback"))
          .post(body).build();

      // execute blocks until the server answers, which is why the Single subscribes on
      // Schedulers.io; an IOException thrown here reaches the subscriber's error callback through
      // Single.create.
      final Response response = client.newCall(request).execute();
      // Every status, including 4xx and 5xx, is emitted as a success value; only thrown exceptions
      // take the error path.
      emitter.onSuccess(response.code());
      response.close();
    });
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_review);
    getSupportActionBar().setTitle(getString(R.string.feedback_title));
    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    email = findViewById(R.id.text_email);
    message = findViewById(R.id.text_message);
    bSend = findViewById(R.id.saveButton);
    bSend.setOnClickListener(
        v ->
            disposable =
                sendReview(email.getText().toString(), message.getText().toString())
                    .subscribeOn(Schedulers.io())
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(
                        status -> {
                          bSend.setClickable(true);
                          // Only exactly 200 counts as sent, so other 2xx codes also show the
                          // send-error snackbar.
                          if (status == HttpURLConnection.HTTP_OK) {
                            setResult(RESULT_OK);
                            finish();
                          } else if (status == 1) {
                            Snackbar.make(bSend, getString(R.string.feedback_message_short), Snackbar.LENGTH_SHORT).show();
                          } else {
                            Snackbar.make(bSend, getString(R.string.feedback_send_err), Snackbar.LENGTH_SHORT).show();
                          }
                        },
                        throwable -> {
                          bSend.setClickable(true);
                          Snackbar.make(bSend, getString(R.string.feedback_send_err), Snackbar.LENGTH_SHORT).show();
                        }));
  }

  @Override
  public void onStop() {
    // Disposing on stop drops a pending result, so no snackbar or finish happens after the user
    // leaves mid-send. The button is turned back on, so the feedback can be sent again.
    disposable.dispose();
    bSend.setClickable(true);
    super.onStop();
  }
}
