/*
 * Admin screen that lists withdraw requests loaded through WithdrawApi and links to the user list
 * and the full score list. Marking a request paid goes to WithdrawApi.markPaid, and
 * onWithdrawStatusUpdated then reloads the list, so rows change only after that round trip. The
 * details action loads the requester through UserRepository and shows a dialog; its Scores button
 * loads all scores before opening that user's filtered score view.
 */
package com.belrirel.quizcashreward.mylord;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import java.util.ArrayList;
import java.util.List;

import app.adapter.WithdrawRequestAdapter;
import app.auth.PointsManager;
import app.auth.UserRepository;
import app.auth.WithdrawApi;
import app.model.Score;
import app.model.User;
import app.model.WithdrawRecord;

public class WithdrawRequestActivity extends AppCompatActivity implements WithdrawApi.WithdrawListener, WithdrawRequestAdapter.WithdrawActionListener {
  private WithdrawRequestActivity context;
  private WithdrawRequestAdapter withdrawAdapter;
  private RecyclerView withdrawRecyclerView;

  private WithdrawApi withdrawPresenter;
  Button userButton;
  Button scoreButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acti_admim_wd_rqst);
    initUI();
  }

  private void initUI() {
    context = this;
    withdrawPresenter = new WithdrawApi(this,true, this);
    userButton=(Button) findViewById(R.id.id_btn_user);
    userButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        Intent intent = new Intent(context,UserListActivity.class);
        startActivity(intent);

      }
    });
    scoreButton=(Button) findViewById(R.id.id_btn_score);
    scoreButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Mode 0 makes AllScoreListActivity load every score itself rather than filter an earlier
        // selection.
        AppConstants.scoreViewMode = 0;
        Intent intent = new Intent(context,AllScoreListActivity.class);
        startActivity(intent);
      }
    });
    withdrawRecyclerView = (RecyclerView) findViewById(R.id.id_rcv_withdrawRequestList);
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
    withdrawRecyclerView.setLayoutManager(linearLayoutManager);
    withdrawRecyclerView.setHasFixedSize(true);
    withdrawPresenter.loadWithdrawRequests();
  }

  @Override
  public void onWithdrawRequestsLoaded(List<WithdrawRecord> records) {
    withdrawAdapter = new WithdrawRequestAdapter(context, records, this);
    withdrawRecyclerView.setAdapter(withdrawAdapter);

  }

  @Override
  public void onWithdrawUpdateFailed() {

  }

  @Override
  public void onNoWithdrawRequest() {
    // Clearing the adapter removes rows left from an earlier load, for example when the last
    // pending request was just marked paid and the reload returns none.
    withdrawRecyclerView.setAdapter(null);
    Toast.makeText(context, "No Request Available", Toast.LENGTH_SHORT).show();
  }

  public void onRejectClick(WithdrawRecord record) {

  }

  @Override
  public void onWithdrawStatusUpdated() {
    withdrawPresenter.loadWithdrawRequests();

  }

  @Override
  public void onWithdrawReadFailed() {

  }

  @Override
  public void onDetailsClick(final WithdrawRecord record) {
    // Only onUserFound acts, so a missing user or a read failure shows no dialog and no message.
    new UserRepository(context, new UserRepository.UserListener() {
      @Override
      public void onUserFound(User user) {
        showUserInfoDialog(user, record);
      }

      @Override
      public void onUserNotFound() {

      }

      @Override
      public void onReadFailed() {

      }

      @Override
      public void onUserUpdated() {

      }
    }).loadUserById(record.getUserID());
  }

  @Override
  public void onPaidClick(WithdrawRecord record) {
    withdrawPresenter.markPaid(record);

  }

  private void showUserInfoDialog(final User user, WithdrawRecord record) {
    // Values are joined with plain string concatenation, so any null value appears as the word
    // null.
    String message = "Name: " + user.getName()
        + "\n" + "UserId: " + user.getUserID()
        + "\n" + "Paytm Mobile: " + user.getMobile()
        + "\n" + "Paypal Email: " + user.getEmail()
        + "\n" + "Type: " + record.getPaymentType()
        + "\n" + "Withdraw Points: " + record.getWithdrawPoints();
    new AlertDialog.Builder(context).setTitle("User Info")
        .setMessage(message)
        .setCancelable(false)
        .setPositiveButton("Ok", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
          }
        })
        .setNegativeButton("Scores", new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            openUserScores(user.getUserID());
          }
        })
        .show();
  }
  public void openUserScores(final long userId){
    // Unlike UserListActivity, this waits for onScoreLoaded before opening the filtered view, so
    // the screen opens only after the load reports success. If no score is found or the load
    // fails, nothing opens.
    AppConstants.scoreList = new ArrayList<Score>();
    PointsManager scoreLoader = new PointsManager(context, true, new PointsManager.PointsListener() {
      @Override
      public void onScoreUpdated() {

      }

      @Override
      public void onScoreLoaded(Score response) {
        // The selection fields are set inside the callback, right before startActivity, so they
        // hold this user's id even if another screen changed them during the load.
        AppConstants.selectedUserId = userId;
        AppConstants.scoreViewMode = 1;
        Intent intent = new Intent(context,AllScoreListActivity.class);
        startActivity(intent);
      }


      @Override
      public void onLoadFailed() {

      }

      @Override
      public void onScoreNotFound() {

      }

      @Override
      public void onAddPointFailed() {

      }

      @Override
      public void onUpdateFailed() {

      }
    });
    scoreLoader.loadAllScores();
  }
}
