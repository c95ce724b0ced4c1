/*
 * Dagger binding for ThreadUtils; get() makes a new instance and the true flag marks it singleton,
 * so the graph shares one object.
 */
package com.cytaza.android2.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class ThreadUtils$$InjectAdapter
  extends Binding<ThreadUtils>
  implements Provider<ThreadUtils>
{
  public ThreadUtils$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.concurrent.ThreadUtils", "members/com.cytaza.android2.utils.concurrent.ThreadUtils", true, ThreadUtils.class);
  }
  
  @Override
  public ThreadUtils get()
  {
    ThreadUtils result = new ThreadUtils();
    return result;
  }
}
