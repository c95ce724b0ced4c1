// Stand-in for the outside sign-in SDK, which no registry serves: start-up only records that it ran.
package com.adobe.creativesdk.foundation;

import android.content.Context;
import android.util.Log;

public class AdobeCSDKFoundation {
    public static void initializeCSDKFoundation(Context context) {
        Log.d("SignInStandIn", "initialized for " + (context == null ? null : context.getPackageName()));
    }
}
