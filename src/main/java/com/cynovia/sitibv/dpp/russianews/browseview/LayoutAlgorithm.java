/*
 * Places a page of cards into a CardMatrix grid. Inset blocks go in first at their preset row and
 * column. Each regular card is then placed by scanning from the matrix's next paging index, left
 * to right and row by row, at the first cell where the matrix reports that the card fits. Cards
 * with no template, a shell template or a width wider than the grid are logged and skipped, and
 * the matrix is notified once a non-empty batch of regular cards has been applied.
 */
package com.cynovia.sitibv.dpp.russianews.browseview;

import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLog;
import com.cynovia.sitibv.dpp.russianews.debug.log.DpsLogCategory;
import com.cynovia.sitibv.dpp.russianews.model.Card;
import com.cynovia.sitibv.dpp.russianews.model.CardMatrix;
import com.cynovia.sitibv.dpp.russianews.model.CardTemplate;

import java.util.List;

public class LayoutAlgorithm {
    public static void apply(CardMatrix matrix, List<Card> cards, List<Card> insetBlocks) {
        CardMatrix.MatrixIndex startPoint = matrix.getNextPagingIndex();

        // Inset blocks are added before the scan, so they are already in the matrix when canFit is
        // checked for regular cards; a block without a location throws, leaving any blocks added
        // before it in the matrix.
        if (insetBlocks != null) {
            for(Card insetBlock:insetBlocks) {
                if (insetBlock.getLocation() == null) {
                    throw new IllegalArgumentException("All island cards must have a preset location");
                }

                matrix.add(insetBlock.getLocation().row, insetBlock.getLocation().column, insetBlock);
            }
        }

        // notifyApplyDone runs only when this list is non-empty, so a call that carries only inset
        // blocks places them without notifying.
        if(cards != null && cards.size() > 0) {
            DpsLog.d(DpsLogCategory.BROWSE_VIEW, "Loading %d cards into the browse view matrix. Starting at index %d with element %s", cards.size(), matrix.getCount(), cards.get(0).getContentElement().getId());
            for(Card card:cards) {
                CardTemplate cardTemplate = card.getTemplate();
                if (cardTemplate == null) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Missing card template for card %s in collection %s.", card.getContentElement().getName(), card.getCollectionElement().getCollection().getName());
                    continue;
                } else if (cardTemplate.isShell()) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "Attempting to apply layout algorithm using shell Template: " + cardTemplate.getName());
                    continue;
                }

                int foundWidth = matrix.getWidth();
                // A template width of -1 means the card spans the full matrix width; in a 4-column
                // matrix, for example, it becomes 4.
                int cardWidth =  cardTemplate.getWidth() == -1 ? foundWidth : cardTemplate.getWidth();
                if (foundWidth < cardWidth) {
                    DpsLog.e(DpsLogCategory.BROWSE_VIEW, "The card with id %s does not fit in the layout (cardSize: %d, matrixSize: %d)", card.getCollectionElement().getId(), cardWidth, foundWidth);
                    continue;
                }

                // startPoint is updated in place after each 1x1 card, so later cards in this call
                // start their search from the latest such placement.
                int rowAttempt = startPoint.row, columnAttempt = startPoint.column;
                boolean attemptSuccess = false;
                // The loop ends only when canFit succeeds in some row; rows are tried downward
                // without a limit.
                do {
                    int col = columnAttempt;
                    // Tries only columns where the card still fits horizontally: with matrix width
                    // 4 and cardWidth 2, columns 0, 1 and 2 are tried.
                    while(col < matrix.getWidth() && ((matrix.getWidth() - col) >= cardWidth))
                    {
                        if(matrix.canFit(rowAttempt, col, card))
                        {
                            matrix.add(rowAttempt, col, card);

                            attemptSuccess = true;
                            break;
                        }

                        col++;
                    }
                    // Rows after the first are searched from the first column.
                    columnAttempt = 0;
                    rowAttempt++;
                } while(!attemptSuccess);

                // Only a 1x1 card moves the paging start point to the row it was placed in.
                if (cardWidth == 1 && cardTemplate.getHeight() == 1)
                {
                    // rowAttempt has already been advanced past the placement row, hence the minus
                    // one; columnAttempt was reset to 0, so the next search begins at the start of
                    // that row.
                    startPoint.row = rowAttempt - 1;
                    startPoint.column = columnAttempt;
                }
            }

            // Notify the matrix that all cards have been applied.
            matrix.notifyApplyDone();
        }
    }
}
