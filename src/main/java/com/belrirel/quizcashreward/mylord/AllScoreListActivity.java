/*
 * Admin screen that lists score entries in one of two modes, chosen by AppConstants.scoreViewMode
 * before it starts. In mode 0 it resets the shared score list, asks PointsManager to load all
 * scores, and shows the shared list when onScoreLoaded fires. In any other mode it builds the view
 * at once from the entries already in AppConstants.scoreList that match
 * AppConstants.selectedUserId. Apart from the not-found toast, the other listener callbacks do
 * nothing.
 */
package com.belrirel.quizcashreward.mylord;

import android.os.Bundle;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import app.adapter.ScoreAdapter;
import app.auth.PointsManager;
import app.model.Score;

public class AllScoreListActivity extends AppCompatActivity implements PointsManager.PointsListener{
    private AllScoreListActivity context;
    TextView totalScoreText;
    private ScoreAdapter scoreAdapter;
    private RecyclerView scoreRecyclerView;
    private PointsManager scorePresenter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.acti_admim_allscore_lst);
        context = this;
        initUI();
    }

    private void initUI() {

        scorePresenter = new PointsManager(this, true, this);
        totalScoreText = (TextView) findViewById(R.id.id_tv_totalScoreRow);
        scoreRecyclerView = (RecyclerView) findViewById(R.id.id_rcv_scoreList);

        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(context);
        scoreRecyclerView.setLayoutManager(linearLayoutManager);
        scoreRecyclerView.setHasFixedSize(true);
        // Mode 1 requires AppConstants.scoreList to be non-null. UserListActivity and
        // WithdrawRequestActivity both assign it and start loading before they open this screen in
        // that mode.
        if(AppConstants.scoreViewMode==0) {
            AppConstants.scoreList = new ArrayList<Score>();
            scorePresenter.loadAllScores();
        }else{
            // Show only the scores of the selected user
            List<Score> userScores = new ArrayList<Score>();
            for(int i=0;i<AppConstants.scoreList.size();i++){
                if(AppConstants.scoreList.get(i).getUserID()==AppConstants.selectedUserId){
                    userScores.add(AppConstants.scoreList.get(i));
                }
            }
            // Newest first; the shared list keeps its oldest-first order for the other screens.
            Collections.reverse(userScores);
            scoreAdapter = new ScoreAdapter(context, userScores);
            scoreRecyclerView.setAdapter(scoreAdapter);
            // The label counts matching entries rather than summing points; for example, three
            // matching rows give "Total Score - 3".
            totalScoreText.setText("Total Score - " + userScores.size());
        }
    }

    @Override
    public void onScoreUpdated() {

    }

    @Override
    public void onScoreLoaded(Score scoreItem) {
        // Ignores the passed item and reverses the shared list in place, so any screen that reads
        // AppConstants.scoreList afterwards sees the reversed order.
        Collections.reverse(AppConstants.scoreList);
        scoreAdapter = new ScoreAdapter(context, AppConstants.scoreList);
        scoreRecyclerView.setAdapter(scoreAdapter);
        totalScoreText.setText("Total Score - " + AppConstants.scoreList.size());

    }


    @Override
    public void onLoadFailed() {

    }

    @Override
    public void onScoreNotFound() {
        Toast.makeText(context,"No Score found",Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onAddPointFailed() {

    }

    @Override
    public void onUpdateFailed() {

    }
}
