/*
 * Supplies the external intent handler and thread utilities to an existing
 * DpsWebViewJavascriptInterface. attach resolves a binding for each type by class name, and
 * getDependencies lists both as members-injection dependencies. injectMembers assigns one value
 * from each binding to the target's fields. attach must come first, or injectMembers would
 * dereference null bindings.
 */
package com.cytaza.android2.webview;

import com.cytaza.android2.utils.ExternalIntentHandler;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding for members/com.cytaza.android2.webview.DpsWebViewJavascriptInterface members.
 */
public final class DpsWebViewJavascriptInterface$$InjectAdapter extends Binding<DpsWebViewJavascriptInterface>
    implements MembersInjector<DpsWebViewJavascriptInterface> {
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<ThreadUtils> _threadUtils;

  public DpsWebViewJavascriptInterface$$InjectAdapter() {
    // A null provide key with a "members/" key makes this binding usable only for filling in
    // fields, never for constructing the object.
    super(null, "members/com.cytaza.android2.webview.DpsWebViewJavascriptInterface", NOT_SINGLETON, DpsWebViewJavascriptInterface.class);
  }

  @Override public void attach(Linker linker) {
    _externalIntentHandler = (Binding<ExternalIntentHandler>)linker.requestBinding("com.cytaza.android2.utils.ExternalIntentHandler", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
    _threadUtils = (Binding<ThreadUtils>)linker.requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils", DpsWebViewJavascriptInterface.class, getClass().getClassLoader());
  }

  /**
   * getBindings is left empty because this binding only injects fields.
   */
  @Override public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_externalIntentHandler);
    injectMembersBindings.add(_threadUtils);
  }

  @Override public void injectMembers(DpsWebViewJavascriptInterface object) {
    object._externalIntentHandler = _externalIntentHandler.get();
    object._threadUtils = _threadUtils.get();
  }

}
