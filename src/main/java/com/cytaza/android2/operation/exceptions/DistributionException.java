/*
 * Describes a failed distribution request, keeping its URL and HTTP response code beside the
 * viewer error code, and maps that code to a localized message for the user.
 */
package com.cytaza.android2.operation.exceptions;

import com.cytaza.android2.R;
import com.cytaza.android2.MainApplication;
import com.cytaza.android2.ViewerException;
import com.cytaza.android2.ViewerExceptionCode;

import java.net.URL;

public class DistributionException extends ViewerException {
    private static final long serialVersionUID = 1L;
    private final URL _url;
    private final int _responseCode;

    public DistributionException(ViewerExceptionCode code, String detailMessage, Throwable throwable, URL url, int responseCode) {
        // The URL and code are appended directly after detailMessage, and a null url prints as
        // Unknown, giving for example "...URL: Unknown, ResponseCode: 404".
        super(code, detailMessage + "URL: " + (url == null ? "Unknown" : url) + ", ResponseCode: " + responseCode, throwable);
        _url = url;
        _responseCode = responseCode;
    }

    public URL getUrl() {
        return _url;
    }

    public int getResponseCode() {
        return _responseCode;
    }

    @Override
    public String getUserFacingErrorMessage() {
        String errorMessage;

        switch (getErrorCode()) {
            case NOT_FOUND:
                errorMessage = MainApplication.getResourceString(R.string.distribution_not_found);
                break;

            case BAD_RESPONSE:
            	errorMessage = MainApplication.getResourceString(R.string.distribution_bad_response);
                break;

            case INVALID_TICKET:
            	errorMessage = MainApplication.getResourceString(R.string.distribution_invalid_ticket);
                break;

            // Any error code not matched above, including ones added to ViewerExceptionCode later,
            // gets the generic distribution text.
            default:
            	errorMessage = MainApplication.getResourceString(R.string.distribution_generic);
                break;
        }

        return errorMessage;
    }
}
