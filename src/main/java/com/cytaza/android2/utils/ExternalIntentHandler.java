/*
 * Opens URIs and intents in other apps on the device. handleUriWithAnalytics records a click for
 * http URIs and delegates to handleUri, which builds one or two ACTION_VIEW intents and passes
 * each to handleIntent. handleIntent borrows the current activity as its context, and the private
 * overload checks with the PackageManager that some activity can take the intent before starting
 * it. Each public method returns whether an activity was found.
 */
package com.cytaza.android2.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.AnalyticsTracker;
import com.cytaza.android2.articlemodel.parser.OverlayType;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.List;
import java.util.Locale;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class ExternalIntentHandler {
    /**
     * Filled in by the constructor's graph injection and by the Dagger adapter's injectMembers; it
     * must be set before handleUriWithAnalytics sees an http URI.
     */
    @Inject AnalyticsTracker _tracker; ;

    @Inject
    public ExternalIntentHandler() {
        MainApplication.getApplication().getApplicationGraph().inject(this);
    }

    public boolean handleUriWithAnalytics(Uri uri, String overlayName, OverlayType overlayType) {
        if (UriUtils.isHttpUri(uri)) {
            _tracker.trackURLClick(uri.toString(), AnalyticsTracker.UrlDestination.IN_DEVICE_BROWSER,
                    null);
        }
        return handleUri(uri);
    }

    public boolean handleUri(Uri uri) {
        boolean handled = false;

        String mimeType = UriUtils.getMimeType(uri);
        // Local HTML files are sent to specific browser activities by class name rather than to
        // whatever handles the type. The MIME type is lowercased with a fixed locale, so the
        // "html" match does not depend on the device language.
        if (UriUtils.isFileUri(uri)
                && mimeType != null
                && mimeType.toLowerCase(Locale.ENGLISH).contains("html")) {
            Intent chromeIntent = new Intent(Intent.ACTION_VIEW);
            chromeIntent.setDataAndType(uri, mimeType);
            chromeIntent.setClassName("com.android.chrome", "com.android.chrome.Main");

            Intent builtinIntent = new Intent(Intent.ACTION_VIEW);
            builtinIntent.setDataAndType(uri, mimeType);
            builtinIntent.setClassName("com.android.browser", "com.android.browser.BrowserActivity");

            // The built-in browser intent is tried only when the Chrome intent finds no matching
            // activity, because || stops at the first true.
            handled = handleIntent(chromeIntent) || handleIntent(builtinIntent);

        } else {
            Intent defaultIntent = new Intent();
            defaultIntent.setAction(Intent.ACTION_VIEW);
            // File URIs carry their MIME type so that resolution can match on it; other URIs are
            // resolved from the data alone.
            if (UriUtils.isFileUri(uri)) {
                defaultIntent.setDataAndType(uri, mimeType);
            } else {
                defaultIntent.setData(uri);
            }
            handled = handleIntent(defaultIntent);
        }
        if (!handled) {
            DpsLog.e(DpsLogCategory.WEBVIEW, "No available activity for %s", uri);
        }
        return handled;
    }

    public boolean handleIntent(final Intent intent) {
        boolean handled = false;
        Context context = MainApplication.getCurrentActivity();

        if (context == null) {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
                    "No context available for the external intent: " + intent.getDataString());
        } else {
            handled = handleIntent(intent, context);
        }

        return handled;
    }

    private boolean handleIntent(final Intent intent, final Context context) {
        boolean handled = false;
        PackageManager packageManager = context.getPackageManager();
        List<ResolveInfo> activities = packageManager.queryIntentActivities(intent, 0);

        if (activities != null && !activities.isEmpty()) {
            try {
                context.startActivity(intent);
            } catch (ActivityNotFoundException exception) {
                DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER, exception);
            }
            // handled stays true even if startActivity throws, since the PackageManager query
            // already reported a matching activity.
            handled = true;
        } else {
            DpsLog.e(DpsLogCategory.EXTERNAL_INTENT_HANDLER,
                    "No activities available that can perform intent: " + intent.getDataString());
        }

        return handled;
    }
}
