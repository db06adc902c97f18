/*
 * Takes the provider's view through peekCardView and keeps it in cardView, which stays null when
 * none is available. The blank View is created on the activity, so callers get a non-null view
 * either way.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.View;

import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.phonelove.core.resultcard.ResultCardProvider;
import com.phonelove.core.resultcard.widget.CardContentView;
import com.melnedex.CoolerMasterCpu.card.CardListener;

/**
 * 结果页卡片区域；没有可用的卡片视图时返回一个空 View。
 */
public class ResultViewCard extends BaseCard {

	public CardContentView cardView;

	@Override
	public View createView(Activity act, CardItem item, int index, CardListener listener) {
		cardView = ResultCardProvider.peekCardView();
		return cardView == null ? new View(act) : cardView;
	}

}
