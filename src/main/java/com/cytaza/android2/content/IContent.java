/*
 * Contract for content that exposes its view, its lifecycle delegate, a layer type setter and a
 * memory estimate for each lifecycle state.
 */
package com.cytaza.android2.content;

import android.view.View;

import com.cytaza.android2.content.delegates.IContentLifecycle;

public interface IContent
{
    public boolean setLayerType(int layerType);

    public IContentLifecycle getLifecycleDelegate();

    public View getView();
    
    public int getMemoryEstimate(IContentLifecycle.LifecycleState lifecycleState);
}
