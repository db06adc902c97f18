/*
 * Builds a single-block card with an icon, a title, a summary and an action button, keeping each
 * widget in a public field so other code can bind content later. The title gets a bold typeface
 * and the summary a regular one from the shared FontManager, and the action button keeps the font
 * set in the layout. The item, index and listener arguments are not read.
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

public class DefaultCard extends BaseCard {
	public TextView title;
	public TextView summary;
	public ImageView icon;
	public TextView actionButton;
	public View content;

	@Override
	public View createView(Activity act, CardItem item, int index,
			CardListener listener) {
		// The null parent leaves the root's XML layout params unused until the view is attached
		// elsewhere.
		view = LayoutInflater.from(act).inflate(R.layout.card_item_default_layout, null);
		content = view.findViewById(R.id.default_item_content);
		title = (TextView) view.findViewById(R.id.default_item_title);
		summary = (TextView) view.findViewById(R.id.default_item_summary);
		icon = (ImageView) view.findViewById(R.id.default_item_icon);
		actionButton = (TextView) view.findViewById(R.id.default_item_action_btn);

		FontManager fontManager = FontManager.getInstance(act.getApplicationContext());

		title.setTypeface(fontManager.getBoldTypeface());
		summary.setTypeface(fontManager.getRegularTypeface());
		return view;
	}

}
