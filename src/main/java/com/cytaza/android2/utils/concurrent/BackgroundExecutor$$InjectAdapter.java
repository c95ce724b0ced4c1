/*
 * Dagger binding for BackgroundExecutor; get() creates the executor, and the true flag marks the
 * binding singleton, matching the class's @Singleton annotation, so the graph reuses one instance.
 */
package com.cytaza.android2.utils.concurrent;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class BackgroundExecutor$$InjectAdapter
  extends Binding<BackgroundExecutor>
  implements Provider<BackgroundExecutor>
{
  public BackgroundExecutor$$InjectAdapter()
  {
    super("com.cytaza.android2.utils.concurrent.BackgroundExecutor", "members/com.cytaza.android2.utils.concurrent.BackgroundExecutor", true, BackgroundExecutor.class);
  }
  
  @Override
  public BackgroundExecutor get()
  {
    BackgroundExecutor result = new BackgroundExecutor();
    return result;
  }
}
