/*
 * Fills the network and shared-resource utility fields of an InAppBrowserClient. attach resolves
 * both bindings by class name, and getDependencies reports them as members-injection dependencies.
 * injectMembers then assigns one value from each binding. attach must have run first, or the
 * binding fields are still null.
 */
package com.cytaza.android2.webview;

import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/com.cytaza.android2.webview.InAppBrowserClient members.
 */
public final class InAppBrowserClient$$InjectAdapter extends Binding<InAppBrowserClient>
    implements MembersInjector<InAppBrowserClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;

  public InAppBrowserClient$$InjectAdapter() {
    // The "members/" key and null provide key restrict this binding to injecting fields into an
    // existing instance.
    super(null, "members/com.cytaza.android2.webview.InAppBrowserClient", NOT_SINGLETON, InAppBrowserClient.class);
  }

  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", InAppBrowserClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.cytaza.android2.utils.SharedResourceUtils", InAppBrowserClient.class, getClass().getClassLoader());
  }

  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
  }

  @Override public void injectMembers(InAppBrowserClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
  }

}
