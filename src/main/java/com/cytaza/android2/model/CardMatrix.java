package com.cytaza.android2.model;

import com.cytaza.android2.signal.Signal;
import com.cytaza.android2.signal.SignalFactory;
import com.cytaza.android2.signal.collection.ISignalingPagedChunk;

import java.io.IOException;
import java.io.ObjectOutputStream;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The grid of a browse page: getWidth() columns and as many rows as the cards need. Each card
 * covers its template's width and height in cells (width -1 means the whole row); cards are kept
 * in the order they were placed, which is also the order of the adapter positions. Stored as the
 * collection's cardMatrix column; the paged chunk it was filled from is not stored.
 */
public class CardMatrix implements Serializable {
    private static final long serialVersionUID = 1L;

    /** A cell of the matrix. LayoutAlgorithm moves the paging index by writing its fields. */
    public static class MatrixIndex implements Serializable {
        private static final long serialVersionUID = 1L;
        public int row;
        public int column;

        public MatrixIndex(final int row, final int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final int _width;
    private final List<Card> _cards = new ArrayList<Card>();
    /** One array per row, holding the index of the card in each cell, or -1. */
    private final List<int[]> _rows = new ArrayList<int[]>();
    private final MatrixIndex _nextPagingIndex = new MatrixIndex(0, 0);
    private transient ISignalingPagedChunk _pagedChunk;
    private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal;

    public CardMatrix(final ISignalingPagedChunk leadingChunk, final int width) {
        _pagedChunk = leadingChunk;
        _width = width;
    }

    public int getWidth() {
        return _width;
    }

    public synchronized int getHeight() {
        return _rows.size();
    }

    public synchronized int getCount() {
        return _cards.size();
    }

    public synchronized Card get(final int index) {
        return _cards.get(index);
    }

    /**
     * True if the card's cells from (row, column) on are inside the width and all free.
     */
    public synchronized boolean canFit(final int row, final int column, final Card card) {
        final int width = getCardWidth(card);
        final int height = getCardHeight(card);
        if (row < 0 || column < 0 || column + width > _width) {
            return false;
        }
        for (int r = row; r < row + height && r < _rows.size(); r++) {
            for (int c = column; c < column + width; c++) {
                if (_rows.get(r)[c] != -1) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Places the card with its top left cell at (row, column), adding rows as needed.
     */
    public synchronized void add(final int row, final int column, final Card card) {
        if (!canFit(row, column, card)) {
            throw new IllegalArgumentException("The card does not fit at row " + row + ", column " + column);
        }
        final int height = getCardHeight(card);
        while (_rows.size() < row + height) {
            final int[] cells = new int[_width];
            Arrays.fill(cells, -1);
            _rows.add(cells);
        }
        final int index = _cards.size();
        for (int r = row; r < row + height; r++) {
            Arrays.fill(_rows.get(r), column, column + getCardWidth(card), index);
        }
        card.setLocation(new MatrixIndex(row, column));
        _cards.add(card);
    }

    /**
     * Where LayoutAlgorithm starts looking for free cells.
     */
    public MatrixIndex getNextPagingIndex() {
        return _nextPagingIndex;
    }

    /**
     * Tells the listeners the index of the last card, once a batch of cards is placed.
     */
    public void notifyApplyDone() {
        final int count = getCount();
        if (count > 0) {
            cardsAddedSignal().dispatch(count - 1);
        }
    }

    public Signal<Integer> getCardsAddedSignal() {
        return cardsAddedSignal();
    }

    /** Not stored, so it is made again after the matrix is read back. */
    private synchronized SignalFactory.SignalImpl<Integer> cardsAddedSignal() {
        if (_cardsAddedSignal == null) {
            _cardsAddedSignal = new SignalFactory().createSignal();
        }
        return _cardsAddedSignal;
    }

    public synchronized ISignalingPagedChunk getPagedChunk() {
        return _pagedChunk;
    }

    public synchronized void setPagedChunk(final ISignalingPagedChunk pagedChunk) {
        _pagedChunk = pagedChunk;
    }

    /** Written under the matrix's lock, so no card is added while the column is serialized. */
    private synchronized void writeObject(final ObjectOutputStream out) throws IOException {
        out.defaultWriteObject();
    }

    private int getCardWidth(final Card card) {
        final CardTemplate template = card.getTemplate();
        final int width = template != null ? template.getWidth() : 1;
        return width == -1 ? _width : Math.max(1, width);
    }

    private static int getCardHeight(final Card card) {
        final CardTemplate template = card.getTemplate();
        return template != null ? Math.max(1, template.getHeight()) : 1;
    }
}
