// Stand-in for the outside analytics SDK, which no registry serves: the user's privacy choice.
package com.adobe.mobile;

public enum MobilePrivacyStatus { MOBILE_PRIVACY_STATUS_OPT_IN, MOBILE_PRIVACY_STATUS_OPT_OUT, MOBILE_PRIVACY_STATUS_UNKNOWN }
