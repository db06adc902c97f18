/*
 * Lock screen guide card, shown only while LockScreenManager reports the lock screen disabled.
 * bindView logs a Firebase show event on the first bind, fills a DiagnosticCard holder and makes
 * its content area start the enable flow. A click reports removal, logs a click event and shows a
 * success toast. It then slides the card layout to the left, and when the slide ends it removes
 * the card through the callback, refreshes the list and enables the lock screen.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.Toast;

import com.ascalapi.lockscreen.LockScreenManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.R;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;
import com.melnedex.CoolerMasterCpu.card.ui.DiagnosticCard;
import com.melnedex.CoolerMasterCpu.utils.ScreenUtils;
import com.melnedex.CoolerMasterCpu.utils.ToastUtils;

/**
 * 锁屏引导卡
 */
public class ScreenSaverCard extends Card {
    /**
     * Read once at construction from the default display and used only as a non-zero check before
     * the slide.
     */
    private final int screenWidth ;

    public ScreenSaverCard(CardCategory cardPage) {
        super(cardPage);

        screenWidth = ((WindowManager) app.getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth();
    }

    @Override
    public CardType getCardType() {
        return CardType.LEFTBIGICON;
    }

    @Override
    public boolean isAvailable(CardCategory category) {
        return !LockScreenManager.getInstance(app).isEnabled();
    }

    @Override
    public void bindView(Activity activity, BaseCard card, final CardViewCallback callback, int position) {
        // Checked before super.bindView clears firstShow, so the Firebase show event fires only on
        // the first bind.
        if (firstShow) {
            FirebaseAnalytics.getInstance(app).logEvent("card_scrsaver_show", null);
        }

        super.bindView(activity, card, callback, position);

        final DiagnosticCard cardView = (DiagnosticCard) card;

        cardView.title.setText(R.string.lock_screen_setting_title);
        // The content string is parsed as HTML, so markup in the resource is rendered.
        cardView.summary.setText(Html.fromHtml(app.getString(R.string.lock_screen_setting_content)));
        cardView.icon.setImageResource(R.drawable.screen_card_item);
        cardView.actionButton.setText(R.string.screensaver_noti_btn);
        cardView.content.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                unlockScreensaver(cardView.cardLayout, callback, position);
            }
        });
    }

    @Override
    public String getTitle() {
        return null;
    }

    @Override
    public String getCardName() {
        return "fun_screen_card";
    }

    private void unlockScreensaver(final View cardContent,
                                   final CardViewCallback callback,
                                   final int position) {

        getListener().onCardRemoved(cardPage, position);

        FirebaseAnalytics.getInstance(app).logEvent("card_scrsaver_click", null);

        ToastUtils.show(app,
                app.getString(R.string.lock_screen_open_success),
                Toast.LENGTH_LONG);

        // With a zero width the toast still appears, but no slide runs, so the callback removal
        // and lock screen enabling do not happen.
        if (screenWidth != 0) {
            // The distance comes from ScreenUtils, not screenWidth; with 1080 the view moves from
            // x 0 to -1080 over 300 ms.
            final int slideDistance = ScreenUtils.getScreenWidth(CoolerMasterApp.instance);
            // 动画
            final Animation anim =
                    new TranslateAnimation(0, -slideDistance, 0, 0);
            anim.setFillAfter(false);
            anim.setDuration(300);
            anim.setInterpolator(new AccelerateInterpolator());
            cardContent.startAnimation(anim);

            anim.setAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Once setEnabled(true) runs, isAvailable returns false, so the card is not
                    // offered again.
                    callback.remove(ScreenSaverCard.this);
                    callback.notifyDataSetChanged();
                    LockScreenManager.getInstance(app).setEnabled(true);
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        }
    }
}
