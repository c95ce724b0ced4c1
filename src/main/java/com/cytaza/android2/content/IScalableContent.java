/*
 * Contract for content that can be scaled about a pivot and given a viewport in unscaled
 * coordinates.
 */
package com.cytaza.android2.content;

import android.graphics.Rect;

public interface IScalableContent
{
    public void setScalingFactor(float scalingFactor, float scalingPivot, Rect unscaledReference, boolean preserveViewport);

    public void setViewportWhenScaled(Rect unscaledViewport, boolean setAsTargetViewport);
}
