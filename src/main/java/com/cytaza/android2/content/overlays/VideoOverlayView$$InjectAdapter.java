/*
 * Dagger members-injection binding that fills the four injected fields of VideoOverlayView.
 * attach() asks the Linker for one binding per dependency, keyed by fully qualified class name.
 * getDependencies() reports those bindings so the graph can check and link them. injectMembers()
 * then copies each binding's get() result into the matching package-private field of the view.
 * attach() must run before getDependencies() or injectMembers(), because until then the four
 * binding fields are null.
 */
package com.cytaza.android2.content.overlays;

import com.cytaza.android2.collectionview.gesture.DpsGestureDetector;
import com.cytaza.android2.content.MediaPlaybackManager;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;
import com.cytaza.android2.utils.concurrent.ThreadUtils;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A binding representing field and method injections.
 */
public final class VideoOverlayView$$InjectAdapter extends Binding<VideoOverlayView> implements
                                                                                   MembersInjector<VideoOverlayView> {

    private Binding<DpsGestureDetector> _gestureDetector;
    private Binding<BackgroundExecutor> _executor;
    private Binding<MediaPlaybackManager> _mediaManager;
    private Binding<ThreadUtils>        _threadUtils;

    public VideoOverlayView$$InjectAdapter() {
        // The provide key is null and the key has the "members/" prefix, so this binding can only
        // inject into an existing view and never create one. The false is the singleton flag, and
        // the class is passed as the requester.
        super(null, "members/com.cytaza.android2.content.overlays.VideoOverlayView", false,
                VideoOverlayView.class);
    }

    @SuppressWarnings("unchecked")
    @Override
    public void attach(
            final Linker linker) {
        // Each request uses this adapter's class loader, so the key resolves against the loader
        // that loaded the generated code.
        _gestureDetector = (Binding<DpsGestureDetector>) linker
                .requestBinding("com.cytaza.android2.collectionview.gesture.DpsGestureDetector",
                        VideoOverlayView.class,
                        getClass().getClassLoader());
        _executor = (Binding<BackgroundExecutor>) linker
                .requestBinding("com.cytaza.android2.utils.concurrent.BackgroundExecutor",
                        VideoOverlayView.class,
                        getClass().getClassLoader());
        _mediaManager = (Binding<MediaPlaybackManager>) linker
                .requestBinding("com.cytaza.android2.content.MediaPlaybackManager",
                        VideoOverlayView.class,
                        getClass().getClassLoader());
        _threadUtils = (Binding<ThreadUtils>) linker
                .requestBinding("com.cytaza.android2.utils.concurrent.ThreadUtils",
                        VideoOverlayView.class,
                        getClass().getClassLoader());
    }

    @Override
    public void getDependencies(
            final Set<Binding<?>> getBindings, final Set<Binding<?>> injectMembersBindings) {
        // All four go into the members set because they feed field injection, not a constructor.
        injectMembersBindings.add(_gestureDetector);
        injectMembersBindings.add(_executor);
        injectMembersBindings.add(_mediaManager);
        injectMembersBindings.add(_threadUtils);
    }

    @Override
    public void injectMembers(
            final VideoOverlayView object) {
        // get() is called on every injection, so scoping is left to each dependency's own binding.
        object._gestureDetector = _gestureDetector.get();
        object._executor = _executor.get();
        object._mediaManager = _mediaManager.get();
        object._threadUtils = _threadUtils.get();
    }
}
