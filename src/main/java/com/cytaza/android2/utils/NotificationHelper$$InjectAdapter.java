/*
 * Dagger singleton binding for NotificationHelper with no dependencies; get only invokes the
 * no-argument constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class NotificationHelper$$InjectAdapter extends Binding<NotificationHelper> implements Provider<NotificationHelper> {

  public NotificationHelper$$InjectAdapter() {
    super("com.cytaza.android2.utils.NotificationHelper", "members/com.cytaza.android2.utils.NotificationHelper", true, NotificationHelper.class);
  }


  @Override
  public NotificationHelper get() {
    NotificationHelper result = new NotificationHelper();
    return result;
  }

}
