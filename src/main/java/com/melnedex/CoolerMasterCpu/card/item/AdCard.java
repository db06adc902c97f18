/*
 * Binds an ad view holder's BaseCardView to this card. On bind it copies the view's card type into
 * the reported style and makes the view's click send the removal report. The base class then
 * reports the first show. The card is always available, and its name comes from the view's source
 * type.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;

import com.ascalad.view.BaseCardView;
import com.ascalad.view.DXClickListener;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.card.ui.AdCardViewHolder;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;

public class AdCard extends Card {
    public final CardItem cardModel;
    private BaseCardView cardView;

    public AdCard(CardCategory cardPage, CardItem cardModel) {
        super(cardPage);
        this.cardModel = cardModel;
    }

    public BaseCardView getCardView() {
        return cardView;
    }

    @Override
    public void bindView(Activity activity, BaseCard card, CardViewCallback callback, final int position) {
        // The cast is unchecked, so a holder that is not an AdCardViewHolder throws
        // ClassCastException; a null view leaves style at -1 and sets no click listener.
        cardView = ((AdCardViewHolder) card).cardView;

        if (cardView != null) {
            style = cardView.getCardType();

            cardView.setDXClickListener(new DXClickListener() {
                @Override
                public void onClick() {
                    getListener().onCardRemoved(cardPage, position);
                }
            });
        }

        // This runs after style is set, so the first-show report carries the view's card type
        // instead of -1.
        super.bindView(activity, card, callback, position);
    }

    @Override
    public boolean isAvailable(CardCategory category) {
        return true;
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public CardType getCardType() {
        return CardType.AD;
    }

    @Override
    public String getCardName() {
        // Before the first bind the view is null, so the name falls back to the fixed placeholder.
        return cardView == null ? "unknow" : cardView.getSourceType();
    }
}
