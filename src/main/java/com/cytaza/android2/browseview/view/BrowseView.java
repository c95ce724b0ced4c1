/*
 * Lays out a grid of cards described by a CardMatrix and the collection's layout, sized so the
 * columns plus margins and gutters fill the given width. setAdapter must come first: it takes the
 * matrix, collection and per-template distilled data from a CardAdapter and clears cached
 * measurements. onMeasure then resolves margins and gutter lazily and derives cell sizes. On the
 * first pass with a positive cell width it either releases the ready latch or distills templates
 * on the background executor, which posts back to the view's thread to release it.
 */
package com.cytaza.android2.browseview.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;

import com.cytaza.android2.MainApplication;
import com.cytaza.android2.analytics.CollectionEvents;
import com.cytaza.android2.browseview.BrowseViewLayoutManager;
import com.cytaza.android2.browseview.CardAdapter;
import com.cytaza.android2.collectionview.view.DpsRecyclerView;
import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.CardMatrix;
import com.cytaza.android2.model.CardTemplate;
import com.cytaza.android2.model.Collection;
import com.cytaza.android2.model.DistilledCardTemplate;
import com.cytaza.android2.model.joins.CollectionElement;
import com.cytaza.android2.model.joins.LayoutCardTemplate;
import com.cytaza.android2.utils.DeviceUtils;
import com.cytaza.android2.utils.UiUtils;
import com.cytaza.android2.utils.concurrent.BackgroundExecutor;

import java.util.concurrent.CountDownLatch;

import javax.inject.Inject;

/**
 * View that renders a collection as defined by a {@link CardMatrix}.
 */
public class BrowseView extends DpsRecyclerView {

    @Inject BackgroundExecutor _executor;
    @Inject CollectionEvents _collectionEvents;
    @Inject DeviceUtils _deviceUtils;

    CardMatrix _matrix = null;
    private CollectionElement _collectionElement = null;
    /**
     * The value -1 marks the margin, top margin and gutter as not yet resolved; 0 is a real value,
     * set when they are dropped for being too wide.
     */
    private int _lateralMarginPx = -1;
    private int _lateralErrorPx = 0;
    private int _topMarginPx = -1;
    private int _gutterPx = -1;
    private Collection _collection = null;
    private int _cellWidth = 0;
    private float _cellAspectRatio = -1;
    /**
     * Keyed by template index and handed to the adapter; placeholders stored here are later
     * passed, one per template, to that template's distill call.
     */
    private SparseArray<DistilledCardTemplate> _distilledTemplates = new SparseArray<DistilledCardTemplate>();
    private BrowseViewLayoutManager _layoutManager;
    private DisplayMetrics _displayMetrics;
    /**
     * Released once distilled templates are ready for the current adapter; resetView swaps in a
     * new latch only after this one has been released.
     */
    private CountDownLatch _readyLatch = new CountDownLatch(1);
    private boolean _isOnFocus = false;
    private boolean _isDistilled = false;
    private boolean _isDistilling = false;

    public BrowseView(final Context context, final AttributeSet attrs) {
        super(context, attrs);
        MainApplication.getApplication().getApplicationGraph().inject(this);
        _displayMetrics = context.getResources().getDisplayMetrics();
    }

    @Override
    protected boolean canScrollVertically() {
        // Requires setLayoutManager to have been called first; until then _layoutManager is null.
        return _layoutManager.canScrollVertically();
    }

    @Override
    protected void trackScroll() {
        _collectionEvents.trackScroll(_collectionElement);
    }

    public CountDownLatch getReadyLatch() {
        return _readyLatch;
    }

    @Override
    public void setLayoutManager(final RecyclerView.LayoutManager layoutManager) {
        super.setLayoutManager(layoutManager);
        // Any layout manager other than a BrowseViewLayoutManager fails this cast after super has
        // already accepted it.
        _layoutManager = (BrowseViewLayoutManager) layoutManager;
    }

    @Override
    public void setAdapter(final RecyclerView.Adapter adapter) {
        // The adapter must be a CardAdapter; any other type fails the cast before super.setAdapter
        // runs.
        _matrix = ((CardAdapter) adapter).getCardMatrix();
        _collectionElement = ((CardAdapter) adapter).getCollectionElement();
        _collection = ((CardAdapter) adapter).getCollection();
        _isDistilled = true;

        for (LayoutCardTemplate layoutTemplate : _collection.getLayout().getCardTemplates()) {
            CardTemplate template = layoutTemplate.getCardTemplate();
            if (template.hasDistilled(_matrix, _deviceUtils.getCurrentOrientation())) {
                _distilledTemplates.put(template.getIndex(),
                        template.getDistilled(_matrix, _deviceUtils.getCurrentOrientation()));

            } else {
                _isDistilled = false;
                // An empty placeholder keeps an entry at this index for the adapter until the
                // distilling runnable hands it to distill with real cell sizes.
                _distilledTemplates.put(template.getIndex(), new DistilledCardTemplate());

            }
        }

        ((CardAdapter) adapter).setDistilledTemplates(_distilledTemplates);
        // Cached sizes belong to the previous collection, so they are cleared before the new
        // adapter can trigger a layout.
        resetView();
        super.setAdapter(adapter);
    }

    /**
     * Sets whether the view is on focus.
     */
    public void setIsOnFocus(final boolean isOnFocus) {
        _isOnFocus = isOnFocus;
    }

    public boolean getIsOnFocus() {
        return _isOnFocus;
    }

    public int getLateralMarginPx() {
        return getLateralMarginPx(getMeasuredWidth());
    }

    public int getTopMarginPx() {
        return getTopMarginPx(getMeasuredHeight());
    }

    public int getGutterPx() {
        return getGutterPx(getMeasuredWidth());
    }

    /**
     * The first width passed in fixes the cached result until resetView; with no collection it
     * just returns the cached value, -1 if nothing has set it.
     */
    private int getLateralMarginPx(final int viewWidth) {
        if (_collection != null) {
            if (_lateralMarginPx == -1) {
                _lateralMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getLateralMargin(),
                        0, viewWidth, _displayMetrics);
            }
            return _lateralMarginPx;
        }

        return _lateralMarginPx;
    }

    private int getTopMarginPx(final int viewHeight) {
        if (_collection != null) {
            if (_topMarginPx == -1) {
                _topMarginPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getTopMargin(), 0,
                        viewHeight, _displayMetrics);
            }
            return _topMarginPx;
        }

        return _topMarginPx;
    }

    private int getGutterPx(final int viewWidth) {
        if (_collection != null) {
            if (_gutterPx == -1) {
                _gutterPx = UiUtils.dimensionalStringToPx(_collection.getLayout().getGutter(), 0, viewWidth,
                        _displayMetrics);
            }
            return _gutterPx;
        }

        return _gutterPx;
    }

    public int getCellWidth() {
        return _cellWidth;
    }

    public int getCellsPerLine() {
        return _matrix.getWidth();
    }

    /**
     * Read once from the layout and cached until resetView; stays -1 while there is no collection.
     */
    public float getCellAspectRatio() {
        if (_collection != null) {
            if (_cellAspectRatio == -1) {
                _cellAspectRatio = _collection.getLayout().getCellAspectRatio();
            }

            return _cellAspectRatio;
        }

        return _cellAspectRatio;
    }

    public int getCellHeight() {
        // Truncates toward zero: a 300px cell at aspect ratio 1.5 gives 200px.
        return (int) (_cellWidth / getCellAspectRatio());
    }

    private void resetView() {
        // A latch still counting is kept, so threads already waiting on it are released by the
        // next distill; a released one is replaced so callers wait for the new adapter.
        if (_readyLatch.getCount() == 0) {
            _readyLatch = new CountDownLatch(1); // reset property & measurement variables
        }
        _lateralMarginPx = -1;
        _topMarginPx = -1;
        _gutterPx = -1;
        _cellWidth = 0;
        _cellAspectRatio = -1;
    }

    @Override
    protected void onMeasure(final int widthMeasureSpec, final int heightMeasureSpec) {
        int width = 0;
        int height = 0;

        // Calculates width and height for BrowseView
        if (_matrix != null) {
            int widthMode = View.MeasureSpec.getMode(widthMeasureSpec);
            int widthSize = View.MeasureSpec.getSize(widthMeasureSpec);
            int heightMode = View.MeasureSpec.getMode(heightMeasureSpec);
            int heightSize = View.MeasureSpec.getSize(heightMeasureSpec);

            // Set default width
            switch (widthMode) {
                case View.MeasureSpec.AT_MOST:
                case View.MeasureSpec.EXACTLY:
                    width = widthSize;
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                default:
                    width = _matrix.getWidth() * 100; // Aribitrary default
            }

            // Twice the lateral margin plus one gutter between each pair of columns: margin 20,
            // gutter 10 and 4 columns give 40 + 30 = 70.
            int deadSpace = calculateDeadSpace(widthSize); // TotalViewWidth - availableWidth

            // If the dead space leaves less than one pixel per column,
            // then remove the gutter and lateral margin.
            if (deadSpace > (widthSize - _matrix.getWidth())) {
                // Zero rather than -1, so the lazy getters keep returning 0 instead of reading the
                // layout again, and the recomputed dead space is 0.
                _lateralMarginPx = 0;
                _gutterPx = 0;
                deadSpace = calculateDeadSpace(widthSize);

                DpsLog.w(DpsLogCategory.BROWSE_VIEW,
                        "Layout's gutter and margin are too big. Ignoring them to make viewer usable");

                if (widthSize < _matrix.getWidth()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW,
                            "Number of columns is larger than the device's width size.");
                }
            }

            // Integer division drops the remainder: width 1080, dead space 70 and 4 columns give
            // (1080 - 70) / 4 = 252.
            _cellWidth = (width - deadSpace) / _matrix.getWidth(); // Calculates the cell width

            // BrowseView needs to have _cellWidth * columns + deadSpace = all screen space.
            // Without the adjustment bellow there will be extra dead space after the margin.
            int error = width - ((_cellWidth * _matrix.getWidth()) + deadSpace);
            // Continuing the example, 1080 - (252 * 4 + 70) leaves 2 pixels over.
            if (error != 0) {
                if (getLateralMarginPx() > 0) {
                    DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting margins by %dpx", error);
                    // Half the leftover goes to each side margin, here 1px.
                    _lateralErrorPx = error / 2;
                } else {
                    DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Adjusting BrowseView width by %dpx", error);
                    // With no margin to absorb it, the view narrows to exactly the columns and
                    // gutters.
                    width = width - error;
                }
            }

            // Set default height
            int desiredHeight =
                    getTopMarginPx(widthSize) + // Top margin
                            getGutterPx(widthSize) * _matrix.getHeight() + // Gutter * rows
                            getCellHeight() * _matrix.getHeight(); // CellHeight * rows
            // The desired height counts one gutter per row: top margin 20, gutter 10, cell height
            // 200 and 3 rows give 20 + 30 + 600 = 650; AT_MOST caps it at the offered size.
            switch (heightMode) {
                case View.MeasureSpec.EXACTLY:
                    height = heightSize;
                    break;
                case View.MeasureSpec.AT_MOST:
                    height = Math.min(desiredHeight, heightSize);
                    break;
                case View.MeasureSpec.UNSPECIFIED:
                default:
                    height = desiredHeight;
            }

            // Trigger distill templates
            if (_readyLatch.getCount() > 0 && _cellWidth > 0) {
                if (_isDistilled) {
                    _readyLatch.countDown();
                } else if (!_isDistilling) {
                    _isDistilling = true;
                    _executor.execute(_distillTemplatesRunnable);
                }
            }
        }

        // Reached on every path, including a 0 by 0 result when no matrix is set, as View requires
        // of onMeasure.
        setMeasuredDimension(width, height);
    }

    /**
     * Posted from the distilling runnable so the flag and latch change on the view's thread.
     */
    private final Runnable _invalidateAndReady = new Runnable() {

        @Override
        public void run() {
            _isDistilling = false;
            _readyLatch.countDown();
        }
    };

    /**
     * Runs on the background executor and reads the cell sizes, margins and gutter that onMeasure
     * has just cached, so it must not start before that measure pass.
     */
    private final Runnable _distillTemplatesRunnable = new Runnable() {
        @Override
        public void run() {
            for (LayoutCardTemplate template : _collection.getLayout().getCardTemplates()) {
                template.getCardTemplate().distill(
                        _distilledTemplates.get(template.getCardTemplate().getIndex()),
                        getCellWidth(),
                        getCellHeight(),
                        getLateralMarginPx(getMeasuredWidth()),
                        getGutterPx(getMeasuredWidth()),
                        _matrix.getWidth(),
                        _displayMetrics,
                        _matrix,
                        _deviceUtils.getCurrentOrientation());
            }

            _isDistilled = true;
            post(_invalidateAndReady);
        }
    };

    /**
     * Calculates view's dead space.
     *
     * @param viewWidth BrowseView's Width
     * @return Total dead space left at the view. (lateralMargin and gutter)
     */
    private int calculateDeadSpace(final int viewWidth) {
        return (getLateralMarginPx(viewWidth) * 2) + (getGutterPx(viewWidth) * (_matrix.getWidth() - 1));
    }

    public Collection getCollection() {
        return _collection;
    }
}
