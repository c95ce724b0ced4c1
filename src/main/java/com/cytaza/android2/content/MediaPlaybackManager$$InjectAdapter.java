package com.cytaza.android2.content;

import com.cytaza.android2.utils.MediaUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

import javax.inject.Provider;

/**
 * A {@code Binding<MediaPlaybackManager>} implementation which satisfies
 * Dagger's infrastructure requirements including:
 * <ul>
 * <li>Injecting the annotated fields.
 * <li>Injecting the fields of the superclasses.
 * <li>Copying itself to enable scoped bindings.
 * </ul>
 */
public final class MediaPlaybackManager$$InjectAdapter extends Binding<MediaPlaybackManager> implements Provider<MediaPlaybackManager>, MembersInjector<MediaPlaybackManager> {
  private Binding<MediaUtils> _mediaUtils;

  public MediaPlaybackManager$$InjectAdapter() {
    // Singleton is true, so the graph creates one shared instance.
    super("com.cytaza.android2.content.MediaPlaybackManager", "members/com.cytaza.android2.content.MediaPlaybackManager", true, MediaPlaybackManager.class);
  }

  /**
   * Careful when attaching as it gets called multiple times, typically for
   * each of multiple possible keys, with a linker that decides which
   * request bindings need to be retained via {@code Binding.isLinked()}
   */
  @Override @SuppressWarnings("unchecked")
  public void attach(Linker linker) {
    _mediaUtils = (Binding<MediaUtils>) linker.requestBinding("com.cytaza.android2.utils.MediaUtils", MediaPlaybackManager.class, getClass().getClassLoader());
  }

  @Override
  public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
    // There are no constructor dependencies. _mediaUtils is needed only for field injection.
    injectMembersBindings.add(_mediaUtils);
  }

  @Override
  public MediaPlaybackManager get() {
    // The constructor may already have injected itself through the application graph. This sets
    // _mediaUtils a second time.
    MediaPlaybackManager result = new MediaPlaybackManager();
    injectMembers(result);
    return result;
  }

  @Override
  public void injectMembers(MediaPlaybackManager object) {
    object._mediaUtils = _mediaUtils.get();
  }

}
