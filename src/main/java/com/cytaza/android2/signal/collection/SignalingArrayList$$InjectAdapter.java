/*
 * Dagger binding that supplies SignalingArrayList instances. The false flag leaves it unscoped, so
 * each get() builds a new list. SignalingArrayList's static _signalFactory must already be
 * injected, because the list's field initializers call it.
 */
package com.cytaza.android2.signal.collection;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SignalingArrayList$$InjectAdapter extends Binding<SignalingArrayList> implements Provider<SignalingArrayList> {

    /**
     * Creates a new binding to {@link SignalingArrayList}.
     */
    public SignalingArrayList$$InjectAdapter() {
        super("com.cytaza.android2.signal.collection.SignalingArrayList<E>",
                "members/com.cytaza.android2.signal.collection.SignalingArrayList", false, SignalingArrayList.class);
    }

    /**
     * Returns a new {@link SignalingArrayList} instance.
     */
    @Override
    public SignalingArrayList get() {
        SignalingArrayList result = new SignalingArrayList();
        return result;
    }

}
