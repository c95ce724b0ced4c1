/*
 * Builds app-level metrics under "dps.app." once, in the constructor: the build kind, a fixed
 * viewer version, the package name, the given publisher id and, when the package manager can
 * resolve it, the application label. All values come from the context returned by
 * MainApplication.getAppContext(), which must be non-null by the time this is constructed.
 */
package com.cytaza.android2.analytics.metrics;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.utils.ConfigurationUtils;

public class AppMetrics extends AnalyticsMetrics {

    /**
     * getPrefix reads this public, non-final field on every call, so reassigning it changes the
     * keys used by later setData/getData calls but does not rename entries already stored.
     */
    public static String APP_PREFIX = "dps.app.";
    private static int COMPLETE_SIZE = 9;

    public AppMetrics(String _pubId){
        Context context = MainApplication.getAppContext();
        String viewerType = ConfigurationUtils.isDevelopmentBuild(context) ? "Development" : "Distribution";

        setData("viewerType", viewerType);
        setData("viewerVer", "2015.8.0");
        String packageName = context.getPackageName();
        PackageManager packageManager = context.getPackageManager();
        setData("pubName", packageName);
        // A null or blank _pubId leaves no dps.app.pubId entry, because setData removes such
        // values instead of storing them.
        setData("pubId", _pubId);

        // get application title  based on the package name
        try {
            ApplicationInfo applicationInfo = packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            // String.valueOf turns the CharSequence label into a String, so setData's blank-string
            // check applies to it.
            String applicationName = String.valueOf(packageManager.getApplicationLabel(applicationInfo));
            setData("pubTitle", applicationName);
        }catch (PackageManager.NameNotFoundException e){
            // On failure pubTitle is simply absent, and construction still completes with the
            // other entries.
            DpsLog.d(DpsLogCategory.ANALYTICS, "Could not get the application name, because the package name is invalid.");
        }
    }

    @Override
    public String getPrefix() {
        return APP_PREFIX;
    }
}
