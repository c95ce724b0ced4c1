/*
 * Pinning progress with a fixed maximum and a volatile current value, so one thread can update
 * progress while another reads it.
 */
package com.cytaza.android2.operation.pinning;

import com.cytaza.android2.operation.OperationProgress;

/**
 * Pinning progress as a current value out of a fixed maximum.
 */
public class PinOperationProgress implements OperationProgress {
    private final long _maxProgress;

    private volatile long _currentProgress;

    public PinOperationProgress(long maxProgress) {
        _maxProgress = maxProgress;
    }

    @Override
    public long getMaxProgress() {
        return _maxProgress;
    }

    @Override
    public long getCurrentProgress() {
        return _currentProgress;
    }

    @Override
    public double getProgressPercent() {
        // Gives a fraction, not a percentage: 25 of 100 gives 0.25. With a maximum of zero the
        // division yields NaN or infinity.
        return (double) _currentProgress / (double) _maxProgress;
    }

    public void setCurrentProgress(final long currentProgress) {
        _currentProgress = currentProgress;
    }
}
