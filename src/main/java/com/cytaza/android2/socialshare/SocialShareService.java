/*
 * Injectable singleton service whose constructor takes no arguments and sets no state.
 */
package com.cytaza.android2.socialshare;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class SocialShareService
{
    @Inject
    public SocialShareService()
    {
        
    }
}
