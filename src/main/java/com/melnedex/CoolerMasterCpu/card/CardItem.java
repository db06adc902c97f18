/*
 * Describes one card slot by key, kind, visibility and position, and orders items by position
 * alone. Sorting goes through comparePosition, which can raise an item's position as a side
 * effect, so positions read after a sort may differ from those passed to the constructor. The two
 * shorter constructors default visible to true or kind to AD.
 */
package com.melnedex.CoolerMasterCpu.card;

public class CardItem implements Comparable<CardItem> {
    public final boolean visible;
    public final String key;
    public int position;
    public final CardKind kind;

    @Override
    public int compareTo(CardItem o) {
        return this.comparePosition(o);
    }

    public enum CardKind {
        AD, FUNC, INSERT
    }

    public CardItem(int position, String key, CardKind kind) {
        this(position, key, true, kind);
    }

    public CardItem(int position, String key, boolean visible) {
        this(position, key, visible, CardKind.AD);
    }

    public CardItem(int position, String key, boolean visible, CardKind kind) {
        this.position = position;
        this.key = key;
        this.visible = visible;
        this.kind = kind;
    }

    // On equal positions between an AD and an INSERT item, the INSERT item is
    // pushed one position further and ordered after the AD item.
    public int comparePosition(CardItem item) {
        int result;
        if (this.position < item.position) {
            result = -1;
        } else if (this.position > item.position) {
            result = 1;
        } else if (item.kind == CardKind.AD && this.kind == CardKind.INSERT) {
            ++this.position;
            result = 1;
        } else if (item.kind == CardKind.INSERT && this.kind == CardKind.AD) {
            ++item.position;
            result = -1;
        } else {
            // Equal positions with the same kind, or with a FUNC item on either side, compare as
            // equal and change nothing.
            result = 0;
        }

        return result;
    }
}
