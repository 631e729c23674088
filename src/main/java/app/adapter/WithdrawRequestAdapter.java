/*
 * Shows withdraw records as RecyclerView rows with a date, a point amount marked as pending, and
 * two buttons. Each click hands the whole WithdrawRecord at that row's position to a
 * WithdrawActionListener, which decides what the details and paid actions do. The adapter shows
 * the list exactly as it is given.
 */
package app.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.belrirel.quizcashreward.R;

import java.util.List;

import app.model.WithdrawRecord;

public class WithdrawRequestAdapter extends RecyclerView.Adapter<WithdrawRequestAdapter.WithdrawViewHolder> {

    List<WithdrawRecord> requests;
    Context context;
    WithdrawActionListener listener;

    public WithdrawRequestAdapter(Context context, List<WithdrawRecord> requested, WithdrawActionListener listener) {
        this.requests = requested;
        this.context = context;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(WithdrawViewHolder holder, final int position) {
        holder.dateView.setText(requests.get(position).getWithdrawDate());
        // The suffix is fixed text. The adapter does not check the record's state, so only the
        // list passed in decides which records appear here.
        holder.pointsView.setText(requests.get(position).getWithdrawPoints() + " (Pending)");

        // Both listeners are set again on every bind, so a recycled row reports the record it now
        // shows, read through the position captured at bind time.
        holder.detailsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onDetailsClick(requests.get(position));
            }
        });

        holder.paidButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onPaidClick(requests.get(position));
            }
        });
    }

    @Override
    public WithdrawViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = ViewGroup.inflate(context, R.layout.admin_wd_rqst_list_row, null);
        return new WithdrawViewHolder(view);
    }

    @Override
    public int getItemCount() {
        return requests.size() > 0 ? requests.size() : 0;
    }

    public class WithdrawViewHolder extends RecyclerView.ViewHolder {
        private TextView dateView;
        private TextView pointsView;
        private Button detailsButton;
        private Button paidButton;

        public WithdrawViewHolder(View itemView) {
            super(itemView);
            // The date goes into the row layout's tvName view, and the points go into its
            // tvDescription view.
            dateView = (TextView) itemView.findViewById(R.id.tvName);
            pointsView = (TextView) itemView.findViewById(R.id.tvDescription);
            detailsButton= (Button) itemView.findViewById(R.id.btnUserDetails);
            paidButton= (Button) itemView.findViewById(R.id.btnUserPaid);
        }
    }

    /**
     * Row button callbacks, each given the full record rather than just an ID.
     */
    public interface WithdrawActionListener {
        void onDetailsClick(WithdrawRecord request);
        void onPaidClick(WithdrawRecord request);
    }
}
