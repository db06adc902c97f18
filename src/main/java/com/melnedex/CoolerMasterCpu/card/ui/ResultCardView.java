/*
 * Keeps the provider's view in cardView as well as returning it. No layout is inflated and the
 * arguments are not read. Whatever obtainCardView gives back is returned as is, including null.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.View;

import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.phonelove.core.resultcard.ResultCardProvider;
import com.phonelove.core.resultcard.widget.CardContentView;
import com.melnedex.CoolerMasterCpu.card.CardListener;

/**
 * 结果页卡片区域，直接返回提供者给出的卡片视图。
 */
public class ResultCardView extends BaseCard {

	public CardContentView cardView;

	@Override
	public View createView(Activity act, CardItem item, int index, CardListener listener) {
		cardView = ResultCardProvider.obtainCardView();
		return cardView;
	}

}
