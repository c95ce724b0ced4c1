/*
 * Signal message that keeps the value from before a change next to the new value.
 */
package com.cytaza.android2.signal;

public class ChangeSignalMessage<T> extends SignalMessage<T> {

    private T _oldValue;

    public ChangeSignalMessage(T oldValue, T newValue, Object sender) {
        super(newValue, sender);
        this._oldValue = oldValue;
    }

}
