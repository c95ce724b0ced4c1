/*
 * Mutable model of a slideshow overlay. It holds playback settings with their defaults, an
 * optional layout of buttons and a display area, and assets keyed by string in insertion order.
 */
package com.cytaza.android2.articlemodel.parser;

import android.graphics.Rect;

import com.cytaza.android2.articlemodel.Asset;
import com.cytaza.android2.articlemodel.Overlay;

import java.util.LinkedHashMap;
import java.util.List;

class SlideshowOverlay extends Overlay
{
    /**
     * One slideshow button: its default, selected and target ids, its bounds and a stop flag.
     */
    static final class Button
    {
        public String defaultId;
        public String selectedId;
        public String targetId;
        public Rect bounds;
        public boolean stopEnabled;

    }

    static final class Layout
    {
        public List<Button> buttons;
        public Rect displayBounds;
    }

    public boolean crossFadeImages = true;
    public float crossFadeImageDelay = 0.5f;
    public boolean defaultSelected = true;
    public boolean autoStart = false;
    public float autoStartDelay = 0.0f;
    public int loopCount = -1;
    public boolean reverseImageOrder = false;
    public boolean tapEnabled = true;
    public boolean swipeEnabled = true;
    public boolean swipeStop = false;
    public float autoTransitionDuration = 2.0f;
    public boolean autoPlayStopAtLast = false;
    public Layout layout;
    /**
     * LinkedHashMap keeps the assets in insertion order. Like layout, it stays null until it is
     * assigned.
     */
    public LinkedHashMap<String, Asset> assets;
    
    /**
     * Only passes the id to Overlay; every field above keeps its declared default.
     */
    public SlideshowOverlay(String id)
    {
        super(id);
    }
}
