package com.cynovia.sitibv.dpp.russianews.model;

import com.cynovia.sitibv.dpp.russianews.signal.Signal;
import com.cynovia.sitibv.dpp.russianews.signal.SignalFactory;

import java.io.ObjectStreamException;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of a browse page: a fixed number of columns and as many rows as the cards need. Cards are
 * kept in the order they were added, which is their adapter position; each one covers the cells of
 * its template (a width of -1 spans all columns). The layout algorithm runs on a background thread
 * while the UI reads, so every method is synchronized.
 *
 * The matrix holds live model objects and is only a cache of the layout: it is written out as
 * null, so a Collection read back from the database lays its cards out again from its leading
 * chunk.
 */
public class CardMatrix implements Serializable {
    private static final long serialVersionUID = 1L;

    /**
     * A cell position. The paging index is handed out as the live object, so the layout algorithm
     * moves it in place.
     */
    public static class MatrixIndex {
        public int row;
        public int column;

        public MatrixIndex(int row, int column) {
            this.row = row;
            this.column = column;
        }
    }

    private final int _columns;
    private final List<Card> _cards = new ArrayList<>();
    /**
     * Occupied cells, one array of columns per row.
     */
    private final List<Card[]> _rows = new ArrayList<>();
    private final MatrixIndex _nextPagingIndex = new MatrixIndex(0, 0);
    private transient SignalFactory.SignalImpl<Integer> _cardsAddedSignal = new SignalFactory().createSignal();

    public CardMatrix(int columns) {
        _columns = columns;
    }

    public synchronized int getWidth() {
        return _columns;
    }

    /**
     * Number of rows that hold at least part of a card.
     */
    public synchronized int getHeight() {
        return _rows.size();
    }

    public synchronized int getCount() {
        return _cards.size();
    }

    public synchronized Card get(int index) {
        return _cards.get(index);
    }

    /**
     * Where the layout algorithm starts looking for free cells.
     */
    public synchronized MatrixIndex getNextPagingIndex() {
        return _nextPagingIndex;
    }

    /**
     * True when every cell the card would cover from (row, column) lies inside the columns and is
     * free. Rows below the current height are free.
     */
    public synchronized boolean canFit(int row, int column, Card card) {
        int width = cardWidth(card);
        int height = cardHeight(card);
        if (row < 0 || column < 0 || column + width > _columns) {
            return false;
        }
        for (int r = row; r < row + height && r < _rows.size(); r++) {
            Card[] cells = _rows.get(r);
            for (int c = column; c < column + width; c++) {
                if (cells[c] != null) {
                    return false;
                }
            }
        }
        return true;
    }

    /**
     * Places the card with its top-left cell at (row, column) and appends it to the cards. Cells
     * outside the columns are left out.
     */
    public synchronized void add(int row, int column, Card card) {
        int width = cardWidth(card);
        int height = cardHeight(card);
        while (_rows.size() < row + height) {
            _rows.add(new Card[_columns]);
        }
        for (int r = row; r < row + height; r++) {
            Card[] cells = _rows.get(r);
            for (int c = Math.max(0, column); c < column + width && c < _columns; c++) {
                cells[c] = card;
            }
        }
        card.setLocation(new MatrixIndex(row, column));
        _cards.add(card);
    }

    public synchronized void clear() {
        _cards.clear();
        _rows.clear();
        _nextPagingIndex.row = 0;
        _nextPagingIndex.column = 0;
    }

    /**
     * Dispatched with the index of the last card once a batch of cards has been applied.
     */
    public Signal<Integer> getCardsAddedSignal() {
        return _cardsAddedSignal;
    }

    /**
     * Tells the listeners that the layout algorithm has applied a batch of cards.
     */
    public void notifyApplyDone() {
        _cardsAddedSignal.dispatch(getCount() - 1);
    }

    private int cardWidth(Card card) {
        CardTemplate template = card.getTemplate();
        int width = template == null ? 1 : template.getWidth();
        return width == -1 ? _columns : Math.max(1, width);
    }

    private static int cardHeight(Card card) {
        CardTemplate template = card.getTemplate();
        return template == null ? 1 : Math.max(1, template.getHeight());
    }

    private Object writeReplace() throws ObjectStreamException {
        return null;
    }
}
