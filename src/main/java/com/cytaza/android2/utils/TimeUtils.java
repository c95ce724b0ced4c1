/*
 * Stateless singleton whose constructor is marked for injection and takes no dependencies.
 */
package com.cytaza.android2.utils;

import javax.inject.Inject;
import javax.inject.Singleton;

@Singleton
public class TimeUtils {

  @Inject
  public TimeUtils() {
  }
}
