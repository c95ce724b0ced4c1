/*
 * Provides FileUtils to the Dagger object graph as a singleton binding with no dependencies, so
 * there is nothing to attach and get just calls the no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class FileUtils$$InjectAdapter extends Binding<FileUtils>
    implements Provider<FileUtils>
{

  public FileUtils$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.FileUtils", "members/com.cytaza.android2.utils.FileUtils", true, com.cytaza.android2.utils.FileUtils.class);
  }

  @Override
  public com.cytaza.android2.utils.FileUtils get()
  {
    com.cytaza.android2.utils.FileUtils result = new com.cytaza.android2.utils.FileUtils();
    return result;
  }

}
