/*
 * Dagger binding that builds WebViewClientFactory through its no-argument constructor and injects
 * no members.
 */
package com.cytaza.android2.webview;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class WebViewClientFactory$$InjectAdapter extends Binding<WebViewClientFactory> implements Provider<WebViewClientFactory> {
  public WebViewClientFactory$$InjectAdapter() {
    // Registers the provider key and the members key, and passes true to mark the binding as a
    // singleton, matching the class's @Singleton annotation.
    super("com.cytaza.android2.webview.WebViewClientFactory", "members/com.cytaza.android2.webview.WebViewClientFactory", true, WebViewClientFactory.class);
  }

  @Override public WebViewClientFactory get() {
    WebViewClientFactory result = new WebViewClientFactory();
    return result;
  }
}
