/*
 * Singleton holder for the application Context, which it receives through constructor injection
 * and keeps in _context.
 */
package com.cytaza.android2.utils;

import android.content.Context;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class AssetUtils
{      
    private Context _context = null;
        
    @Inject
    public AssetUtils(Context context)
    {
        _context = context;
    }
}
