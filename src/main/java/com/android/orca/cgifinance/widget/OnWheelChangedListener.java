/*
 * Callback taking a wheel together with its old and new values.
 */
package com.android.orca.cgifinance.widget;

public interface OnWheelChangedListener {
    void onChanged(WheelView wheel, int oldValue, int newValue);
}
