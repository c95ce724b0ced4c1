/*
 * Carries an UnknownHostException while reporting no cause, so Log prints its stack trace instead
 * of suppressing it.
 */
package com.cytaza.android2.debug.log;

import java.io.PrintWriter;
import java.net.UnknownHostException;

class DpsUnknownHostException extends Exception {
    private final UnknownHostException _exception;

    public DpsUnknownHostException(UnknownHostException exception) {
        super(exception);
        _exception = exception;
    }
    
    @Override
    public void printStackTrace(PrintWriter err) {
        // Output comes from the wrapped exception, so it shows that exception's type and frames
        // instead of the wrapper's.
        _exception.printStackTrace(err);
    }

    @Override
    public Throwable getCause() {
        // the wrapped exception is not reported as cause
        return null;
    }
}
