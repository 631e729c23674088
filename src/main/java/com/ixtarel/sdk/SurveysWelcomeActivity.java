/*
 * Builds one text field per entry of ixtarel_profile_questions and checks the answers on confirm:
 * all must be non-empty after trimming, and the postal code must match the SDK's pattern when one
 * is known. The button stays disabled while the answers are sent; an empty reply re-enables it,
 * and any other reply marks the user registered and replaces this screen with the survey wall.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrirel.quizcashreward.R;

import java.util.ArrayList;
import java.util.List;

/**
 * First visit to the survey wall: the user's eight profile answers go to the panelist service,
 * which registers the user; the surveys follow.
 */
public class SurveysWelcomeActivity extends AppCompatActivity {

  /** Index of the postal code in ixtarel_profile_questions. */
  private static final int POSTAL_CODE_ANSWER = 2;

  /**
   * Filled in question order, so answers.get(i) belongs to question i and POSTAL_CODE_ANSWER
   * indexes it; the question array needs at least three entries.
   */
  private final List<EditText> answers = new ArrayList<>();
  private IxtarelSdk sdk;
  private Button confirm;

  public static void start(Context context) {
    Intent intent = new Intent(context, SurveysWelcomeActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ixtarel_activity_surveys_welcome);
    sdk = IxtarelSdk.getInstance();
    findViewById(R.id.ixtarel_title).setBackgroundColor(sdk.getPrimaryColor());
    LinearLayout questions = findViewById(R.id.ixtarel_questions);
    for (String question : getResources().getStringArray(R.array.ixtarel_profile_questions)) {
      EditText answer = new EditText(this);
      answer.setHint(question);
      answer.setSingleLine();
      questions.addView(answer);
      answers.add(answer);
    }
    confirm = findViewById(R.id.ixtarel_continue);
    confirm.setBackgroundColor(sdk.getConfirmColor());
    confirm.setOnClickListener(v -> sendAnswers());
  }

  private void sendAnswers() {
    String[] values = new String[answers.size()];
    for (int i = 0; i < values.length; i++) {
      values[i] = answers.get(i).getText().toString().trim();
      // The first blank answer stops the check with a toast; an answer of only spaces counts as
      // blank.
      if (values[i].isEmpty()) {
        toast(R.string.ixtarel_answer_all);
        return;
      }
    }
    // Until the IP service has answered no pattern is known, and any postal code passes.
    String regex = sdk.getPostalCodeRegex();
    // String.matches needs the whole answer to match, so with a pattern such as \d{5} the answer
    // 12345-678 is rejected.
    if (!TextUtils.isEmpty(regex) && !values[POSTAL_CODE_ANSWER].matches(regex)) {
      toast(R.string.ixtarel_bad_postal_code);
      return;
    }
    // Disabled so a second tap cannot send the answers twice while the request is open.
    confirm.setEnabled(false);
    sdk.sendSurveyProfileAnswers(values, response -> {
      // TextUtils.isEmpty treats a null reply and an empty one alike as failure.
      if (TextUtils.isEmpty(response)) {
        toast(R.string.ixtarel_request_failed);
        confirm.setEnabled(true);
        return;
      }
      sdk.setUserRegistered();
      SurveysOfferWallActivity.start(this);
      finish();
    });
  }

  private void toast(int message) {
    Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
  }
}
