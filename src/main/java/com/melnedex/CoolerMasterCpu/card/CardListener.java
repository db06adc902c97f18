package com.melnedex.CoolerMasterCpu.card;

/**
 * Told when a card in a category is added or removed, along with the card's position.
 */
public interface CardListener {
   void onCardAdded(CardCategory category, int position);

   void onCardRemoved(CardCategory category, int position);
}
