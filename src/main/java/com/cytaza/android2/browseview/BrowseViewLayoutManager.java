package com.cytaza.android2.browseview;

import android.graphics.Rect;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.cytaza.android2.browseview.view.BrowseView;
import com.cytaza.android2.model.Card;
import com.cytaza.android2.model.CardMatrix;

import java.util.ArrayList;

/**
 * Lays the cards of a {@link BrowseView} out on its cell grid and scrolls them vertically. Adapter
 * position i is card i of the CardMatrix; the last position is the paging item, centred below the
 * cards. Cards with a preset location (islands) sit there; the others are placed again the way
 * {@link LayoutAlgorithm} placed them, in matrix order.
 */
public class BrowseViewLayoutManager extends RecyclerView.LayoutManager {

    private BrowseView _view = null;
    /** Card frames in content coordinates, by adapter position. */
    private final ArrayList<Rect> _frames = new ArrayList<Rect>();
    /** Top of the paging item, just below the last row of cards. */
    private int _cardsBottom = 0;
    private int _pagingHeight = 0;
    private int _scrollY = 0;

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public boolean canScrollVertically() {
        return true;
    }

    @Override
    public void onAttachedToWindow(RecyclerView view) {
        super.onAttachedToWindow(view);
        _view = (BrowseView) view;
    }

    @Override
    public void onAdapterChanged(RecyclerView.Adapter oldAdapter, RecyclerView.Adapter newAdapter) {
        _scrollY = 0;
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        detachAndScrapAttachedViews(recycler);
        if (_view != null && _view.getAdapter() instanceof CardAdapter && state.getItemCount() > 0
                && placeCards(((CardAdapter) _view.getAdapter()).getCardMatrix(), state.getItemCount() - 1)) {
            _scrollY = Math.max(0, Math.min(_scrollY, getMaxScroll()));
            fill(recycler, state.getItemCount());
        }
        recycleScrap(recycler);
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        int scrolled = Math.max(0, Math.min(_scrollY + dy, getMaxScroll())) - _scrollY;
        if (scrolled != 0) {
            _scrollY += scrolled;
            detachAndScrapAttachedViews(recycler);
            fill(recycler, state.getItemCount());
            recycleScrap(recycler);
        }
        return scrolled;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return _scrollY;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return getHeight();
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return _cardsBottom + _pagingHeight;
    }

    private int getMaxScroll() {
        return Math.max(0, _cardsBottom + _pagingHeight - getHeight());
    }

    /**
     * Computes the frames of the first count cards. Returns false while the cell size is unknown.
     */
    private boolean placeCards(CardMatrix matrix, int count) {
        int columns = _view.getCellsPerLine();
        int cellWidth = _view.getCellWidth();
        int cellHeight = _view.getCellHeight();
        if (columns <= 0 || cellWidth <= 0 || cellHeight <= 0) {
            return false;
        }
        int margin = Math.max(0, _view.getLateralMarginPx());
        int topMargin = Math.max(0, _view.getTopMarginPx());
        int gutter = Math.max(0, _view.getGutterPx());

        _frames.clear();
        ArrayList<boolean[]> grid = new ArrayList<boolean[]>();
        int startRow = 0;
        int startColumn = 0;
        int rows = 0;
        synchronized (matrix) {
            for (int i = 0; i < count; i++) {
                Card card = matrix.get(i);
                int width = card.getTemplate().getWidth() == -1 ? columns : Math.max(1, Math.min(columns, card.getTemplate().getWidth()));
                int height = Math.max(1, card.getTemplate().getHeight());
                int row;
                int column;
                if (card.getLocation() != null) {
                    row = card.getLocation().row;
                    column = card.getLocation().column;
                } else {
                    // The scan of LayoutAlgorithm: rightwards from the start point, then row by
                    // row from column 0.
                    row = startRow;
                    column = startColumn;
                    while (!fits(grid, row, column, width, height, columns)) {
                        if (++column > columns - width) {
                            column = 0;
                            row++;
                        }
                    }
                    if (width == 1 && height == 1) {
                        startRow = row;
                        startColumn = 0;
                    }
                }
                for (int r = row; r < row + height; r++) {
                    while (grid.size() <= r) {
                        grid.add(new boolean[columns]);
                    }
                    for (int c = Math.max(0, column); c < Math.min(columns, column + width); c++) {
                        grid.get(r)[c] = true;
                    }
                }
                rows = Math.max(rows, row + height);
                int left = margin + column * (cellWidth + gutter);
                int top = topMargin + row * (cellHeight + gutter);
                _frames.add(new Rect(left, top, left + width * cellWidth + (width - 1) * gutter, top + height * cellHeight + (height - 1) * gutter));
            }
        }
        _cardsBottom = topMargin + rows * (cellHeight + gutter);
        return true;
    }

    private static boolean fits(ArrayList<boolean[]> grid, int row, int column, int width, int height, int columns) {
        if (column < 0 || column + width > columns) {
            return false;
        }
        for (int r = row; r < row + height && r < grid.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (grid.get(r)[c]) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Adds and lays out the items that intersect the visible area. The paging item is also laid
     * out when it just touches the bottom edge, which tells its height and lets the adapter see
     * that the end was reached.
     */
    private void fill(RecyclerView.Recycler recycler, int itemCount) {
        int top = _scrollY;
        int bottom = _scrollY + getHeight();
        for (int i = 0; i < itemCount; i++) {
            Rect frame = i < _frames.size() ? _frames.get(i) : null;
            if (frame != null ? (frame.bottom <= top || frame.top >= bottom) : _cardsBottom > bottom) {
                continue;
            }
            View child = recycler.getViewForPosition(i);
            addView(child);
            if (frame != null) {
                child.measure(View.MeasureSpec.makeMeasureSpec(frame.width(), View.MeasureSpec.EXACTLY),
                        View.MeasureSpec.makeMeasureSpec(frame.height(), View.MeasureSpec.EXACTLY));
                layoutDecorated(child, frame.left, frame.top - _scrollY, frame.right, frame.bottom - _scrollY);
            } else {
                child.measure(View.MeasureSpec.makeMeasureSpec(getWidth(), View.MeasureSpec.AT_MOST),
                        View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
                _pagingHeight = child.getMeasuredHeight();
                int left = (getWidth() - child.getMeasuredWidth()) / 2;
                layoutDecorated(child, left, _cardsBottom - _scrollY, left + child.getMeasuredWidth(), _cardsBottom + _pagingHeight - _scrollY);
            }
        }
    }

    /** Recycles the views that were scrapped and not used again. */
    private static void recycleScrap(RecyclerView.Recycler recycler) {
        for (RecyclerView.ViewHolder holder : new ArrayList<RecyclerView.ViewHolder>(recycler.getScrapList())) {
            recycler.recycleView(holder.itemView);
        }
    }
}
