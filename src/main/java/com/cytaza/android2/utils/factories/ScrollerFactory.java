/*
 * Injectable singleton with no state that returns a newly constructed OverScroller for the Context
 * it is given on each call.
 */
package com.cytaza.android2.utils.factories;

import android.content.Context;
import android.widget.OverScroller;

import javax.inject.Inject;
import javax.inject.Singleton;

/** Factory class for creating scrollers. */
@Singleton
public class ScrollerFactory {

  @Inject
  public ScrollerFactory() {}

  public OverScroller createOverScroller(Context context) {
    return new OverScroller(context);
  }
}
