// Stand-in for the SDK host's feedback listener: the result of each show call.
package com.tencent.imsdk.feedback.api;

import com.tencent.imsdk.feedback.base.IMHelpResult;

public interface IMFeedbackListener {
    void onShowHelpCenter(IMHelpResult result);

    void onShowFAQ(IMHelpResult result);

    void onShowCustomerService(IMHelpResult result);
}
