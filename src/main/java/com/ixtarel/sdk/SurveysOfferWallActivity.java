/*
 * Asks the IxtarelSdk singleton for survey providers once, adds a button per provider, and loads
 * the first provider's surveys; each button reloads the list for its provider. The surveys array
 * is replaced with each answer and rows follow its order, so a tapped row's position opens that
 * survey's URL.
 */
package com.ixtarel.sdk;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;

import androidx.appcompat.app.AppCompatActivity;

import com.belrirel.quizcashreward.R;
import com.ixtarel.sdk.entities.IxtarelSurvey;
import com.ixtarel.sdk.entities.IxtarelSurveysProvider;

import java.util.ArrayList;
import java.util.List;

/**
 * The survey wall of a registered user: one tab per survey provider, and that provider's surveys.
 */
public class SurveysOfferWallActivity extends AppCompatActivity {

  private IxtarelSdk sdk;
  private ListView surveysList;
  private IxtarelSurvey[] surveys = new IxtarelSurvey[]{};

  public static void start(Context context) {
    Intent intent = new Intent(context, SurveysOfferWallActivity.class);
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ixtarel_activity_surveys_offer_wall);
    sdk = IxtarelSdk.getInstance();
    findViewById(R.id.ixtarel_title).setBackgroundColor(sdk.getPrimaryColor());
    surveysList = findViewById(R.id.ixtarel_surveys);
    surveysList.setOnItemClickListener((parent, view, position, id) ->
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(surveys[position].getUrl()))));

    LinearLayout tabs = findViewById(R.id.ixtarel_providers);
    sdk.getSurveysProviders(providers -> {
      for (IxtarelSurveysProvider provider : providers) {
        Button button = new Button(this);
        button.setText(provider.getName());
        button.setOnClickListener(v -> loadSurveys(provider.getId()));
        tabs.addView(button);
      }
      // With no providers no tab is added and the list stays empty.
      if (providers.length > 0) {
        loadSurveys(providers[0].getId());
      }
    });
  }

  private void loadSurveys(String providerId) {
    sdk.getSurveys(providerId, result -> {
      surveys = result;
      List<String> rows = new ArrayList<>();
      for (IxtarelSurvey survey : result) {
        // Each row shows name, reward, one star per score point and the count; a survey "Poll"
        // with reward 20, score 3 and count 15 reads "Poll  +20", three stars, then "15 done".
        // String.repeat throws for a negative score.
        rows.add(survey.getName() + "  +" + survey.getReward() + "  " + "\u2605".repeat(survey.getScore())
            + "  " + survey.getCount() + " done");
      }
      surveysList.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
    });
  }
}
