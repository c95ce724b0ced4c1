/*
 * Dagger binding that creates and injects FullscreenVideoActivity. attach resolves bindings for
 * the two fields and for the DpsActivity members, and getDependencies reports them. get and
 * injectMembers assign the fields and then delegate to the superclass injector. attach must run
 * before get or injectMembers, because the binding fields stay null until it does.
 */
package com.cytaza.android2.content.overlays;

import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.DpsActivity;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A binding for {@code members/com.cytaza.android2.content.overlays.FullscreenVideoActivity}
 */
public final class FullscreenVideoActivity$$InjectAdapter extends Binding<FullscreenVideoActivity> implements MembersInjector<FullscreenVideoActivity>, Provider<FullscreenVideoActivity> {
  private Binding<DeviceUtils> _deviceUtils;
  private Binding<MediaPlaybackManager> _mediaManager;
  private Binding<DpsActivity> supertype;

  public FullscreenVideoActivity$$InjectAdapter() {
    // The false flag marks the binding as not a singleton, so each get call builds a new activity.
    super("com.cytaza.android2.content.overlays.FullscreenVideoActivity", "members/com.cytaza.android2.content.overlays.FullscreenVideoActivity", false, FullscreenVideoActivity.class);
  }

  /**
   * Used internally to link bindings/providers together at run time
   * according to their dependency graph.
   */
  @Override
  @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _deviceUtils = (Binding<DeviceUtils>) linker.requestBinding("com.cytaza.android2.utils.DeviceUtils", FullscreenVideoActivity.class, getClass().getClassLoader());
    _mediaManager = (Binding<MediaPlaybackManager>) linker.requestBinding("com.cytaza.android2.content.MediaPlaybackManager", FullscreenVideoActivity.class, getClass().getClassLoader());
    // Requests the members binding of DpsActivity so that superclass fields are injected as well;
    // the trailing flags mark it as needing no injections of its own and as a library binding.
    supertype = (Binding<DpsActivity>) linker.requestBinding("members/com.cytaza.android2.utils.DpsActivity", FullscreenVideoActivity.class, getClass().getClassLoader(), false, true);
  }

  /**
   * Used internally obtain dependencies for staticly injectable
   * types. 
   */
  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    injectMembersBindings.add(_deviceUtils);
    injectMembersBindings.add(_mediaManager);
    // All three go into the members set because none are constructor arguments; getBindings is
    // left untouched.
    injectMembersBindings.add(supertype);
  }

  @Override
  public FullscreenVideoActivity get() {
    FullscreenVideoActivity result = new FullscreenVideoActivity();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(FullscreenVideoActivity object) {
    object._deviceUtils = _deviceUtils.get();
    object._mediaManager = _mediaManager.get();
    // The superclass members are filled after this class's own fields.
    supertype.injectMembers(object);
  }

}
