/*
 * Base for the result-page cards. Each card keeps its page, the app instance and a listener that
 * by default turns add and remove events into one analytics event named cirk. Subclasses call
 * bindView from their own bindView, so the add event fires only on the first bind after
 * construction or reset. They send the remove event themselves from click handlers. The payload
 * holds the card name, page name, position, action code, style and whether the card is an ad.
 */
package com.melnedex.CoolerMasterCpu.card.item;

import android.app.Activity;

import com.melnedex.CoolerMasterCpu.Analytics;
import com.melnedex.CoolerMasterCpu.AppLog;
import com.melnedex.CoolerMasterCpu.CoolerMasterApp;
import com.melnedex.CoolerMasterCpu.card.CardCategory;
import com.melnedex.CoolerMasterCpu.card.CardListener;
import com.melnedex.CoolerMasterCpu.card.ui.BaseCard;
import com.melnedex.CoolerMasterCpu.card.ui.CardType;
import com.melnedex.CoolerMasterCpu.card.ui.CardViewCallback;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class Card {
    protected final CardCategory cardPage;

    protected final CoolerMasterApp app;
    protected CardListener listener;

    /**
     * -1 means no style; in these cards only AdCard assigns it, from its view's card type.
     */
    protected int style = -1;

    /**
     * Cleared after the first onCardAdded and set again by reset, so an add is reported once per
     * display cycle.
     */
    protected boolean firstShow = true;

    public Card(final CardCategory cardPage) {
        this.cardPage = cardPage;
        app = CoolerMasterApp.instance;

        // 初始化默认的监听
        setListener(new CardListener() {
            @Override
            public void onCardAdded(CardCategory fromPage, int pos) {
                report(fromPage, "cisa", pos);
            }

            @Override
            public void onCardRemoved(CardCategory fromPage, int pos) {
                report(fromPage, "cica", pos);
            }

            // Builds and sends the payload; a JSONException is logged and the event is dropped,
            // never thrown to the caller.
            private void report(CardCategory fromPage, String actionType, int pos) {
                try {
                    JSONObject content = new JSONObject();

                    // 类型
                    String type = Card.this instanceof AdCard ? "adCard" : "funCard";

                    content.put("card", Card.this.getCardName());
                    content.put("page", fromPage.getPageName());
                    content.put("pos", pos);
                    content.put("act", actionType);
                    content.put("style", Card.this.style);
                    content.put("type", type);
                    Analytics.report("cirk", content);
                } catch (JSONException e) {
                    AppLog.error("CardItem", e);
                }
            }
        });
    }

    public void setListener(CardListener listener) {
        // A null listener is rejected, so callers of getListener need no null check.
        if (listener == null) {
            throw new NullPointerException();
        }

        this.listener = listener;
    }

    public CardListener getListener() {
        return listener;
    }

    public CardType getCardType() {
        return CardType.DEFAULT;
    }

    /**
     * 绑定卡片视图，首次显示时通知监听
     */
    public void bindView(Activity activity, BaseCard card, CardViewCallback callback, int position) {
        if (firstShow) {
            getListener().onCardAdded(cardPage, position);
            firstShow = false;
        }
    }

    public void onResume() {
    }

    public void onPause() {
    }

    /**
     * 重置信息
     */
    public void reset() {
        this.firstShow = true;
    }

    /**
     * 是否可移除
     *
     * @return true 表示要移除
     */
    public boolean isRemovable() {
        return false;
    }

    /**
     * model是否可用于展示
     *
     * @param category 当前界面
     * @return true 表示要显示，false表示不显示
     */
    public abstract boolean isAvailable(CardCategory category);

    public abstract String getTitle();

    public abstract String getCardName();
}
