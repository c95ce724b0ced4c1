/*
 * A viewer exception carrying only an error code and message; the collection helper catches it
 * around entity refresh operations.
 */
package com.cytaza.android2.operation.exceptions;

import com.cytaza.android2.ViewerException;
import com.cytaza.android2.ViewerExceptionCode;

public class OperationException extends ViewerException {

    private static final long serialVersionUID = 1L;

    public OperationException(ViewerExceptionCode errorCode, String msg) {
        super(errorCode, msg);
    }

}
