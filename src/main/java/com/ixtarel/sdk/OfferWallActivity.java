/*
 * Builds three lists from answers of the IxtarelSdk singleton: offers for one category, the user's
 * clicks, and claims with pending rewards. The offers and clicks arrays are replaced by each
 * answer and rows are built in the same order, so a tapped row's position indexes the object
 * behind it. Tapping an offer opens its URL; tapping a click sends a claim and then reloads the
 * claims list.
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
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

import com.belrirel.quizcashreward.R;
import com.ixtarel.sdk.entities.ClaimForm;
import com.ixtarel.sdk.entities.IxtarelClaim;
import com.ixtarel.sdk.entities.IxtarelClick;
import com.ixtarel.sdk.entities.IxtarelOffer;
import com.ixtarel.sdk.entities.IxtarelPendingClaim;

import java.util.ArrayList;
import java.util.List;

/**
 * The offer wall: offers of the chosen category, the offers the user clicked (a tap sends a claim
 * for one), and the user's claims and pending rewards.
 */
public class OfferWallActivity extends AppCompatActivity {

  private IxtarelSdk sdk;
  private ListView offersList;
  private ListView clicksList;
  private ListView claimsList;
  /**
   * Empty rather than null until the first answer arrives.
   */
  private IxtarelOffer[] offers = new IxtarelOffer[]{};
  private IxtarelClick[] clicks = new IxtarelClick[]{};

  public static void start(Context context) {
    Intent intent = new Intent(context, OfferWallActivity.class);
    // The SDK keeps the application context, which can start activities only in a new task.
    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    context.startActivity(intent);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.ixtarel_activity_offer_wall);
    sdk = IxtarelSdk.getInstance();
    findViewById(R.id.ixtarel_title).setBackgroundColor(sdk.getPrimaryColor());
    offersList = findViewById(R.id.ixtarel_offers);
    clicksList = findViewById(R.id.ixtarel_clicks);
    claimsList = findViewById(R.id.ixtarel_claims);
    offersList.setOnItemClickListener((parent, view, position, id) -> openUrl(offers[position].getUrl()));
    clicksList.setOnItemClickListener((parent, view, position, id) -> claim(clicks[position]));

    LinearLayout categories = findViewById(R.id.ixtarel_categories);
    // The two arrays are parallel: names[i] labels the button for ids[i], so names needs at least
    // as many entries as ids, and ids must not be empty because ids[0] is loaded at start.
    String[] ids = getResources().getStringArray(R.array.ixtarel_offer_category_ids);
    String[] names = getResources().getStringArray(R.array.ixtarel_offer_category_names);
    for (int i = 0; i < ids.length; i++) {
      String categoryId = ids[i];
      Button button = new Button(this);
      button.setText(names[i]);
      // categoryId is a fresh local on each pass, so each button loads its own category.
      button.setOnClickListener(v -> loadOffers(categoryId));
      categories.addView(button);
    }
    loadOffers(ids[0]);
    loadClicks();
    loadClaims();
  }

  private void loadOffers(String categoryId) {
    // Switching category replaces offers and the list together, keeping row positions aligned with
    // the array.
    sdk.getOffersByCategory(categoryId, result -> {
      offers = result;
      List<String> rows = new ArrayList<>();
      for (IxtarelOffer offer : result) {
        rows.add(offer.getName() + "  +" + offer.getReward());
      }
      show(offersList, rows);
    });
  }

  private void loadClicks() {
    sdk.getClicks(result -> {
      clicks = result;
      List<String> rows = new ArrayList<>();
      for (IxtarelClick click : result) {
        rows.add(click.getOffer_name());
      }
      show(clicksList, rows);
    });
  }

  private void loadClaims() {
    // Pending claims are requested only after the claims answer, and the rows are shown once with
    // both: settled claims first, then pending ones.
    sdk.getClaims(claims -> sdk.getPendingClaims(pendingClaims -> {
      List<String> rows = new ArrayList<>();
      for (IxtarelClaim claim : claims) {
        rows.add(claim.getOffer_name() + ": " + claim.getStatus());
      }
      for (IxtarelPendingClaim pending : pendingClaims) {
        rows.add(pending.getOffer_name() + ": +" + pending.getReward() + " pending");
      }
      show(claimsList, rows);
    }));
  }

  private void claim(IxtarelClick click) {
    sdk.sendClaim(new ClaimForm(click.getId(), click.getOffer_id()), response -> {
      // A null response is shown as the request-failed text; otherwise the server's message is
      // shown.
      String message = response != null ? response.getMessage() : getString(R.string.ixtarel_request_failed);
      Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
      // Claims reload after either outcome, so the list picks up the new claim.
      loadClaims();
    });
  }

  private void openUrl(String url) {
    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
  }

  private void show(ListView list, List<String> rows) {
    // A new adapter on each call replaces every row of the list.
    list.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_list_item_1, rows));
  }
}
