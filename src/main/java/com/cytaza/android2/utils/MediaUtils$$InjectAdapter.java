/*
 * Dagger singleton binding for MediaUtils with no dependencies: get just calls the no-argument
 * constructor.
 */
package com.cytaza.android2.utils;

import dagger.internal.Binding;

import javax.inject.Provider;

public final class MediaUtils$$InjectAdapter extends Binding<MediaUtils> implements Provider<MediaUtils> {


  public MediaUtils$$InjectAdapter() {
    super("com.cytaza.android2.utils.MediaUtils", "members/com.cytaza.android2.utils.MediaUtils", true, MediaUtils.class);
  }


  @Override
  public MediaUtils get() {
    MediaUtils result = new MediaUtils();
    return result;
  }

}
