/*
 * Builds ExceptionUtils for the Dagger object graph by constructor injection. attach asks the
 * Linker for the NetworkUtils and FileUtils bindings, and getDependencies reports both as bindings
 * needed to provide an instance. get passes their current values to the constructor, so attach
 * must run before get.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ExceptionUtils$$InjectAdapter extends Binding<ExceptionUtils>
    implements Provider<ExceptionUtils>
{
  private Binding<NetworkUtils> networkUtils;
  private Binding<FileUtils> fileUtils;

  public ExceptionUtils$$InjectAdapter()
  {
    // The arguments are the provide key, the members-injection key, the singleton flag (true here)
    // and the class that requires the binding.
    super("com.cytaza.android2.utils.ExceptionUtils", "members/com.cytaza.android2.utils.ExceptionUtils", true, com.cytaza.android2.utils.ExceptionUtils.class);
  }

  @Override
  public void attach(Linker linker)
  {
    networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", com.cytaza.android2.utils.ExceptionUtils.class, getClass().getClassLoader());
    fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", com.cytaza.android2.utils.ExceptionUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings)
  {
    getBindings.add(networkUtils);
    getBindings.add(fileUtils);
  }

  @Override
  public com.cytaza.android2.utils.ExceptionUtils get()
  {
    com.cytaza.android2.utils.ExceptionUtils result = new com.cytaza.android2.utils.ExceptionUtils(networkUtils.get(), fileUtils.get());
    return result;
  }

}
