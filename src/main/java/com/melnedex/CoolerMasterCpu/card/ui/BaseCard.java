package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.View;

import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.card.CardListener;

/**
 * Holds the views of one card type; createView makes them.
 */
public abstract class BaseCard {
    public View view;

    /**
     * Implementations must not rely on item, which CardListAdapter passes as null.
     */
    public abstract View createView(Activity act, CardItem item, int index, CardListener listener);
}
