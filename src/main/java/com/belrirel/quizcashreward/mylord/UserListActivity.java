/*
 * Admin screen that lists every user and lets the admin open one user's scores or deactivate that
 * user. On setup it clears AppConstants.scoreList and starts loading all scores with a listener
 * that ignores every callback. It then asks UserListLoader for the users, whose arrival fills the
 * list view. Choosing a user's scores only sets the shared selection fields and opens
 * AllScoreListActivity in filtered mode, which reads whatever AppConstants.scoreList holds at that
 * moment.
 */
package com.belrirel.quizcashreward.mylord;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.UserAdapter;
import app.auth.PointsManager;
import app.auth.UserListLoader;
import app.model.Score;
import app.model.User;

public class UserListActivity extends AppCompatActivity implements UserListLoader.UserListListener, UserAdapter.UserActionListener{
    private UserListActivity context;
    private UserAdapter userAdapter;
    private RecyclerView userRecyclerView;
    TextView totalUserText;
    private UserListLoader userPresenter;
    PointsManager scoreLoader;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_admim_usr_lst);
        initUI();
    }

    private void initUI(){
        context=this;
        userPresenter= new UserListLoader(this,this);
        // A fresh empty list replaces any earlier scores before loadAllScores is called, because
        // onAllScoreClick later relies on this list rather than loading its own.
        AppConstants.scoreList = new ArrayList<Score>();
        scoreLoader = new PointsManager(context, true, new PointsManager.PointsListener() {
            @Override
            public void onScoreUpdated() {

            }

            @Override
            public void onScoreLoaded(Score response) {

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
        totalUserText = (TextView) findViewById(R.id.id_tv_totalUser);
        userRecyclerView = (RecyclerView) findViewById(R.id.id_rcv_userList);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        userRecyclerView.setLayoutManager(linearLayoutManager);
        userRecyclerView.setHasFixedSize(true);
        userPresenter.loadAllUsers();
    }

    @Override
    public void onUsersLoaded(List<User> users) {
        // Reverses the loader's list in place before handing it to the adapter, so the adapter and
        // the loader share the same reversed list.
        Collections.reverse(users);
        userAdapter = new UserAdapter(context, users, this);
        userRecyclerView.setAdapter(userAdapter);
        totalUserText.setText("Total User - " + users.size());
    }

    @Override
    public void onNoUsers() {
        Toast.makeText(context,"No User Found",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAllScoreClick(long userId) {
        // Both fields must be set before startActivity because AllScoreListActivity reads them
        // during its own setup. Mode 1 skips loading, so scores appear only if the load started in
        // initUI has already filled AppConstants.scoreList.
        AppConstants.selectedUserId = userId;
        AppConstants.scoreViewMode = 1;
        Intent intent = new Intent(context,AllScoreListActivity.class);
        startActivity(intent);

    }

    @Override
    public void onDeactivateClick(long userId) {
        // Written on the user's record the way UserRepository.updateUser writes its fields
        FirebaseDatabase.getInstance().getReference("Users").orderByChild("userID").equalTo(userId)
                .addListenerForSingleValueEvent(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot dataSnapshot) {
                        for (DataSnapshot snapshot : dataSnapshot.getChildren()) {
                            snapshot.getRef().child("isActive").setValue(0);
                        }
                    }

                    @Override
                    public void onCancelled(DatabaseError databaseError) {
                    }
                });
    }
}
