/*
 * Makes the ad SDK's text-style card view for an ad card; the item, index and listener it is given
 * are not used.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.View;

import com.ascalad.view.BaseCardView;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.card.CardListener;

/**
 * Holds the ad SDK's card view.
 */
public class AdCardViewHolder extends BaseCard {
    /**
     * The ad SDK's plain text card style.
     */
    private static final int TEXT_STYLE = 1;

    public BaseCardView cardView;

    @Override
    public View createView(Activity act, CardItem item, int index, CardListener listener) {
        cardView = new BaseCardView(act, TEXT_STYLE, act.getString(R.string.ad_card_text));
        // The same view goes into view, which the list adapter returns, while cardView keeps it
        // under its SDK type.
        view = cardView;
        return view;
    }
}
