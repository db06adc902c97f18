/*
 * Result-page insert card whose content is a CardContentView held by a ResultViewCard. It is
 * always available and reports a fixed name. A click on the card sends the removal report for the
 * position given at bind time.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;
import android.view.View;

import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;
import com.melnedex.CoolerMasterCpu.card.ui.ResultViewCard;
import com.phonelove.core.resultcard.widget.CardContentView;

/**
 * 结果页插卡
 */
public class CommonCard extends Card {
    public CommonCard(CardCategory cardPage) {
        super(cardPage);
    }

    @Override
    public CardType getCardType() {
        return CardType.COMMON_CARD;
    }

    @Override
    public boolean isAvailable(CardCategory category) {
        return true;
    }

    @Override
    public void bindView(
            Activity activity,
            BaseCard card,
            CardViewCallback callback,
            final int position) {

        // The cast throws if the holder is not a ResultViewCard; a null view skips only the click
        // wiring, and the first-show report still runs.
        CardContentView cardView = ((ResultViewCard) card).cardView;
        super.bindView(activity, card, callback, position);

        if (cardView != null) {
            cardView.setCardOnClickListener(
                    new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // This only reports the removal; nothing here takes the card out of a
                            // list.
                            getListener().onCardRemoved(cardPage, position);
                        }
                    });
        }
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getCardName() {
        return "common_card";
    }
}
