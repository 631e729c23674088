// Stand-in for the Ayet Studios offer-wall SDK's balance callback (told by AyetSdk.init).
package com.ayetstudios.publishersdk.interfaces;

import com.ayetstudios.publishersdk.messages.SdkUserBalance;

public interface UserBalanceCallback {
    void userBalanceInitialized(SdkUserBalance balance);

    void userBalanceChanged(SdkUserBalance balance);

    void initializationFailed();
}
