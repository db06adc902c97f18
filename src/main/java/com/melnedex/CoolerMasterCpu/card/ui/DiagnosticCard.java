/*
 * Builds a card from the layout with a large icon on the left, keeping the content area, icon,
 * title, summary, action button and outer layout in public fields for later binding. Only the
 * title and summary get typefaces, bold and regular, and the button keeps the font from its
 * layout. The item, index and listener arguments are not read, and the fields stay null until
 * createView has run.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.utils.FontManager;
import com.melnedex.CoolerMasterCpu.card.CardListener;

public class DiagnosticCard extends BaseCard {
	public TextView title;
	public TextView summary;
	public ImageView icon;
	public TextView actionButton;
	public LinearLayout cardLayout;
	public View content;

	@Override
	public View createView(Activity act, CardItem item, int index,
			CardListener listener) {
		view = LayoutInflater.from(act).inflate(R.layout.card_item_left_big_icon_layout, null);
		content = view.findViewById(R.id.diagnostic_item_content);
		title = (TextView)view.findViewById(R.id.diagnostic_item_title);
		summary = (TextView)view.findViewById(R.id.diagnostic_item_summary);
		icon = (ImageView)view.findViewById(R.id.diagnostic_item_icon);
		actionButton = (TextView)view.findViewById(R.id.diagnostic_item_action_btn);
		// The cast requires the view with id card_layout in this layout to be a LinearLayout; any
		// other type makes createView throw ClassCastException.
		cardLayout = (LinearLayout) view.findViewById(R.id.card_layout);

		FontManager fontManager = FontManager.getInstance(act.getApplicationContext());

		title.setTypeface(fontManager.getBoldTypeface());
		summary.setTypeface(fontManager.getRegularTypeface());
		return view;
	}

}
