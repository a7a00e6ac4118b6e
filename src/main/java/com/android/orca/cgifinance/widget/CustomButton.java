/*
 * Button that uses a Century Gothic font from the app assets through FontCache. It picks the bold
 * file when the XML textStyle is 1 and the regular file otherwise. The constructor without
 * attributes keeps the default typeface.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.Button;

public class CustomButton extends Button {
	private static final String TAG = "Button";
	
	public CustomButton(Context context) {
		super(context);
	}
	
	public CustomButton(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setCustomFont(context, attrs);
	}
	
	public CustomButton(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setCustomFont(context, attrs);
	}
	//textStyle is 0 for normal text and 1 for bold text.
	private void setCustomFont(Context ctx, AttributeSet attrs) {
	    // Only textStyle is requested, so index 0 of the TypedArray refers to it, and it defaults
	    // to 0 when the attribute is absent.
	    TypedArray ta = ctx.obtainStyledAttributes(attrs, new int[] {
	        android.R.attr.textStyle
	    });

	    setTextStyle(ctx, ta.getInt(0, 0));
	    // recycle hands the array back to the framework, so ta must not be read after this.
	    ta.recycle();
	}

	private void setTextStyle(Context ctx, int textStyle) {

	    Typeface tf = null;
	    // textStyle is a flag value in which bold is 1, italic 2 and bold with italic 3. Only
	    // exactly 1 picks the bold file, so 3 gets the regular font.
	    switch (textStyle) {
	    case 1:
	        tf = FontCache.get("century_gothic_bold.ttf", ctx);
	        break;
	    default:
	        tf = FontCache.get("century_gothic.ttf", ctx);
	        break;
	    }
	    // FontCache returns null when the asset cannot be loaded, and the button then keeps its
	    // current typeface.
	    if (tf != null)
	        setTypeface(tf);
	}

}
