/*
 * Card explaining CPU cooling, drawn into a DefaultCard holder. bindView reports the first show
 * and sets the title, colour, summary, icon and button text. It then makes the content area open
 * IntroductionActivity. A click sends the removal report first and then launches the activity with
 * a custom enter and exit animation.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;
import com.melnedex.CoolerMasterCpu.card.ui.DefaultCard;
import com.melnedex.CoolerMasterCpu.setting.IntroductionActivity;

/**
 * CPU降温原理插卡
 */

public class PrincipleCard extends Card {

    public PrincipleCard(CardCategory cardPage) {
        super(cardPage);
    }

    @Override
    public CardType getCardType() {
        return CardType.DEFAULT;
    }

    @Override
    public boolean isAvailable(CardCategory category) {
        return true;
    }

    @Override
    public void bindView(Activity activity, BaseCard card, CardViewCallback callback, int position) {
        // The first-show report runs before the holder is cast and filled, so it is sent even if
        // the cast fails.
        super.bindView(activity, card, callback, position);
        DefaultCard defaultCard = ((DefaultCard)card);
        defaultCard.title.setText(R.string.cpu_guard_tips_card_item_title);
        defaultCard.title.setTextColor(app.getResources().getColor(R.color.card_item_title));
        defaultCard.summary.setText(R.string.cpu_guard_tips_card_item_summary);
        defaultCard.icon.setImageResource(R.drawable.cpu_guard_tips_icon);
        defaultCard.actionButton.setText(R.string.access_finish_card_advanced_apps_button_text);
        // Each bind installs a new listener that holds that bind's position and activity.
        defaultCard.content.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openIntroduction(position, activity);
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getCardName() {
        return "principle_card";
    }

    private void openIntroduction(int position, Activity activity) {
        // The removal is reported before the launch, so it goes out even if startActivity throws.
        getListener().onCardRemoved(cardPage, position);

        Intent newIntent = new Intent(activity, IntroductionActivity.class);
        activity.startActivity(newIntent);
        // It must come straight after startActivity to override that launch's transition.
        activity.overridePendingTransition(R.anim.expand_in, R.anim.my_skin_out);
    }
}
