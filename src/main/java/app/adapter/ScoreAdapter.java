/*
 * Shows Score entries as RecyclerView rows with the user ID, points, an ad-count string, a date
 * string and a text label for where the points came from. onCreateViewHolder inflates the row
 * layout, and the holder caches its five text views. onBindViewHolder reads the entry at the given
 * position and fills those views, turning the numeric source code into a label.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;

import java.util.List;

import app.model.Score;

public class ScoreAdapter extends RecyclerView.Adapter<ScoreAdapter.ScoreViewHolder> {

    List<Score> scores;
    Context context;

    public ScoreAdapter(Context context, List<Score> list) {
        this.scores = list;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ScoreViewHolder holder, int position) {
        // setText with an int argument looks up a string resource, so the numbers are turned into
        // text with String.valueOf first.
        holder.userIdView.setText(String.valueOf(scores.get(position).getUserID()));
        holder.pointsView.setText(String.valueOf(scores.get(position).getPoints()));
        holder.adCountView.setText(scores.get(position).getAdcount());
        holder.dateView.setText(scores.get(position).getCurrentDate());
        // Maps the wonFrom code to a label: 1 check-in, 2 quiz, 3 spin, 4 lucky spin, 5 scratch, 6
        // referral, 7 watch video and 8 withdraw. For example, a code of 4 fails the first three
        // tests and shows Lucky Spin. Any other code sets no text, so a recycled row keeps the
        // label of the entry it last showed.
        if (scores.get(position).getWonFrom() == 1) {
            holder.wonFromView.setText("Daiy Check In");
        } else if (scores.get(position).getWonFrom() == 2) {
            holder.wonFromView.setText("Quiz");
        } else if (scores.get(position).getWonFrom() == 3) {
            holder.wonFromView.setText("Spin");
        } else if (scores.get(position).getWonFrom() == 4) {
            holder.wonFromView.setText("Lucky Spin");
        } else if (scores.get(position).getWonFrom() == 5) {
            holder.wonFromView.setText("Scratch");
        } else if (scores.get(position).getWonFrom() == 6) {
            holder.wonFromView.setText("Referral");
        } else if (scores.get(position).getWonFrom() == 7) {
            holder.wonFromView.setText("Watch Video");
        } else if (scores.get(position).getWonFrom() == 8) {
            holder.wonFromView.setText("Withdraw");
        }
    }

    @Override
    public ScoreViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewGroup.inflate(context, R.layout.admin_allscore_list_row, null);
        return new ScoreViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows.
        return scores.size() > 0 ? scores.size() : 0;
    }

    public class ScoreViewHolder extends RecyclerView.ViewHolder {
        TextView userIdView;
        TextView pointsView;
        TextView wonFromView;
        TextView adCountView;
        TextView dateView;

        public ScoreViewHolder(View itemView) {
            super(itemView);
            userIdView = (TextView) itemView.findViewById(R.id.id_tv_userId);
            pointsView = (TextView) itemView.findViewById(R.id.id_tv_point);
            wonFromView = (TextView) itemView.findViewById(R.id.id_tv_wonfrom);
            adCountView = (TextView) itemView.findViewById(R.id.id_tv_adcount);
            dateView = (TextView) itemView.findViewById(R.id.id_tv_date);
        }
    }
}
