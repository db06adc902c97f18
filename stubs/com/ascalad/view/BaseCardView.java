// Stand-in for the ad SDK (not served by any registry): only the members this app calls.
package com.ascalad.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The ad SDK's card view: shows its source type as text and forwards clicks to a DXClickListener.
 */
public class BaseCardView extends TextView {
    private final int cardType;
    private final String sourceType;

    public BaseCardView(Context context, int cardType, String sourceType) {
        super(context);
        this.cardType = cardType;
        this.sourceType = sourceType;
        setText(sourceType);
    }

    public int getCardType() {
        return cardType;
    }

    public String getSourceType() {
        return sourceType;
    }

    /** A click on this view calls {@code l.onClick()}; null removes the listener. */
    public void setDXClickListener(final DXClickListener l) {
        if (l == null) {
            setOnClickListener(null);
            return;
        }
        setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                l.onClick();
            }
        });
    }
}
