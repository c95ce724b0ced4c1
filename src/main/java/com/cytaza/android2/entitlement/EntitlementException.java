/*
 * Entitlement-specific ViewerException that turns its error code into a localized message for the
 * user. Three codes map to string resources, and project configuration problems are shown with the
 * generic error text. For any other code getUserFacingErrorMessage returns null, so callers need
 * their own fallback message.
 */
package com.cytaza.android2.entitlement;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.R;
import com.cytaza.android2.ViewerException;
import com.cytaza.android2.ViewerExceptionCode;

/**
 * ****************************************************************************
 * <p/>
 * 
 * Supports conversion of exception codes to user facing messages.
 * <p/>
 * 
 ****************************************************************************
 */
public class EntitlementException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public EntitlementException(ViewerExceptionCode errorCode, String errorMessage) {
        super(errorCode, errorMessage);
    }

    public EntitlementException(ViewerExceptionCode errorCode, String errorMessage, boolean isUrgent) {
        super(errorCode, errorMessage, isUrgent);
    }

    @Override
    public String getUserFacingErrorMessage() {

        String errorMessage = null;

        // If getErrorCode returns null, switching on it throws NullPointerException, since Java
        // cannot switch on a null enum.
        switch (this.getErrorCode()) {
        case INVALID_PURCHASE:
            errorMessage = MainApplication.getResourceString(R.string.PPP_ERROR_INVALID_PURCHASE);
            break;
        case INVALID_CREDENTIALS:
            errorMessage = MainApplication.getResourceString(R.string.PPP_ERROR_BAD_LOGIN);
            break;
        case PROJECT_CONFIGURATION:
            errorMessage = MainApplication.getResourceString(R.string.PPP_ERROR_OTHER);
            break;
        default:
            break;
        }

        return errorMessage;
    }
}
