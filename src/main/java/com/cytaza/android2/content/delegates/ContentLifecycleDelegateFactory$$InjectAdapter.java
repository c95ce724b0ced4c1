/*
 * Dagger provider binding for ContentLifecycleDelegateFactory, keyed both for providing and for
 * members and marked singleton. get builds the factory with its no-argument constructor, since no
 * fields are injected.
 */
package com.cytaza.android2.content.delegates;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ContentLifecycleDelegateFactory$$InjectAdapter extends Binding<ContentLifecycleDelegateFactory> implements Provider<ContentLifecycleDelegateFactory> {

  public ContentLifecycleDelegateFactory$$InjectAdapter() {
    super("com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory", "members/com.cytaza.android2.content.delegates.ContentLifecycleDelegateFactory", true, ContentLifecycleDelegateFactory.class);
  }

  @Override public ContentLifecycleDelegateFactory get() {
    ContentLifecycleDelegateFactory result = new ContentLifecycleDelegateFactory();
    return result;
  }
}
