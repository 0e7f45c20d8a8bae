// Stand-in for the Alibaba feedback SDK, which can't be had here: it records nothing.
package com.alibaba.sdk.android.feedback.impl;

import android.app.Application;

public class FeedbackAPI {

    public static void initAnnoy(Application application, String appKey) {
    }
}
