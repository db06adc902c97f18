package com.melnedex.CoolerMasterCpu.card;

/**
 * Told when a card in a category is added or removed, along with an int for the category.
 */
public interface CardListener {
   void onCardAdded(CardCategory paramCardCategory, int paramInt);

   void onCardRemoved(CardCategory paramCardCategory, int paramInt);
}
