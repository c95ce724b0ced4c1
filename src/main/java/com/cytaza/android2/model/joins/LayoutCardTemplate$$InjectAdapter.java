/*
 * Supplies new LayoutCardTemplate objects to the Dagger graph through the no-argument constructor.
 * It injects no members, and false marks the binding as not singleton.
 */
package com.cytaza.android2.model.joins;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class LayoutCardTemplate$$InjectAdapter extends Binding<LayoutCardTemplate> implements Provider<LayoutCardTemplate> {

  public LayoutCardTemplate$$InjectAdapter() {
    super("com.cytaza.android2.model.joins.LayoutCardTemplate", "members/com.cytaza.android2.model.joins.LayoutCardTemplate", false, LayoutCardTemplate.class);
  }

  @Override
  public LayoutCardTemplate get() {
    LayoutCardTemplate result = new LayoutCardTemplate();
    return result;
  }
}
