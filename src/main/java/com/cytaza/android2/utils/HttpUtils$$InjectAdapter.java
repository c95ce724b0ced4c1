/*
 * Dagger binding that builds the HttpUtils singleton and fills its _httpClient field. attach first
 * resolves the OkHttpClient binding through the linker. getDependencies then reports it as a
 * members-injection dependency rather than a constructor one. get calls the no-argument
 * constructor and then injectMembers, which copies the client from that binding into the field.
 */
package com.cytaza.android2.utils;

import com.squareup.okhttp.OkHttpClient;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class HttpUtils$$InjectAdapter extends Binding<HttpUtils> implements MembersInjector<HttpUtils>, Provider<HttpUtils> {
  private Binding<OkHttpClient> _httpClient;

  public HttpUtils$$InjectAdapter() {
    // The true argument marks the binding as a singleton, matching the @Singleton class, so the
    // graph reuses one instance.
    super("com.cytaza.android2.utils.HttpUtils", "members/com.cytaza.android2.utils.HttpUtils", true, HttpUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    _httpClient = (Binding<OkHttpClient>) linker.requestBinding("com.squareup.okhttp.OkHttpClient", HttpUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_httpClient);
  }

  @Override
  public HttpUtils get() {
    HttpUtils result = new HttpUtils();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(HttpUtils object) {
    object._httpClient = _httpClient.get();
  }

}
