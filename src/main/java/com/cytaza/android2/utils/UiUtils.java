/*
 * Converts dimension strings such as "12dp" into pixels and holds small static view helpers. The
 * string parsers match the text with DIMENSION_UNIT_PATTERN, map the unit through
 * DimensionUnit.parse, and pass the value to dimensionToPixels, which picks a per-unit converter
 * based on DisplayMetrics. The remaining methods handle invalidation across API levels,
 * screen-coordinate hit tests, visibility checks and clipping a child's viewport to its parent.
 * None of the methods keep state.
 */
package com.cytaza.android2.utils;

import android.annotation.SuppressLint;
import android.graphics.Rect;
import android.os.Build;
import android.util.DisplayMetrics;
import android.view.View;

import com.cytaza.android2.collectionview.gesture.VisibilityOverrider;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Static methods for common UI operations.
 */
public final class UiUtils {

    /**
     * Units the parsers accept; PERC is the only unit measured against a caller-supplied reference
     * size instead of the display.
     */
    public enum DimensionUnit {

        PX,
        DIP,
        DP,
        SP,
        PT,
        IN,
        MM,
        PERC;

        @SuppressLint("DefaultLocale")
        public static DimensionUnit parse(final String unit) {
            // Lowercasing makes "DP" and "dp" equal. Any text outside the eight listed units
            // returns null, which callers report as an unrecognized unit. A null argument throws
            // NullPointerException.
            final String u = unit.toLowerCase();
            return u.equals("px") ? PX
                    : u.equals("dip") ? DIP
                            : u.equals("dp") ? DP
                                    : u.equals("sp") ? SP
                                            : u.equals("pt") ? PT
                                                    : u.equals("in") ? IN
                                                            : u.equals("mm") ? MM
                                                                    : u.equals("%") ? PERC
                                                                            : null;
        }
    }

    /**
     * Group 1 is an optional minus sign plus digits with an optional fraction, and group 3 is the
     * unit as letters or %. Surrounding whitespace is allowed, so " 12.5 dp " yields "12.5" and
     * "dp", while ".5dp" fails because at least one digit must come before the point.
     */
    public static final Pattern DIMENSION_UNIT_PATTERN = Pattern.compile("^\\s*(-?\\d+(\\.\\d+)?)\\s*([a-zA-Z%]+)\\s*$");

    /**
     * Returns defaultValue when the input is null, does not match the pattern, has an unknown
     * unit, or uses %, since this overload has no reference size to take a percentage of.
     */
    public static int dimensionalStringToPx(String dimension, int defaultValue, DisplayMetrics displayMetrics) {
        if (dimension != null) {
            final Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
            if (matcher.matches()) {
                // Negative values are clamped to zero, so "-4px" becomes 0 pixels instead of a
                // negative size.
                final float sizeValue = Math.max(0, Float.valueOf(matcher.group(1)));
                final DimensionUnit sizeUnit = DimensionUnit.parse(matcher.group(3).toLowerCase());
                if (sizeUnit != null) {
                    if (sizeUnit.equals(DimensionUnit.PERC)) {
                        DpsLog.e(DpsLogCategory.PARSING, "Wrong parsing method used for relative (%) dimensional string");
                    } else {
                        defaultValue = dimensionToPixels(displayMetrics, sizeValue, sizeUnit, 0);
                    }
                } else {
                    DpsLog.w(DpsLogCategory.PARSING, "Unrecognized dimensional unit: " + dimension);
                }
            } else {
                DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimensional value: " + dimension);
            }
        }
        return defaultValue;
    }

    /**
     * Same parsing as the overload above, but % is accepted and measured against relativePxValue,
     * so "50%" with relativePxValue 300 gives 150.
     */
    public static int dimensionalStringToPx(String dimension, int defaultValue, int relativePxValue, DisplayMetrics displayMetrics) {
        if (dimension != null) {
            final Matcher matcher = DIMENSION_UNIT_PATTERN.matcher(dimension);
            if (matcher.matches()) {
                final float sizeValue = Math.max(0, Float.valueOf(matcher.group(1)));
                final DimensionUnit sizeUnit = DimensionUnit.parse(matcher.group(3).toLowerCase());
                if (sizeUnit != null) {
                    defaultValue = dimensionToPixels(displayMetrics, sizeValue, sizeUnit, relativePxValue);
                } else {
                    DpsLog.w(DpsLogCategory.PARSING, "Unrecognized diemnsional unit: " + dimension);
                }
            } else {
                DpsLog.w(DpsLogCategory.PARSING, "Unparsable dimesnional value: " + dimension);
            }
        }
        return defaultValue;
    }

    /**
     * Dispatches on the unit. Every unit except PX and PERC converts through the display density,
     * and relativePxValue is only read for PERC.
     */
    public static int dimensionToPixels(DisplayMetrics displayMetrics, float val, DimensionUnit sizeUnit, int relativePxValue) {
        int px = 0;
        switch (sizeUnit) {
            case PX:
                px = Math.round(val);
                break;

            case PT:
            case DIP:
            case DP:
                px = dpToPx(displayMetrics, val);
                break;

            case SP:
                px = spToPx(displayMetrics, val);
                break;
            case IN:
                px = inToPx(displayMetrics, val);
                break;
            case MM:
                px = mmToPx(displayMetrics, val);
                break;
            case PERC:
                // Truncates instead of rounding: 33.3% of 100 gives 33.3, which becomes 33.
                px = (int) ((val / 100.0) * relativePxValue);
                break;
        }
        return px;
    }

    public static int dpToPx(DisplayMetrics displayMetrics, float dpValue) {
        // Uses the physical horizontal dpi divided by the 160-dpi baseline; with xdpi 320, 10dp
        // becomes 20px.
        return Math.round((displayMetrics.xdpi / 160) * dpValue);
    }

    public static int inToPx(DisplayMetrics displayMetrics, float inValue) {
        // One inch equals xdpi pixels, so with xdpi 320, 2 inches becomes 640px.
        return Math.round((displayMetrics.xdpi) * inValue);
    }

    public static int mmToPx(DisplayMetrics displayMetrics, float mmValue) {
        // Divides by 25.4 millimetres per inch; with xdpi 254, 10mm becomes 100px.
        return Math.round((float) ((displayMetrics.xdpi) / 25.4) * mmValue);
    }

    public static int spToPx(DisplayMetrics displayMetrics, float spValue) {
        // scaledDensity includes the user's font scale, so with scaledDensity 2.0, 14sp becomes
        // 28px.
        return Math.round(displayMetrics.scaledDensity * spValue);
    }

    @SuppressLint("NewApi")
    public static void postInvalidateWithCompatibility(View view) {
        // postInvalidateOnAnimation exists only from API 16, so older devices fall back to
        // postInvalidate.
        if (Build.VERSION.SDK_INT >= 16) {
            view.postInvalidateOnAnimation();
        } else {
            view.postInvalidate();
        }
    }

    /**
     * Checks if given point in absolute coordinates is inside the view they are positioned relatively to.
     */
    public static boolean childViewHitTest(View childView, float xAbs, float yAbs) {
        // The rectangle is built from the view's on-screen position and size, so xAbs and yAbs
        // must also be screen coordinates. With the view at (100,200) and a size of 50x40, the
        // point (149.9,239) truncates to (149,239) and hits, while x 150 misses because
        // Rect.contains excludes the right and bottom edges.
        final Rect childViewRect = new Rect();
        // absolute coordinates
        final int[] viewTouchCoord = new int[2];// location[0] is x, 1 is y
        childView.getLocationOnScreen(viewTouchCoord);

        final int cLeft = viewTouchCoord[0];
        final int cRight = cLeft + childView.getWidth();
        final int cTop = viewTouchCoord[1];
        final int cBottom = cTop + childView.getHeight();
        childViewRect.set(cLeft, cTop, cRight, cBottom);

        return childViewRect.contains((int) xAbs, (int) yAbs);
    }

    /**
     * Checks for given child view, whether it is currently visible.
     */
    public static boolean childViewVisibilityTest(View childView) {
        // A view counts as visible if its visibility is VISIBLE, or if it implements
        // VisibilityOverrider and reports itself as acting visible.
        return childView.getVisibility() == View.VISIBLE
                || (childView instanceof VisibilityOverrider && ((VisibilityOverrider) childView).actingVisible());
    }

    /**
     * Calculates intersection between parent viewport and child rect, and put it in childViewport in child's coordinates system.
     * <b>Requires that both childRect and parentViewport in same coordinate system.</b>
     *
     * @param childRectInParentScrollableLayer
     *            child rect in parent's scollable coordinates
     * @param parentViewport
     *            viewport of parent in same coordinate system
     * @param childViewport
     *            place to put result
     */
    public static void setChildViewportRectRelativeToParentViewportRect(Rect childRectInParentScrollableLayer, Rect parentViewport,
            Rect childViewport) {
        // A null parentViewport or no overlap leaves childViewport empty. Otherwise the
        // intersection is shifted to the child's origin: a child at (100,50,300,250) inside parent
        // (0,0,200,200) intersects at (100,50,200,200), which becomes (0,0,100,150).
        if (childViewport == null) {
            throw new IllegalArgumentException("Child Viewport should not be null");
        }
        if (parentViewport == null) {
            childViewport.set(0, 0, 0, 0);
        } else if (childViewport.setIntersect(parentViewport, childRectInParentScrollableLayer)) {
            childViewport.offset(-childRectInParentScrollableLayer.left, -childRectInParentScrollableLayer.top);
        } else {
            childViewport.set(0, 0, 0, 0);
        }

    }
}
