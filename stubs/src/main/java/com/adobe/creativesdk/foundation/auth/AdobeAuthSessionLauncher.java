// Stand-in for the outside sign-in SDK, which no registry serves: names the activity and request code of a login.
package com.adobe.creativesdk.foundation.auth;

import android.app.Activity;

public class AdobeAuthSessionLauncher {
    final Activity _activity;
    final int _requestCode;

    private AdobeAuthSessionLauncher(Activity activity, int requestCode) {
        _activity = activity;
        _requestCode = requestCode;
    }

    public static class Builder {
        private Activity _activity;
        private int _requestCode;

        public Builder withActivity(Activity activity) { _activity = activity; return this; }
        public Builder withRequestCode(int requestCode) { _requestCode = requestCode; return this; }
        public AdobeAuthSessionLauncher build() { return new AdobeAuthSessionLauncher(_activity, _requestCode); }
    }
}
