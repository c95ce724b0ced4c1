/*
 * Combines up to three content layers into one piece of content: they are added as full-size
 * children in the order background, foreground, third, so later ones draw on top. A
 * ContentLifecycleDelegate subclass forwards each lifecycle call it overrides to every non-null
 * layer. Except on exit far, it first puts a shared ready handler back on the layer. Each ready
 * signal recomputes the combined state from the background and foreground only, and fades the
 * foreground in when it turns ready over a ready background. Layer type, memory estimates and
 * scaling are fanned out to the layers.
 */
package com.cytaza.android2.content;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Rect;
import android.view.View;
import android.widget.FrameLayout;

import com.cytaza.android2.collectionview.controller.WindowLocation;
import com.cytaza.android2.content.delegates.ContentLifecycleDelegate;
import com.cytaza.android2.content.delegates.IContentLifecycle;
import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;

/**
 * Stacks up to three layers of one piece of content, each filling the view: a background (a
 * thumbnail), the foreground (the full asset) and a third layer above them (a re-render of the
 * visible part when zoomed). Lifecycle, layer type, scale and memory go to every layer. The view
 * is partly ready once the background shows and fully ready once the foreground shows, which then
 * fades in over the background. Any layer may be null.
 */
@SuppressLint("ViewConstructor")
public class CrossfadeView extends FrameLayout implements IContent, IScalableContent {

    private static final int DEFAULT_DURATION_MS = 300;

    private final IContent _background;
    private final IContent _foreground;
    private final IContent[] _layers;
    private final int _durationMs;
    private final ContentLifecycleDelegate _lifecycleDelegate;

    /**
     * One handler is shared by all layers; the layer it receives tells updateReadyState whether
     * the foreground changed.
     */
    private final Signal.Handler<IContent> _layerReadyHandler = new Signal.Handler<IContent>() {
        @Override
        public void onDispatch(IContent layer) {
            updateReadyState(layer);
        }
    };

    /** A negative duration picks the default one. */
    public CrossfadeView(Activity activity, LoadPriority.ContentType contentType, IContent background, IContent foreground, IContent third,
                         SignalFactory signalFactory, int durationMs) {
        super(activity);
        _background = background;
        _foreground = foreground;
        // The third layer lives only in this array, so it gets lifecycle, layer type, memory and
        // scaling calls but never affects the ready state.
        _layers = new IContent[] { background, foreground, third };
        // Zero is kept as given and turns the fade off in updateReadyState.
        _durationMs = durationMs < 0 ? DEFAULT_DURATION_MS : durationMs;
        for (IContent layer : _layers) {
            if (layer != null) {
                addView(layer.getView(), new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            }
        }

        // Each override runs the delegate's own handling first, then forwards the call to the
        // layers.
        _lifecycleDelegate = new ContentLifecycleDelegate(this, contentType, signalFactory) {
            @Override
            public void onInView() {
                super.onInView();
                for (IContent layer : _layers) {
                    // The handler is added before the call is forwarded, so a ready signal the
                    // layer fires during that call is already heard.
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onInView();
                    }
                }
            }

            @Override
            public void onNear(int subPriority, WindowLocation location) {
                super.onNear(subPriority, location);
                for (IContent layer : _layers) {
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onNear(subPriority, location);
                    }
                }
            }

            @Override
            public void onFar(int subPriority, WindowLocation location) {
                super.onFar(subPriority, location);
                for (IContent layer : _layers) {
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onFar(subPriority, location);
                    }
                }
            }

            @Override
            public void onOutside() {
                super.onOutside();
                for (IContent layer : _layers) {
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onOutside();
                    }
                }
            }

            @Override
            public void onExitFar() {
                super.onExitFar();
                for (IContent layer : _layers) {
                    // No watch here, so no handler is put back; the next watched call adds it
                    // again.
                    if (layer != null) {
                        layer.getLifecycleDelegate().onExitFar();
                    }
                }
            }

            @Override
            public void onFocus() {
                super.onFocus();
                for (IContent layer : _layers) {
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onFocus();
                    }
                }
            }

            @Override
            public void onUnfocus() {
                super.onUnfocus();
                for (IContent layer : _layers) {
                    if (watch(layer)) {
                        layer.getLifecycleDelegate().onUnfocus();
                    }
                }
            }
        };
    }

    /**
     * Whether the layer exists; if so the ready handler is put on it again, since a layer drops its
     * handlers when it exits far.
     */
    private boolean watch(IContent layer) {
        if (layer == null) {
            return false;
        }
        layer.getLifecycleDelegate().addReadyToDisplayHandler(_layerReadyHandler);
        return true;
    }

    private void updateReadyState(IContent changedLayer) {
        // Both states are read fresh from their layers, whichever layer signalled.
        final boolean foregroundReady = isFull(_foreground);
        final boolean backgroundReady = isFull(_background);
        // Only a foreground signal touches alpha; signals from the background or the third layer
        // just recompute the state.
        if (changedLayer == _foreground && _foreground != null) {
            final View view = _foreground.getView();
            // Cancelling first stops a fade still running from an earlier signal from fighting the
            // new alpha.
            view.animate().cancel();
            // Fades only when a ready background shows beneath. If the foreground is ready while
            // the background is not, or the foreground is not ready, it is set opaque at once.
            if (foregroundReady && backgroundReady && _durationMs > 0) {
                view.setAlpha(0f);
                view.animate().alpha(1f).setDuration(_durationMs);
            } else {
                view.setAlpha(1f);
            }
        }
        // Foreground FULL gives FULL. No foreground and background FULL gives FULL. Foreground
        // present but not FULL with background FULL gives PARTIAL. Anything else gives NONE.
        _lifecycleDelegate.setReadyState(foregroundReady || (_foreground == null && backgroundReady) ? IContentLifecycle.ReadyState.FULL
                : backgroundReady ? IContentLifecycle.ReadyState.PARTIAL : IContentLifecycle.ReadyState.NONE);
    }

    private static boolean isFull(IContent layer) {
        // Only FULL counts, so a PARTIAL layer is treated as not ready.
        return layer != null && layer.getLifecycleDelegate().getReadyState() == IContentLifecycle.ReadyState.FULL;
    }

    @Override
    public IContentLifecycle getLifecycleDelegate() {
        return _lifecycleDelegate;
    }

    @Override
    public View getView() {
        return this;
    }

    /** True when any layer took the layer type. */
    @Override
    public boolean setLayerType(int layerType) {
        // The loop does not stop at the first layer that takes it, so every non-null layer is
        // asked.
        boolean taken = false;
        for (IContent layer : _layers) {
            if (layer != null && layer.setLayerType(layerType)) {
                taken = true;
            }
        }
        return taken;
    }

    @Override
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState) {
        // Sums the layers' estimates for the same state; null layers add nothing.
        int bytes = 0;
        for (IContent layer : _layers) {
            if (layer != null) {
                bytes += layer.getMemoryEstimate(lifecycleState);
            }
        }
        return bytes;
    }

    @Override
    public void setScalingFactor(float anchorScalingFactor, float currentScalingFactor, Rect viewport, boolean onScaleEnd) {
        for (IContent layer : _layers) {
            // Layers that are not IScalableContent are skipped.
            if (layer instanceof IScalableContent) {
                ((IScalableContent) layer).setScalingFactor(anchorScalingFactor, currentScalingFactor, viewport, onScaleEnd);
            }
        }
    }

    @Override
    public void setViewportWhenScaled(Rect viewport, boolean viewInMotion) {
        for (IContent layer : _layers) {
            // Only scalable layers hear the viewport, as with the scaling factor.
            if (layer instanceof IScalableContent) {
                ((IScalableContent) layer).setViewportWhenScaled(viewport, viewInMotion);
            }
        }
    }
}
