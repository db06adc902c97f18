// Stand-in for the result-card service (not served by any registry): only the members this app calls.
package com.phonelove.core.resultcard.widget;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * The result-card service's view: a short text that reports clicks to a card click listener.
 */
public class CardContentView extends TextView {

    public CardContentView(Context context) {
        super(context);
        setText("Recommended");
    }

    public void setCardOnClickListener(View.OnClickListener l) {
        setOnClickListener(l);
    }
}
