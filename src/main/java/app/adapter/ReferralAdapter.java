/*
 * Binds a list of User objects to RecyclerView rows, one row per user, showing a serial number,
 * the name and the joining-date string. onCreateViewHolder inflates the row layout, and the holder
 * looks up its three text views once. onBindViewHolder then fills those views for each position.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;

import java.util.List;

import app.model.User;

public class ReferralAdapter extends RecyclerView.Adapter<ReferralAdapter.ReferralViewHolder> {

    List<User> referrals;
    Context context;

    public ReferralAdapter(Context context, List<User> referrals) {
        this.referrals = referrals;
        this.context = context;
    }

    @Override
    public void onBindViewHolder(ReferralViewHolder holder, int position) {
        holder.nameView.setText(referrals.get(position).getName());
        holder.dojView.setText(referrals.get(position).getDOJ());
        // The serial number is one-based, so position 0 shows "1. " and position 4 shows "5. ".
        holder.serialView.setText((position + 1) + ". ");
    }

    @Override
    public ReferralViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // The row is inflated with no root, and RecyclerView attaches the returned view itself.
        View view = ViewGroup.inflate(context, R.layout.referral_list_row, null);
        return new ReferralViewHolder(view);
    }

    @Override
    public int getItemCount() {
        // An empty list gives 0 rows.
        return referrals.size() > 0 ? referrals.size() : 0;
    }

    public class ReferralViewHolder extends RecyclerView.ViewHolder {

        TextView serialView;
        TextView nameView;
        TextView dojView;

        public ReferralViewHolder(View itemView) {
            super(itemView);
            nameView = (TextView) itemView.findViewById(R.id.id_tv_name);
            dojView = (TextView) itemView.findViewById(R.id.id_tv_doj);
            serialView = (TextView) itemView.findViewById(R.id.id_tv_serialNo);
        }
    }
}
