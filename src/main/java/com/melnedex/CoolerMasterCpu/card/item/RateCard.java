/*
 * Rating prompt card, shown only while RateUtils says the Optimize scene should show for the page.
 * It binds a RateViewHolder whose content and button both lead to the store rating screen, and it
 * can play a chained animation on that holder. bindView must run before playAnimations, which
 * needs the holder and the locale set there. A rate click reports removal, launches the rating
 * intent, sends a local go_rate broadcast and tells CardManager; if any of these throws, a
 * market-not-found toast is shown.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;

import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.CardManager;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;
import com.melnedex.CoolerMasterCpu.card.ui.RateViewHolder;
import com.melnedex.CoolerMasterCpu.cpuguard.ui.AnimationEndListener;
import com.melnedex.CoolerMasterCpu.utils.RateUtils;
import com.melnedex.CoolerMasterCpu.utils.ToastUtils;

import java.util.Locale;

/**
 * 评分卡
 */
public class RateCard extends Card {
    /**
     * Captured on the first bind and kept, so a later system locale change does not switch the
     * animation variant.
     */
    private Locale locale;

    /**
     * Nothing here assigns it, so shouldShow always receives 0.
     */
    private int threshold ;

    // 是否已触发评分动画
    private boolean triggered;
    /**
     * Set by bindView; playAnimations and its animation callbacks read their views from it.
     */
    private RateViewHolder holder;

    public RateCard(CardCategory cardPage) {
        super(cardPage);
    }

    @Override
    public CardType getCardType() {
        return CardType.RATE;
    }

    @Override
    public boolean isAvailable(CardCategory category) {
        return RateUtils.getInstance().shouldShow(category, RateUtils.Scene.Optimize, threshold);
    }

    @Override
    public void bindView(Activity activity,
                         BaseCard card,
                         CardViewCallback callback,
                         final int position) {

        super.bindView(activity, card, callback, position);

        if (locale == null) {
            locale = Locale.getDefault();
        }

        // The content area and the action button share one listener, so tapping either does the
        // same removal and rating.
        View.OnClickListener listener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                goRate(position, activity);
            }
        };

        holder = (RateViewHolder) card;
        holder.defaultContent.setOnClickListener(listener);
        holder.actionButton.setOnClickListener(listener);

        // summaryTextRes is a string resource id from the holder, shown here as the rate title.
        String rate = activity.getString(holder.summaryTextRes);
        holder.rateTitle.setText(rate);
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getCardName() {
        return "rate";
    }

    public void playAnimations() {
        if (holder != null) {
            // Set before any animation starts, so isTriggered returns true even when handleImage
            // is null and nothing plays.
            triggered = true;

            // Locales whose language code starts with ar get a separate hand animation resource.
            Animation rateHandAlphaAnim = AnimationUtils.loadAnimation(
                    app,
                    locale.getLanguage().startsWith("ar") ?
                            R.anim.rate_hand_trans_alpha_anim_ar :
                            R.anim.rate_hand_trans_alpha_anim);

            final Animation handleShake = AnimationUtils.loadAnimation(
                    app, R.anim.optimize_trigger_handle_shake);

            final Animation onestarScale = AnimationUtils.loadAnimation(
                    app, R.anim.optimize_trigger_onestar_scale);

            final Animation outAlpha = AnimationUtils.loadAnimation(
                    app, R.anim.optimize_tirgger_out_alpha);

            final Animation handleAlpha = AnimationUtils.loadAnimation(
                    app, R.anim.optimieze_trigger_handle_alpha_animation);

            final Animation tipsTranslate = AnimationUtils.loadAnimation(
                    app, R.anim.optimize_trigger_tips_translate);

            // The chain runs rateHandAlphaAnim, then handleShake and onestarScale, then outAlpha
            // with handleAlpha on three images, then hides those images and plays tipsTranslate.
            handleAlpha.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.oneImage.setVisibility(View.INVISIBLE);
                    holder.fourImage.setVisibility(View.INVISIBLE);
                    holder.handleImage.setVisibility(View.INVISIBLE);
                    holder.endTips.setVisibility(View.VISIBLE);

                    holder.endTips.startAnimation(tipsTranslate);
                }
            });

            onestarScale.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.finalImage.setVisibility(View.VISIBLE);
                    holder.finalImage.startAnimation(outAlpha);
                    holder.oneImage.startAnimation(handleAlpha);
                    holder.fourImage.startAnimation(handleAlpha);
                    holder.handleImage.startAnimation(handleAlpha);
                }
            });

            rateHandAlphaAnim.setAnimationListener(new AnimationEndListener() {
                @Override
                public void onAnimationEnd(Animation animation) {
                    holder.handleImage.startAnimation(handleShake);
                    holder.oneImage.startAnimation(onestarScale);
                }
            });


            // Only this check guards the start; without handleImage no part of the chain plays.
            if (holder.handleImage != null) {
                // 开始rate动画
                holder.handleImage.setVisibility(View.VISIBLE);
                holder.handleImage.startAnimation(rateHandAlphaAnim);
            }
        }
    }

    public boolean isTriggered() {
        return triggered;
    }

    private void goRate(int position, Activity activity) {
        // Sent before the try, so the removal is reported even when no store app handles the
        // intent.
        getListener().onCardRemoved(cardPage, position);

        try {
            // An app that cannot handle the intent makes startActivity throw
            // ActivityNotFoundException; the catch turns that into a toast and skips the broadcast
            // and CardManager call.
            activity.startActivity(RateUtils.getRateIntent(app));
            LocalBroadcastManager.getInstance(app).sendBroadcast(
                    new Intent("go_rate"));

            CardManager.getInstance().onRateClicked();
        } catch (Exception ex) {
            ToastUtils.show(app, R.string.mark_dialog_market_not_found);
        }
    }
}
