/*
 * Builds a status card with a title, an icon, a state text, two description lines and a tip,
 * keeping each widget in a public field for other code to fill. The title gets the thin typeface,
 * the state and both descriptions get bold, and the tip gets regular. The item, index and listener
 * arguments are not read.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.utils.FontManager;
import com.melnedex.CoolerMasterCpu.card.CardListener;

public class StateCard extends BaseCard {
	/**
	 * These five fields and icon are null until createView runs, and each call replaces them with
	 * the widgets of the new view.
	 */
	public TextView title, state, desc1, desc2, tip;
	public ImageView icon;

	@Override
	public View createView(Activity act, CardItem item, int index, CardListener listener) {
		view = LayoutInflater.from(act).inflate(R.layout.state_card_item_layout, null);
		title = (TextView) view.findViewById(R.id.state_card_item_title);
		icon = (ImageView) view.findViewById(R.id.state_card_item_icon);
		state = (TextView) view.findViewById(R.id.state_card_state);
		desc1 = (TextView) view.findViewById(R.id.state_card_desc1);
		desc2 = (TextView) view.findViewById(R.id.state_card_desc2);
		tip = (TextView) view.findViewById(R.id.state_card_tip);

		FontManager fontManager = FontManager.getInstance(act.getApplicationContext());
		title.setTypeface(fontManager.getThinTypeface());
		desc1.setTypeface(fontManager.getBoldTypeface());
		desc2.setTypeface(fontManager.getBoldTypeface());
		state.setTypeface(fontManager.getBoldTypeface());
		tip.setTypeface(fontManager.getRegularTypeface());

		return view;
	}

}
