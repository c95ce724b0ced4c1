package com.cytaza.android2.content.overlays;

import com.cytaza.android2.collectionview.controller.ArticleViewUtils;
import com.cytaza.android2.content.RendererFactory;
import com.cytaza.android2.utils.factories.ViewFactory;

import dagger.MembersInjector;
import dagger.internal.Binding;
import dagger.internal.Linker;

import java.util.Set;

/**
 * A {@code dagger.internal.Binding<ImagePanOverlayView>} implementation which
 * injects the fields of {@link ImagePanOverlayView}.
 */
public final class ImagePanOverlayView$$InjectAdapter extends Binding<ImagePanOverlayView>
        implements MembersInjector<ImagePanOverlayView> {
    private Binding<ArticleViewUtils> _articleViewUtils;
    private Binding<RendererFactory> _rendererFactory;
    private Binding<ViewFactory> _viewFactory;

    /** Creates a new members binding for {@link com.cytaza.android2.content.overlays.ImagePanOverlayView} */
    public ImagePanOverlayView$$InjectAdapter() {
        // Members-only binding: no provide key because the class is built by its own constructor,
        // and not a singleton.
        super(null, "members/com.cytaza.android2.content.overlays.ImagePanOverlayView",
                false, ImagePanOverlayView.class);
    }

    /** Used internally to link bindings/providers together at runtime. */
    @Override
    @SuppressWarnings("unchecked") // Unfortunately we have to do unchecked casts in Binding.
    public void attach(Linker linker) {
        // Each injected field type is looked up by its class-name key.
        _viewFactory = (Binding<ViewFactory>) linker.requestBinding(
                "com.cytaza.android2.utils.factories.ViewFactory",
                ImagePanOverlayView.class, getClass().getClassLoader());
        _articleViewUtils = (Binding<ArticleViewUtils>) linker.requestBinding(
                "com.cytaza.android2.collectionview.controller.ArticleViewUtils",
                ImagePanOverlayView.class, getClass().getClassLoader());
        _rendererFactory = (Binding<RendererFactory>) linker.requestBinding(
                "com.cytaza.android2.content.RendererFactory",
                ImagePanOverlayView.class, getClass().getClassLoader());
    }

    /** Used internally to collect dependencies at runtime. */
    @Override
    public void getDependencies(Set<Binding<?>> getBindings, Set<Binding<?>> injectMembersBindings) {
        // All three are field dependencies, so they go to the members set.
        injectMembersBindings.add(_viewFactory);
        injectMembersBindings.add(_articleViewUtils);
        injectMembersBindings.add(_rendererFactory);
    }

    /** Sets the injected fields of {@code object}. */
    @Override
    public void injectMembers(ImagePanOverlayView object) {
        // Runs from the constructor's inject call. The fields are package-private so this adapter
        // can assign them directly.
        object._viewFactory = _viewFactory.get();
        object._articleViewUtils = _articleViewUtils.get();
        object._rendererFactory = _rendererFactory.get();
    }
}
