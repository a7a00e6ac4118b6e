package com.android.orca.cgifinance.widget;

import android.content.Context;

/**
 * Items of a WheelView taken from an array. Each item is shown by its toString() text, so a Double
 * shows as "1250.0"; a null item shows as an empty row. The array is kept by reference.
 */
public class ArrayWheelAdapter<T> {

    private final T[] mItems;

    /**
     * The context is accepted for the callers' signature; the adapter needs none, as the wheel
     * draws the texts itself.
     */
    public ArrayWheelAdapter(Context context, T[] items) {
        mItems = items;
    }

    /**
     * A null array counts as empty.
     */
    public int getItemsCount() {
        return mItems != null ? mItems.length : 0;
    }

    /**
     * Text of the item at index, or an empty text for a null item or an index out of range.
     */
    public CharSequence getItemText(int index) {
        if (index < 0 || index >= getItemsCount() || mItems[index] == null) {
            return "";
        }
        return mItems[index].toString();
    }
}
