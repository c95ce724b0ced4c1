/*
 * Dagger binding that builds the singleton RendererFactory and fills its four field dependencies.
 * attach() looks up a binding for each dependency by class name through the Linker. It must run
 * before getDependencies, get or injectMembers, because those read the binding fields it sets.
 * getDependencies reports BackgroundExecutor as a constructor dependency and the other four as
 * member dependencies. get() constructs the factory with the executor and then calls injectMembers
 * to assign the PdfManager, BitmapFactory, ThreadUtils and FileUtils fields.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.image.BitmapFactory;
import com.cytaza.android2.pdf.PdfManager;
import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class RendererFactory$$InjectAdapter extends Binding<RendererFactory> implements MembersInjector<RendererFactory>, Provider<RendererFactory> {
  private Binding<BitmapFactory> bitmapFactoryBinding;
  private Binding<FileUtils> fileUtilsBinding;
  private Binding<PdfManager> pdfManagerBinding;
  private Binding<ThreadUtils> threadUtilsBinding;
  private Binding<BackgroundExecutor> executorBinding;

  public RendererFactory$$InjectAdapter() {
    // The first key names the provided type, the second the member-injection key for the same
    // class, and true marks the binding as a singleton, matching @Singleton on RendererFactory.
    super("com.cytaza.android2.content.RendererFactory", "members/com.cytaza.android2.content.RendererFactory", true, RendererFactory.class);
  }

  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    executorBinding = (Binding<BackgroundExecutor>) linker.requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor", RendererFactory.class, getClass().getClassLoader());
    pdfManagerBinding = (Binding<PdfManager>) linker.requestBinding("com.cytaza.android2.pdf.PdfManager", RendererFactory.class, getClass().getClassLoader());
    bitmapFactoryBinding = (Binding<BitmapFactory>) linker.requestBinding("com.cytaza.android2.image.BitmapFactory", RendererFactory.class, getClass().getClassLoader());
    threadUtilsBinding = (Binding<ThreadUtils>) linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", RendererFactory.class, getClass().getClassLoader());
    fileUtilsBinding = (Binding<FileUtils>) linker.requestBinding("com.cytaza.android2.utils.FileUtils", RendererFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(executorBinding);
    injectMembersBindings.add(pdfManagerBinding);
    injectMembersBindings.add(bitmapFactoryBinding);
    injectMembersBindings.add(threadUtilsBinding);
    injectMembersBindings.add(fileUtilsBinding);
  }

  @Override
  public RendererFactory get() {
    RendererFactory result = new RendererFactory(executorBinding.get());
    // The fields are assigned after construction, so they are still null while RendererFactory's
    // constructor runs.
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(RendererFactory object) {
    object._pdfManager = pdfManagerBinding.get();
    object._bitmapFactory = bitmapFactoryBinding.get();
    object._threadUtils = threadUtilsBinding.get();
    object._fileUtils = fileUtilsBinding.get();
  }
}
