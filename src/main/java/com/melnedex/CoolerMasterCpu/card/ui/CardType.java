package com.melnedex.CoolerMasterCpu.card.ui;

/**
 * How a card is shown; each type has its own view holder.
 */
public enum CardType {
    /**
     * createHolder in CardListAdapter maps each value to a holder class.
     */
    DEFAULT, COMMON_CARD, AD, RATE, LEFTBIGICON
}
