/*
 * Dagger binding that supplies UriUtils; get() builds a fresh instance on every call, and the
 * false flag marks the binding as not singleton.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class UriUtils$$InjectAdapter
  extends Binding<UriUtils>
  implements Provider<UriUtils>
{
  public UriUtils$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.UriUtils", "members/com.cytaza.android2.utils.UriUtils", false, UriUtils.class);
  }
  
  @Override
  public UriUtils get()
  {
    UriUtils result = new UriUtils();
    return result;
  }
}
