/*
 * Fills the static fields of UriUtils through Dagger: attach() first asks the linker for a binding
 * per dependency, then inject() reads an instance from each binding and assigns it. inject()
 * depends on attach() having run, because until then both binding fields are null.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;
import dagger.internal.Linker;
import dagger.internal.StaticInjection;

public final class UriUtils$$StaticInjection
  extends StaticInjection
{
  private Binding<ExternalIntentHandler> _externalIntentHandler;
  private Binding<SharedResourceUtils> _sharedResourceUtils;
  
  @Override
  public void attach(Linker linker)
  {
    this._externalIntentHandler = 
      ((Binding)linker.requestBinding("com.cytaza.android2.utils.ExternalIntentHandler"
      , UriUtils.class, getClass().getClassLoader()));
    
    this._sharedResourceUtils = 
      ((Binding)linker.requestBinding("com.cytaza.android2.utils.SharedResourceUtils"
      , UriUtils.class, getClass().getClassLoader()));
  }
  
  @Override
  public void inject()
  {
    UriUtils._externalIntentHandler = this._externalIntentHandler.get();
    UriUtils._sharedResourceUtils = this._sharedResourceUtils.get();
  }
}
