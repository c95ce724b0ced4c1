/*
 * Dagger singleton binding that builds NetworkUtils through its constructor. attach requests the
 * SignalFactory and Application bindings from the linker. getDependencies adds both to the
 * get-bindings set, because they are needed to construct the object, not to fill its fields. get
 * passes their current values straight into the constructor.
 */
package com.cytaza.android2.utils;

import android.app.Application;

import com.cytaza.android2.signal.SignalFactory;

import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

public final class NetworkUtils$$InjectAdapter extends Binding<NetworkUtils> implements Provider<NetworkUtils> {
  private Binding<SignalFactory> signalFactory;
  private Binding<Application> app;

  public NetworkUtils$$InjectAdapter() {
    super("com.cytaza.android2.utils.NetworkUtils", "members/com.cytaza.android2.utils.NetworkUtils", true, NetworkUtils.class);
  }

  @Override
  public void attach(Linker linker) {
    signalFactory = (Binding<SignalFactory>) linker.requestBinding("com.cytaza.android2.signal.SignalFactory", NetworkUtils.class, getClass().getClassLoader());
    app = (Binding<Application>) linker.requestBinding("android.app.Application", NetworkUtils.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    getBindings.add(signalFactory);
    getBindings.add(app);
  }

  @Override
  public NetworkUtils get() {
    NetworkUtils result = new NetworkUtils(signalFactory.get(), app.get());
    return result;
  }

}
