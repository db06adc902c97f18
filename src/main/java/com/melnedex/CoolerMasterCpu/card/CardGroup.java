package com.melnedex.CoolerMasterCpu.card;

/**
 * The groups of cards on a page: ads, function cards and other inserted cards.
 */
public enum CardGroup {
    /**
     * Used as the keys of each page's group map in CardRegistry.
     */
    ad, func, other
}
