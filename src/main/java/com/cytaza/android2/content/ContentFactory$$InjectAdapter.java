/*
 * Dagger binding that creates ContentFactory objects and fills their two injected fields. attach
 * looks up the RendererFactory and SignalFactory bindings by key through the Linker, and
 * getDependencies reports them as member-injection dependencies. get builds the object with its
 * no-argument constructor, then injectMembers copies each binding's value into the matching field.
 * attach must run before get or injectMembers, because both binding fields stay null until it
 * does.
 */
package com.cytaza.android2.content;

import com.cytaza.android2.signal.SignalFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class ContentFactory$$InjectAdapter extends Binding<ContentFactory> implements MembersInjector<ContentFactory>, Provider<ContentFactory> {
  private Binding<RendererFactory> _rendererFactory;
  private Binding<SignalFactory> _signalFactory;

  public ContentFactory$$InjectAdapter() {
    // The true argument marks the binding as a singleton, which matches the @Singleton annotation
    // on ContentFactory.
    super("com.cytaza.android2.content.ContentFactory", "members/com.cytaza.android2.content.ContentFactory", true, ContentFactory.class);
  }

  @Override
  public void attach(Linker linker) {
    _rendererFactory = (Binding<RendererFactory>)linker.requestBinding("com.cytaza.android2.content.RendererFactory", ContentFactory.class, getClass().getClassLoader());
    _signalFactory = (Binding<SignalFactory>)linker.requestBinding("com.cytaza.android2.signal.SignalFactory", ContentFactory.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_rendererFactory);
    injectMembersBindings.add(_signalFactory);
  }

  @Override
  public ContentFactory get() {
    ContentFactory result = new ContentFactory();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(ContentFactory object) {
    // The fields are package-private in ContentFactory, which lets this adapter in the same
    // package assign them directly.
    object._rendererFactory = _rendererFactory.get();
    object._signalFactory = _signalFactory.get();
  }

}
