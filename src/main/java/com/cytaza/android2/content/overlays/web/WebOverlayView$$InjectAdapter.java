/*
 * Dagger members injector for WebOverlayView: attach asks the linker for the lifecycle delegate
 * factory binding and for the members binding of the DpsAbstractWebView supertype, getDependencies
 * reports both as member-injection dependencies, and injectMembers fills the field and then hands
 * the object to the supertype binding. attach must run before injectMembers, because both binding
 * fields stay null until then.
 */
package com.cytaza.android2.content.overlays.web;

import com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory;
import com.cytaza.android2.webview.DpsAbstractWebView;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

public final class WebOverlayView$$InjectAdapter extends Binding<WebOverlayView> implements MembersInjector<WebOverlayView> {
  private Binding<ContentLifecycleDelegateFactory> _contentLifecycleDelegateFactory;
  private Binding<DpsAbstractWebView> supertype;

  public WebOverlayView$$InjectAdapter() {
    // A null provide key means this binding can only inject members of an existing WebOverlayView
    // and never constructs one.
    super(null, "members/com.cytaza.android2.content.overlays.web.WebOverlayView", false, WebOverlayView.class);
  }

  @Override
  public void attach(Linker linker) {
    _contentLifecycleDelegateFactory = (Binding<ContentLifecycleDelegateFactory>) linker.requestBinding("com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory", WebOverlayView.class, getClass().getClassLoader());
    // The extra arguments let the supertype's members binding be requested even if the supertype
    // has no injectable members of its own.
    supertype = (Binding<DpsAbstractWebView>) linker.requestBinding("members/com.cytaza.android2.webview.DpsAbstractWebView", WebOverlayView.class, getClass().getClassLoader(), false, true);
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_contentLifecycleDelegateFactory);
    injectMembersBindings.add(supertype);
  }

  @Override
  public void injectMembers(WebOverlayView object) {
    // This class's own field is set first, and the inherited members are injected after it.
    object._contentLifecycleDelegateFactory = _contentLifecycleDelegateFactory.get();
    supertype.injectMembers(object);
  }
}
