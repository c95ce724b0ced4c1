/*
 * Dagger binding that supplies StreamFactory. The constructor registers its provider key, members
 * key and singleton flag, and get() returns a new StreamFactory with nothing to attach, since the
 * class has no injected fields.
 */
package com.cytaza.android2.utils.factories;

import dagger.internal.Binding;

import javax.inject.Provider;

/**
 * A {@link dagger.internal.Binding} generated for {@link
 * com.cytaza.android2.utils.factories.StreamFactory}.
 */
public final class StreamFactory$$InjectAdapter
    extends
    Binding<StreamFactory>
    implements javax.inject.Provider<StreamFactory> {

  public StreamFactory$$InjectAdapter() {
    super(
        "com.cytaza.android2.utils.factories.StreamFactory",
        "members/com.cytaza.android2.utils.factories.StreamFactory", true,
        StreamFactory.class);
  }

  @Override
  public StreamFactory get() {
    StreamFactory result = new StreamFactory();
    return result;
  }
}
