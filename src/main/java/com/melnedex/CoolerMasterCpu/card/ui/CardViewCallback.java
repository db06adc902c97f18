package com.melnedex.CoolerMasterCpu.card.ui;

import com.melnedex.CoolerMasterCpu.card.item.Card;

/**
 * The card list as a card sees it: it can take itself out and have the list redrawn.
 */
public interface CardViewCallback {
    /**
     * Only takes the card out of the list; the redraw needs notifyDataSetChanged.
     */
    void remove(Card card);

    void notifyDataSetChanged();
}
