/*
 * Dagger binding for SocialShareService, which declares no dependencies, so get() just calls the
 * no-argument constructor; the true flag passed to super marks the binding as a singleton,
 * matching the class annotation.
 */
package com.cytaza.android2.socialshare;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class SocialShareService$$InjectAdapter extends Binding<SocialShareService> implements Provider<SocialShareService> {

    public SocialShareService$$InjectAdapter() {
        super("com.cytaza.android2.socialshare.SocialShareService", "members/com.cytaza.android2.socialshare.SocialShareService", true, com.cytaza.android2.socialshare.SocialShareService.class);
    }

    @Override
    public SocialShareService get() {
        SocialShareService result = new SocialShareService();
        return result;
    }
}
