/*
 * Lifecycle states of a download task, each carrying the display text that toString returns.
 */
package com.cytaza.android2.downloadmanager;

public enum DpsDownloadTaskStatus {
    UNKNOWN("Unknown"),
    DOWNLOADING("Downloading"),
    PAUSED("Paused"),
    SUCCEEDED("Succeeded"),
    FAILED("Failed"),
    CANCELLED("Cancelled"),
    ;

    private final String _text;

    DpsDownloadTaskStatus(String text) {
        _text = text;
    }

    /**
     * Returns the display text, for example "Cancelled" for CANCELLED, rather than the constant
     * name.
     */
    @Override
    public String toString() {
        return _text;
    }
}
