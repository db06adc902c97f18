/*
 * Builds a rating card and puts it into its first state. The layout holds two copies of the image
 * group, and createView chooses one by the language of the locale. It keeps the four images of the
 * chosen copy in fields, so later code that changes them acts on the visible copy. It then sets
 * fonts and loads the first message and button text. It also records a summary string resource,
 * with a tag of 0 on the summary view, as starting values for other code to read.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardItem;
import com.melnedex.CoolerMasterCpu.utils.FontManager;
import com.melnedex.CoolerMasterCpu.card.CardListener;

import java.util.Locale;

public class RateViewHolder extends BaseCard {

	public TextView rateTitle;
	public TextView rateSummary;
	public TextView rateMessage;
	public TextView endTips;
	public Button actionButton;
	public View defaultContent;
	public ImageView oneImage;
	public ImageView fourImage;
	public ImageView finalImage;
	public ImageView handleImage;
	public int summaryTextRes;

	@Override
	public View createView(Activity act, CardItem item, int index, CardListener listener) {
		view = LayoutInflater.from(act).inflate(R.layout.card_item_rate_layout, null);
		// The locale is read on the first call and then kept for this instance, so a later change
		// of the device language does not change which image group it uses.
		if (locale == null)
			locale = Locale.getDefault();
		// Locale language codes are lowercase, so "ar" picks the Arabic set. The default set is
		// hidden with INVISIBLE, which still keeps its space in the layout.
		if (locale.getLanguage().startsWith("ar")) {
			view.findViewById(R.id.outer_rly).setVisibility(View.INVISIBLE);
			view.findViewById(R.id.outer_rly1).setVisibility(View.VISIBLE);
			finalImage = (ImageView) view.findViewById(R.id.final_img1);
			fourImage = (ImageView) view.findViewById(R.id.four_img1);
			oneImage = (ImageView) view.findViewById(R.id.one_img1);
			handleImage = (ImageView) view.findViewById(R.id.handle_img1);
		} else {
			finalImage = (ImageView) view.findViewById(R.id.final_img);
			fourImage = (ImageView) view.findViewById(R.id.four_img);
			oneImage = (ImageView) view.findViewById(R.id.one_img);
			handleImage = (ImageView) view.findViewById(R.id.handle_img);
		}

		rateTitle = (TextView) view.findViewById(R.id.rate_title);
		rateSummary = (TextView) view.findViewById(R.id.rate_summary);
		rateMessage = (TextView) view.findViewById(R.id.rate_messge);
		endTips = (TextView) view.findViewById(R.id.card_end_tips);
		actionButton = (Button) view.findViewById(R.id.diagnostic_item_action_btn);

		FontManager fontManager = FontManager.getInstance(act.getApplicationContext());

		rateTitle.setTypeface(fontManager.getBoldTypeface());
		rateSummary.setTypeface(fontManager.getBoldTypeface());
		rateMessage.setTypeface(fontManager.getRegularTypeface());
		actionButton.setTypeface(fontManager.getBoldTypeface());
		summaryTextRes = R.string.rate_card_summary4;
		// The tag is the boxed Integer 0, so any reader must cast it to Integer rather than to a
		// string.
		rateSummary.setTag(0);
		rateMessage.setText(R.string.rate_card_msg3);
		actionButton.setText(R.string.rate_card_btn_text1);
		defaultContent = view.findViewById(R.id.default_item_content);
		return view;
	}
	private Locale locale;

}
