/*
 * Lists users in RecyclerView rows with their ID, name, email, phone, joining date and a balance.
 * Each row also has two buttons, and their clicks pass that row's user ID to a UserActionListener.
 * The balance is not read from User. Each bind scans the shared static AppConstants.scoreList for
 * that user's entries, so the score list has to be filled before binding, or every balance shows
 * 0.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import java.util.List;

import app.model.User;

public class UserAdapter extends RecyclerView.Adapter<UserAdapter.UserViewHolder> {

    List<User> users;
    Context context;
    /**
     * Receives the deactivate and all-scores clicks. What those clicks do is left to the caller.
     */
    UserActionListener listener;

    public UserAdapter(Context context, List<User> users, UserActionListener l) {
        this.users = users;
        this.context = context;
        this.listener = l;
    }

    @Override
    public void onBindViewHolder(UserViewHolder holder, final int position) {
        holder.userIdView.setText(String.valueOf(users.get(position).getUserID()));
        holder.nameView.setText(users.get(position).getName());
        holder.emailView.setText(users.get(position).getEmail());
        holder.phoneView.setText(users.get(position).getMobile());
        holder.dojView.setText(users.get(position).getDOJ());

        // Balance is taken from the last score entry of this user
        int points = 0;
        // The loop does not stop at the first match, so the last matching entry in list order
        // wins. If the list holds 50 and then 80 points for this user, 80 is shown. With no match
        // the value stays 0. The cast to int drops any fraction, and the whole score list is
        // scanned on every bind.
        for (int j = 0; j < AppConstants.scoreList.size(); j++) {
            if (AppConstants.scoreList.get(j).getUserID() == users.get(position).getUserID()) {
                points = (int) AppConstants.scoreList.get(j).getPoints();
            }
        }

        holder.balanceView.setText(points + "");


        // The listeners are set again on every bind, so a recycled row reports the user it now
        // shows, read through the position captured at bind time.
        holder.deactivateButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDeactivateClick(users.get(position).getUserID());
            }
        });

        holder.allScoreButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onAllScoreClick(users.get(position).getUserID());
            }
        });
    }

    @Override
    public UserViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewGroup.inflate(context, R.layout.admin_usr_list_row, null);
        return new UserViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return users.size() > 0 ? users.size() : 0;
    }

    public class UserViewHolder extends RecyclerView.ViewHolder {
        TextView userIdView;
        TextView nameView;
        TextView emailView;
        TextView phoneView;
        TextView dojView;
        TextView balanceView;
        Button deactivateButton;
        Button allScoreButton;

        public UserViewHolder(View itemView) {
            super(itemView);
            userIdView = (TextView) itemView.findViewById(R.id.id_tv_userId);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_name);
            emailView = (TextView) itemView.findViewById(R.id.id_tv_email);
            phoneView = (TextView) itemView.findViewById(R.id.id_tv_phone);
            dojView = (TextView) itemView.findViewById(R.id.id_tv_doj);
            balanceView = (TextView) itemView.findViewById(R.id.id_tv_totalBalance);
            deactivateButton = (Button) itemView.findViewById(R.id.id_btn_deactive);
            allScoreButton = (Button) itemView.findViewById(R.id.id_btn_userAllScore);
        }

    }

    /**
     * Row button callbacks, each given the user's ID as a long.
     */
    public interface UserActionListener {
        void onDeactivateClick(long id);
        void onAllScoreClick(long id);
    }
}
