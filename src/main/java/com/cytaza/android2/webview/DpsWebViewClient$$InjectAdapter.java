/*
 * Wires three utility dependencies into an existing DpsWebViewClient instance. The linker first
 * calls attach to look up a binding for each utility type by its class name. getDependencies then
 * reports those bindings as members-injection dependencies. Finally injectMembers copies one value
 * from each binding into the client's fields. attach must run before injectMembers, because the
 * binding fields stay null until it does.
 */
package com.cytaza.android2.webview;

import com.cytaza.android2.utils.FileUtils;
import com.cytaza.android2.utils.NetworkUtils;
import com.cytaza.android2.utils.SharedResourceUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/com.cytaza.android2.webview.DpsWebViewClient members.
 */
public final class DpsWebViewClient$$InjectAdapter extends Binding<DpsWebViewClient>
    implements MembersInjector<DpsWebViewClient> {
  private Binding<NetworkUtils> _networkUtils;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  private Binding<FileUtils> _fileUtils;

  public DpsWebViewClient$$InjectAdapter() {
    // The null provide key and the "members/" key mark this as a members-only binding.
    // NOT_SINGLETON means it is not cached as a single shared instance.
    super(null, "members/com.cytaza.android2.webview.DpsWebViewClient", NOT_SINGLETON, DpsWebViewClient.class);
  }

  @Override public void attach(Linker linker) {
    _networkUtils = (Binding<NetworkUtils>)linker.requestBinding("com.cytaza.android2.utils.NetworkUtils", DpsWebViewClient.class, getClass().getClassLoader());
    _sharedResourceUtils = (Binding<SharedResourceUtils>)linker.requestBinding("com.cytaza.android2.utils.SharedResourceUtils", DpsWebViewClient.class, getClass().getClassLoader());
    _fileUtils = (Binding<FileUtils>)linker.requestBinding("com.cytaza.android2.utils.FileUtils", DpsWebViewClient.class, getClass().getClassLoader());
  }

  /**
   * Nothing goes into getBindings, because the client is never built through this binding, only
   * filled in.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_networkUtils);
    injectMembersBindings.add(_sharedResourceUtils);
    injectMembersBindings.add(_fileUtils);
  }

  /**
   * Each get() asks the linked binding for a value, so the object should already be constructed
   * before this runs.
   */
  @Override public void injectMembers(DpsWebViewClient object) {
    object._networkUtils = _networkUtils.get();
    object._sharedResourceUtils = _sharedResourceUtils.get();
    object._fileUtils = _fileUtils.get();
  }

}
