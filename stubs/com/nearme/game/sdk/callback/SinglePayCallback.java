// Stand-in for the OPPO game SDK's SinglePayCallback (Java, so overriders may declare the strings
// nullable or not).
package com.nearme.game.sdk.callback;

import com.nearme.game.sdk.common.model.biz.PayInfo;

public interface SinglePayCallback {
    void onSuccess(String resultMsg);

    /** resultCode 1004 means the user cancelled. */
    void onFailure(String resultMsg, int resultCode);

    void onCallCarrierPay(PayInfo payInfo, boolean isCarrier);
}
