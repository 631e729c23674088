/*
 * Lists the users referred by the current user in a vertical RecyclerView and shows how many there
 * are. onCreate sets up the toolbar and the list, then asks UserListLoader for referred users. The
 * result arrives through onUsersLoaded, which builds a new ReferralAdapter, or through onNoUsers,
 * which shows a toast and a zero count. Back and Up only finish this screen, returning to the
 * screen that started it.
 */
package com.belrirel.quizcashreward.activities;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;

import java.util.List;

import app.adapter.ReferralAdapter;
import app.auth.UserListLoader;
import app.model.User;

public class ReferralListActivity extends AppCompatActivity implements UserListLoader.UserListListener  {
    private ReferralListActivity activity;
    TextView totalReferralText;
    private RecyclerView referralRecycler;
    private ReferralAdapter referralAdapter;
    private UserListLoader referralPresenter;

    @Override
    public void onUsersLoaded(List<User> users) {
        // A new adapter replaces any earlier one, so a repeated load shows only the new list
        // instead of adding to it.
        referralAdapter = new ReferralAdapter(activity, users);
        referralRecycler.setAdapter(referralAdapter);
        // For example, three users give "Total Referral - 3".
        totalReferralText.setText("Total Referral - " + users.size());
    }

    @Override
    public void onBackPressed() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_referral_list);
        activity = ReferralListActivity.this;

        Toolbar toolbar = (Toolbar) findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_referred));
        setSupportActionBar(toolbar);

        if (getSupportActionBar() != null){
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        // The loader is created here, but loading starts only after the RecyclerView has its
        // layout manager, so a result can be shown as soon as it arrives.
        referralPresenter = new UserListLoader(activity, this);

        totalReferralText = (TextView) findViewById(R.id.id_tv_totalReferral);
        referralRecycler = (RecyclerView) findViewById(R.id.id_rcv_referralList);

        LinearLayoutManager llm = new LinearLayoutManager(activity);
        referralRecycler.setLayoutManager(llm);
        // This tells RecyclerView that changes to its items do not change its own size, so it can
        // skip resizing the list view.
        referralRecycler.setHasFixedSize(true);

        //CALL USER LOADER
        referralPresenter.loadReferredUsers();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onNoUsers() {
        Toast.makeText(activity, "No User Found", Toast.LENGTH_SHORT).show();
        // The count is set here because onUsersLoaded, which sets it otherwise, does not run when
        // there are no users.
        totalReferralText.setText("Total Referral - 0");
    }
}
