/*
 * Backs the result page's list with the given cards, building each card's view holder the first
 * time getView reaches that card and reusing it afterwards through a map keyed by the card. Every
 * getView call binds the card again, so changes a card makes to its own state show after the list
 * is redrawn. Cards take themselves out through the CardViewCallback methods, and the activity
 * forwards its resume and pause to every card.
 */
package com.melnedex.CoolerMasterCpu.card.ui;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;

import com.melnedex.CoolerMasterCpu.card.item.Card;
import com.melnedex.CoolerMasterCpu.card.item.RateCard;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * The result page's list: makes each card's view holder by its CardType and binds the card to it.
 */
public class CardListAdapter extends BaseAdapter implements CardViewCallback {
    private final Activity activity;
    /**
     * The list is held, not copied, so removals here also change the caller's list.
     */
    private final List<Card> cards;
    private final Map<Card, BaseCard> holders = new HashMap<>();

    public CardListAdapter(Activity activity, List<Card> cards) {
        this.activity = activity;
        this.cards = cards;
    }

    private static BaseCard createHolder(CardType type) {
        switch (type) {
            case LEFTBIGICON:
                return new DiagnosticCard();
            case RATE:
                return new RateViewHolder();
            case COMMON_CARD:
                return new ResultViewCard();
            case AD:
                return new AdCardViewHolder();
            default:
                // DEFAULT, and any type without its own case, gets DefaultCard.
                return new DefaultCard();
        }
    }

    @Override
    public int getCount() {
        return cards.size();
    }

    @Override
    public Card getItem(int position) {
        return cards.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Each card keeps its own view, so views are not recycled between cards.
     */
    @Override
    public int getItemViewType(int position) {
        return AdapterView.ITEM_VIEW_TYPE_IGNORE;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        Card card = cards.get(position);
        BaseCard holder = holders.get(card);
        if (holder == null) {
            holder = createHolder(card.getCardType());
            // createView gets a null item; the card reaches its holder only through bindView on
            // the next line.
            holder.view = holder.createView(activity, null, position, card.getListener());
            holders.put(card, holder);
        }
        card.bindView(activity, holder, this, position);
        // The animations are started again on each getView until the rate card reports itself
        // triggered.
        if (card instanceof RateCard && !((RateCard) card).isTriggered()) {
            ((RateCard) card).playAnimations();
        }
        return holder.view;
    }

    @Override
    public void remove(Card card) {
        // Only the list changes here; the view is redrawn once notifyDataSetChanged is called.
        cards.remove(card);
    }

    public void onResume() {
        for (Card card : cards) {
            card.onResume();
        }
    }

    public void onPause() {
        for (Card card : cards) {
            card.onPause();
        }
    }
}
