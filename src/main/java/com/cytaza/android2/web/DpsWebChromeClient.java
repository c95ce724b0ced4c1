package com.cytaza.android2.web;

import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

/**
 * Chrome client of the viewer's web views: page console output goes to the viewer log. Script
 * dialogs keep the platform's default handling.
 */
public class DpsWebChromeClient extends WebChromeClient {

    @Override
    public boolean onConsoleMessage(ConsoleMessage message) {
        final String text = "%s (%s:%d)";
        switch (message.messageLevel()) {
            case ERROR:
                DpsLog.e(DpsLogCategory.WEBVIEW, text, message.message(), message.sourceId(), message.lineNumber());
                break;
            case WARNING:
                DpsLog.w(DpsLogCategory.WEBVIEW, text, message.message(), message.sourceId(), message.lineNumber());
                break;
            default:
                DpsLog.d(DpsLogCategory.WEBVIEW, text, message.message(), message.sourceId(), message.lineNumber());
                break;
        }
        return true;
    }
}
