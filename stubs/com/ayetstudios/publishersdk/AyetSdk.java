// Stand-in for the Ayet Studios offer-wall SDK: init reports the user's balance; the wall opens OfferwallActivity.
package com.ayetstudios.publishersdk;

import android.app.Application;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.ayetstudios.publishersdk.interfaces.UserBalanceCallback;
import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public class AyetSdk {
    public static void init(Application application, final String externalUserId, final UserBalanceCallback callback) {
        // Nothing has been earned on the stand-in's wall, so the balance is empty.
        final SdkUserBalance balance = new SdkUserBalance(0, 0, 0);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.userBalanceInitialized(balance);
            }
        });
    }

    public static void showOfferwall(Application application, String adSlot) {
        Intent intent = new Intent(application, OfferwallActivity.class);
        intent.putExtra(OfferwallActivity.EXTRA_AD_SLOT, adSlot);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        application.startActivity(intent);
    }
}
