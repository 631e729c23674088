/*
 * Turns the user's points into a cash payout at fixed tiers. A tier card click checks the balance,
 * stores the tier's amount, point cost and payment type in fields, then opens a confirm dialog.
 * Confirming needs accountActive, which is loaded asynchronously from UserRepository in onCreate,
 * and allTasksDone, which onCreate works out from six AppConstants flags. saveWithdrawRequest then
 * sends a WithdrawRecord, and onWithdrawAccepted works out the new balance. deductPoints submits
 * it as a Score, and only after that succeeds are the global balance and the on-screen text
 * updated.
 */
package com.belrirel.quizcashreward.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.cardview.widget.CardView;

import com.belrirel.quizcashreward.R;
import com.belrirel.quizcashreward.app.AppConstants;

import java.util.List;

import app.auth.PointsManager;
import app.auth.UserRepository;
import app.auth.WithdrawApi;
import app.model.Score;
import app.model.User;
import app.model.WithdrawRecord;
import app.util.DateHelper;
import app.util.IdUtil;
import app.util.UserIdHelper;

public class WithdrawActivity extends AppCompatActivity implements View.OnClickListener, WithdrawApi.WithdrawListener, UserRepository.UserListener {

    /**
     * Eight tier cards, four for mobile-number payouts and four for email payouts. All of them
     * route to onClick by view id.
     */
    CardView paytm1Card, paypal1Card, paytm2Card, paypal2Card, paytm3Card, paypal3Card, paytm4Card, paypal4Card;
    Context context;

    private TextView totalBalanceText;
    /**
     * Set in onWithdrawAccepted and read by deductPoints and by its success callback.
     */
    long remainingPoints = 0;
    /**
     * A fresh id is made for each request. deductPoints reuses it as the Score id, so the withdraw
     * record and the points entry share one id.
     */
    long withdrawId = 0;
    private WithdrawApi withdrawApi;
    /**
     * The click that opened the dialog overwrites paymentType. payeeEmail and payeeMobile stay
     * null until onUserFound fills them.
     */
    String paymentType = "Paytm-Rs1", payeeEmail = null, payeeMobile = null;
    /**
     * Stays 0 until the user record loads. Only the value 1 allows a withdraw, so confirming
     * before the load finishes, or after it fails, shows the banned dialog.
     */
    int accountActive = 0;
    private UserRepository userApi;

    LinearLayout taskDoneLayout;

    TextView taskQuizText, taskScratchText, taskSpinText, taskSurveyText, taskTaskText, taskVideoText;


    /**
     * Worked out once in onCreate and never refreshed while the activity is open.
     */
    boolean allTasksDone = false;
    /**
     * Used only for the confirm message. withdrawPoints is the tier's point cost and is set by the
     * same click.
     */
    double amount = 0;
    int withdrawPoints = 0;


    @Override
    public void onWithdrawAccepted() {
        // Uses the global balance at the time the request is accepted. For example, 12500 points
        // minus a 10000 tier gives 2500.
        remainingPoints = AppConstants.totalPoints - withdrawPoints;
        deductPoints();

    }

    @Override
    public void onWithdrawRequestsLoaded(List<WithdrawRecord> recordList) {

    }

    private void saveWithdrawRequest() {

        // A new id is made for every save, so confirming twice sends two separate requests.
        withdrawId = IdUtil.generateId();

        WithdrawRecord withdrawRecord = new WithdrawRecord();
        withdrawRecord.setWithdrawID(withdrawId);
        withdrawRecord.setUserID(UserIdHelper.getUserId(context));
        withdrawRecord.setPaid(false);
        // The tier cost is stored as text, for example "10000".
        withdrawRecord.setWithdrawPoints(String.valueOf(withdrawPoints));
        withdrawRecord.setWithdrawDate(DateHelper.getCurrentDate());
        withdrawRecord.setPaymentType(paymentType);
        withdrawApi.saveWithdraw(withdrawRecord);

    }

    @Override
    public void onWithdrawFailed() {
        Toast.makeText(context, "Error while processing the request. Please try again.", Toast.LENGTH_SHORT).show();
    }

    /**
     * Mode 0 shows a rupee amount and the mobile number. Any other mode shows a dollar amount and
     * the email. Both come from fields set earlier by onClick and onUserFound.
     */
    public void showConfirmDialog(final int mode) {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Confirmation");

        if (mode == 0) {
            alertDialogBuilder.setMessage("Please verify your detail. \n\nAmount: Rs. " + amount + " \n\nTo Number: " + payeeMobile + "\n");
        } else {
            alertDialogBuilder.setMessage("Please verify your detail. \n\nAmount: $ " + amount + " \n\nTo Email: " + payeeEmail + "\n");
        }

        alertDialogBuilder.setPositiveButton("Confirm", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {

                // The account check comes first, so an inactive account sees the banned dialog
                // even when its tasks are all done.
                if (accountActive == 1) {
                    if (allTasksDone) {
                        saveWithdrawRequest();
                    } else {
                        showPendingTasksDialog();
                    }
                } else {
                    showBannedDialog();
                }

            }
        });


        alertDialogBuilder.setNegativeButton("Reject", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    /**
     * Builds a Score for the same id, with the source value 8 and points equal to the remaining
     * balance, and submits it. Only the added and failed callbacks do anything; the two score
     * lookup callbacks are left empty.
     */
    public void deductPoints() {

        Score score = new Score();
        score.setCurrentDate(DateHelper.getCurrentDate());
        score.setScoreID(withdrawId);
        score.setWonFrom(8);
        score.setUserID(UserIdHelper.getUserId(context));
        score.setPoints(remainingPoints);

        PointsManager pointsApi = new PointsManager(context, true, new PointsManager.PointsListener() {
            @Override
            public void onPointsAdded() {
                // The global balance changes only after the server confirms. If this step fails,
                // the withdraw record is already saved but AppConstants.totalPoints stays as it
                // was.
                AppConstants.totalPoints = remainingPoints;
                totalBalanceText.setText(String.valueOf(AppConstants.totalPoints));

                showSuccessDialog();
            }

            @Override
            public void onAddPointFailed() {
                // This message is shown after the withdraw record has already been accepted.
                Toast.makeText(context, "Withdraw request success but fail to deduct point.", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onScoreNotFound() {

            }

            @Override
            public void onScoreFound(Score score) {

            }
        });

        pointsApi.submitScore(score);
    }

    public void showPendingTasksDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Task Pending");
        alertDialogBuilder.setMessage("In order to withdraw you need to clear all task.");

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    public void showSuccessDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Congrats!!!");
        alertDialogBuilder.setMessage("Withdraw request received. Once verified, amount will be transferred to you account. \n\n * It may take upto 48 hour to transfer amount.");

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
            }
        });

        alertDialogBuilder.show();

    }

    public void showBannedDialog() {

        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(context);
        alertDialogBuilder.setTitle("Warning!!!");
        alertDialogBuilder.setMessage("You account is detected of doing suspicious activity. So payment to this account is banned.");

        alertDialogBuilder.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int which) {
                dialog.cancel();
            }
        });

        alertDialogBuilder.show();

    }

    @Override
    public void onBackPressed() {

        startActivity(new Intent(WithdrawActivity.this, MainActivity.class));
        finish();

    }

    @Override
    public void onClick(View view) {

        switch (view.getId()) {

            case R.id.id_cv_paytm1:
                // Each case follows the same pattern, with the balance limit equal to the tier's
                // withdrawPoints. For example, 999 points fails this check and only shows the
                // toast.
                if (AppConstants.totalPoints >= 1000L) {
                    amount = 1.0;
                    withdrawPoints = 1000;
                    paymentType = "Paytm-Rs1";
                    showConfirmDialog(0);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paypal1:
                if (AppConstants.totalPoints >= 1000L) {
                    // The email tiers cost the same points as the matching mobile tiers, but have
                    // their own amount and payment type.
                    amount = 0.01;
                    withdrawPoints = 1000;
                    paymentType = "Paypal-$0.01";
                    showConfirmDialog(1);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paytm2:
                if (AppConstants.totalPoints >= 10000L) {
                    amount = 10.0;
                    withdrawPoints = 10000;
                    paymentType = "Paytm-Rs10";
                    showConfirmDialog(0);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paypal2:
                if (AppConstants.totalPoints >= 10000L) {
                    amount = 0.10;
                    withdrawPoints = 10000;
                    paymentType = "Paypal-$0.10";
                    showConfirmDialog(1);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paytm3:
                if (AppConstants.totalPoints >= 30000L) {
                    amount = 30.0;
                    withdrawPoints = 30000;
                    paymentType = "Paytm-Rs30";
                    showConfirmDialog(0);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paypal3:
                if (AppConstants.totalPoints >= 30000L) {
                    amount = 0.30;
                    withdrawPoints = 30000;
                    paymentType = "Paypal-$0.30";
                    showConfirmDialog(1);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paytm4:
                if (AppConstants.totalPoints >= 50000L) {
                    amount = 50.0;
                    withdrawPoints = 50000;
                    paymentType = "Paytm-Rs50";
                    showConfirmDialog(0);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
            case R.id.id_cv_paypal4:
                if (AppConstants.totalPoints >= 50000L) {
                    amount = 0.50;
                    withdrawPoints = 50000;
                    paymentType = "Paypal-$0.50";
                    showConfirmDialog(1);
                } else {
                    Toast.makeText(context, "Insufficient balance.", Toast.LENGTH_LONG).show();
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw);
        context = this;

        Toolbar toolbar = findViewById(R.id.id_toolbar);
        toolbar.setTitle(getString(R.string.title_activity_withdraw));
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(true);
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }

        //Load Items
        withdrawApi = new WithdrawApi(context, true, this);

        userApi = new UserRepository(context, this);
        // Runs asynchronously. The payee fields and accountActive are filled only when onUserFound
        // is called.
        userApi.loadUserById(UserIdHelper.getUserId(context));

        totalBalanceText = findViewById(R.id.id_tv_totalBalance);
        totalBalanceText.setText(String.valueOf(AppConstants.totalPoints));

        paytm1Card = findViewById(R.id.id_cv_paytm1);
        paytm1Card.setOnClickListener(this);
        paytm2Card = findViewById(R.id.id_cv_paytm2);
        paytm2Card.setOnClickListener(this);
        paytm3Card = findViewById(R.id.id_cv_paytm3);
        paytm3Card.setOnClickListener(this);
        paytm4Card = findViewById(R.id.id_cv_paytm4);
        paytm4Card.setOnClickListener(this);
        paypal1Card = findViewById(R.id.id_cv_paypal1);
        paypal1Card.setOnClickListener(this);
        paypal2Card = findViewById(R.id.id_cv_paypal2);
        paypal2Card.setOnClickListener(this);
        paypal3Card = findViewById(R.id.id_cv_paypal3);
        paypal3Card.setOnClickListener(this);
        paypal4Card = findViewById(R.id.id_cv_paypal4);
        paypal4Card.setOnClickListener(this);


        taskQuizText = findViewById(R.id.id_tv_taskQuiz);
        taskScratchText = findViewById(R.id.id_tv_taskScratch);
        taskSpinText = findViewById(R.id.id_tv_taskSpin);
        taskSurveyText = findViewById(R.id.id_tv_taskSurvey);
        taskTaskText = findViewById(R.id.id_tv_taskTask);
        taskVideoText = findViewById(R.id.id_tv_taskVideo);

        // Each finished task turns its own badge green. Unfinished badges keep the layout's
        // default background.
        if (AppConstants.isQuizDone) {
            taskQuizText.setBackgroundResource(R.drawable.circular_border_green);
        }

        if (AppConstants.isScratchDone) {
            taskScratchText.setBackgroundResource(R.drawable.circular_border_green);
        }

        if (AppConstants.isSpinDone) {
            taskSpinText.setBackgroundResource(R.drawable.circular_border_green);
        }

        if (AppConstants.isSurveyDone) {
            taskSurveyText.setBackgroundResource(R.drawable.circular_border_green);
        }

        if (AppConstants.isMoreTaskDone) {
            taskTaskText.setBackgroundResource(R.drawable.circular_border_green);
        }

        if (AppConstants.isVideoDone) {
            taskVideoText.setBackgroundResource(R.drawable.circular_border_green);
        }

        // All six flags must be true. If any one is false, allTasksDone stays false and confirming
        // shows the pending tasks dialog.
        if (AppConstants.isQuizDone && AppConstants.isScratchDone && AppConstants.isSpinDone && AppConstants.isSurveyDone && AppConstants.isMoreTaskDone && AppConstants.isVideoDone) {
            allTasksDone = true;
        }

        taskDoneLayout = findViewById(R.id.id_lyt_taskdone);
        // Tapping the task status area opens the full-screen popup.
        taskDoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopupWindow(view);
            }
        });

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();


        // Only the home arrow navigates. Every item still reaches the superclass handler.
        if (id == android.R.id.home) {
            startActivity(new Intent(WithdrawActivity.this, MainActivity.class));
            finish();
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onUserFound(User user) {
        // A null user leaves every default in place, so accountActive stays 0.
        if (user != null) {
            payeeEmail = user.getEmail();
            payeeMobile = user.getMobile();
            accountActive = user.getIsActive();
        }
    }

    @Override
    public void onUserUpdated() {

    }

    @Override
    public void onUserNotFound() {

    }

    @Override
    public void onReadFailed() {

    }


    public void showPopupWindow(final View view) {

        //Create a View object yourself through inflater
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent; the PopupWindow sets its size.
        View popupView = inflater.inflate(R.layout.popup_window, null);

        //Specify the length and width through constants
        int width = LinearLayout.LayoutParams.MATCH_PARENT;
        int height = LinearLayout.LayoutParams.MATCH_PARENT;

        boolean focusable = true;

        //Create a window with our parameters
        final PopupWindow popupWindow = new PopupWindow(popupView, width, height, focusable);

        //Set the location of the window on the screen
        popupWindow.showAtLocation(view, Gravity.CENTER, 0, 0);

        // Any touch on the popup closes it, and returning true consumes the event.
        popupView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                //Close the window when touched
                popupWindow.dismiss();
                return true;
            }
        });

    }
}
