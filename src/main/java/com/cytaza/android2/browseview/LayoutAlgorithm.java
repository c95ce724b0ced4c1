package com.cytaza.android2.browseview;

import com.cytaza.android2.debug.log.DpsLog;
import com.cytaza.android2.debug.log.DpsLogCategory;
import com.cytaza.android2.model.Card;
import com.cytaza.android2.model.CardMatrix;

import java.util.List;

/**
 * Places cards on a CardMatrix row by row, left to right, starting from the matrix's next paging
 * index.
 */
public class LayoutAlgorithm {

    public static void apply(CardMatrix matrix, List<Card> cards, List<Card> islands) {
        CardMatrix.MatrixIndex startPoint = matrix.getNextPagingIndex();

        // First place any islands on the matrix
        if (islands != null) {
            // Islands go in first at their fixed spots so flowing cards are fitted around them. A
            // missing location throws after earlier islands were already added.
            for (Card island : islands) {
                if (island.getLocation() == null) {
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }

                matrix.add(island.getLocation().row, island.getLocation().column, island);
            }
        }

        if ((cards != null) && (cards.size() > 0)) {
            DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s",
                cards.size(), matrix.getCount(), cards.get(0).getContentElement().getId());

            for (Card card : cards) {
                if (card.getTemplate().isShell()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: "
                            + card.getTemplate().getName());
                    continue;
                }

                int matrixWidth = matrix.getWidth();
                int cardWidth;

                if (card.getTemplate().getWidth() == -1) {
                    // A width of -1 means that this card is to take up the full width of the matrix
                    cardWidth = matrixWidth;
                } else {
                    cardWidth = card.getTemplate().getWidth();
                }

                if (matrixWidth < cardWidth) {
                    // the width of this card exceeds the width of the layout, so it is skipped
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW,
                            "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)",
                            card.getCollectionElement().getId(), cardWidth, matrixWidth);
                    continue;
                }

                // The scan starts at the paging index column only in its first row. Every later
                // row starts at column 0.
                int row = startPoint.row;
                int column = startPoint.column;
                boolean cardPlaced = false; // This will be set to true once we've found a spot to put this card

                // The loop ends only when canFit accepts some cell, so a card that never fits
                // keeps advancing rows.
                while (!cardPlaced) {
                    for (; column < matrix.getWidth(); column++) {
                        // If the number of columns in our row that are left is less than the cardWidth,
                        // then the card won't fit. Kick the column index back to 0 and bump down a row
                        if (matrix.getWidth() - column < cardWidth) {
                            break;
                        }

                        if (matrix.canFit(row, column, card)) {
                            matrix.add(row, column, card);
                            cardPlaced = true;
                            break;
                        }
                    }

                    // These also run after a successful placement, leaving row one past the card's
                    // row and column at 0.
                    column = 0;
                    row++;
                }

                // Single-cell cards move the paging start point to the row they were placed in
                if ((cardWidth == 1) && card.getTemplate().getHeight() == 1) {
                    // So the placed row is row - 1 and the column is always 0. A card placed at
                    // row 3, column 2 sets the start point to row 3, column 0. Wider or taller
                    // cards leave it unchanged, so the next card rescans from the same point.
                    startPoint.row = row - 1;
                    startPoint.column = column;
                }
            }
            
            // This is only signalled when cards were given; an islands-only call does not notify.
            matrix.notifyApplyDone();
        }
    }
}
