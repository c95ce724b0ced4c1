package com.cytaza.android2.signal;

// <T> this is the Type of the Signal's data
public class SignalMessage<T> {

    private T _data;

    private Object _sender;

    /**
     * Pairs the dispatched data with its sender. Neither argument is checked for null.
     */
    public SignalMessage(T data, Object sender) {
        this._data = data;
        this._sender = sender;
    }

    public Object getSender() {
        return _sender;
    }

}
