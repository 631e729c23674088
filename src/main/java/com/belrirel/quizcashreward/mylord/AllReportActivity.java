/*
 * Admin entry screen with a single button that opens WithdrawRequestActivity, with clicks routed
 * through the activity's own onClick by view id.
 */
package com.belrirel.quizcashreward.mylord;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.belrirel.quizcashreward.R;

public class AllReportActivity extends AppCompatActivity implements View.OnClickListener {

  Context context;
  Button pendingPaymentButton;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.acti_admim_all_report);
    context=this;
    initUI();
  }

  private void initUI(){
    pendingPaymentButton=(Button)findViewById(R.id.id_btn_pendingPayment);
    pendingPaymentButton.setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // Any other view id falls through with no action, so a new button needs both a listener in
    // initUI and a case here.
    switch(v.getId()){
      case R.id.id_btn_pendingPayment:
        showPendingPayments();
        break;
    }
  }

  public void showPendingPayments(){
    startActivity(new Intent(context, WithdrawRequestActivity.class));

  }
}
