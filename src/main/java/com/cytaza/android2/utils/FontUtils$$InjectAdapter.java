/*
 * Provides FontUtils to the Dagger object graph as a singleton binding with no dependencies, so
 * there is nothing to attach and get just calls the no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FontUtils$$InjectAdapter extends Binding<FontUtils>
    implements Provider<FontUtils>
{

  public FontUtils$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.FontUtils", "members/com.cytaza.android2.utils.FontUtils", true, com.cytaza.android2.utils.FontUtils.class);
  }

  @Override
  public com.cytaza.android2.utils.FontUtils get()
  {
    com.cytaza.android2.utils.FontUtils result = new com.cytaza.android2.utils.FontUtils();
    return result;
  }

}
