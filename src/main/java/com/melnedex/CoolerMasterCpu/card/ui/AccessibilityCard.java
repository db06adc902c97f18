/*
 * Builds the view for a card with two content areas, a main item block and a finish block, each
 * with its own icon, title and summary. createView inflates the layout and stores the root in the
 * inherited view field. It keeps each child widget in a public field so other code can later fill
 * in the text and show or hide either block. It then sets a bold typeface on both titles and a
 * regular one on both summaries. The item, index and listener arguments are not read, so the
 * fields hold widgets only, not card data.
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

public class AccessibilityCard extends BaseCard {

	/**
	 * These widget fields are null until createView has run, and each call replaces them with the
	 * widgets of the newly inflated layout, so callers must create the view before touching them.
	 */
	public TextView title;
	public TextView summary;
	public ImageView icon;
	public TextView actionButton;
	public View cardContent;
	public View itemContent;

	public View finishContent;
	public ImageView finishIcon;
	public TextView finishTitle;
	public TextView finishSummary;

	@Override
	public View createView(Activity act, CardItem item, int index, CardListener listener) {
		// Inflating with a null parent means the layout params of the XML root are not applied
		// until the caller adds the view to a container.
		this.view = LayoutInflater.from(act).inflate(R.layout.card_item_default_anima_layout, null);
		cardContent = view.findViewById(R.id.card_item_content);
		itemContent = view.findViewById(R.id.open_accessibility_item_content);
		title = (TextView) view.findViewById(R.id.open_accessibility_item_title);
		summary = (TextView) view.findViewById(R.id.open_accessibility_item_summary);
		icon = (ImageView) view.findViewById(R.id.open_accessibility_item_icon);

		finishContent = view.findViewById(R.id.open_accessibility_item_finish_content);
		finishTitle = (TextView) view.findViewById(R.id.open_accessibility_item_finish_title);
		finishSummary = (TextView) view.findViewById(R.id.open_accessibility_item_finish_summary);
		finishIcon = (ImageView) view.findViewById(R.id.open_accessibility_item_finish_icon);
		actionButton = (TextView) view.findViewById(R.id.open_accessibility_item_action_btn);

		FontManager fontManager = FontManager.getInstance(act.getApplicationContext());

		title.setTypeface(fontManager.getBoldTypeface());
		summary.setTypeface(fontManager.getRegularTypeface());

		finishTitle.setTypeface(fontManager.getBoldTypeface());
		finishSummary.setTypeface(fontManager.getRegularTypeface());
		return view;
	}

}
