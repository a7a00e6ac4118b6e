/*
 * EditText that uses a Century Gothic font through FontCache, bold when the XML textStyle is 1 and
 * regular otherwise. It can also hold a CustomEditTextListener that is passed in through
 * initListener.
 */
package com.android.orca.cgifinance.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.EditText;

public class CustomEditText extends EditText {
	private static final String TAG = "EditText";
	private CustomEditTextListener mListener;
	private Context mContext;
	
	
	public CustomEditText(Context context) {
		super(context);
	}

	
	public CustomEditText(Context context, AttributeSet attrs) {
	    super(context, attrs);
	    setCustomFont(context, attrs);
	}
	
	public CustomEditText(Context context, AttributeSet attrs, int defStyle) {
	    super(context, attrs, defStyle);
	    setCustomFont(context, attrs);
	}
	//textStyle is 0 for normal text and 1 for bold text.
	private void setCustomFont(Context ctx, AttributeSet attrs) {
		
		// mContext is set only here, so it stays null when the view is built with the context-only
		// constructor.
		this.mContext = ctx;
	    TypedArray ta = ctx.obtainStyledAttributes(attrs, new int[] {
	        android.R.attr.textStyle
	    });

	    // textStyle defaults to 0 when the attribute is absent, which selects the regular font
	    // file.
	    setTextStyle(ctx, ta.getInt(0, 0));
	    ta.recycle();
	}

	private void setTextStyle(Context ctx, int textStyle) {

	    Typeface tf = null;
	    // Any value other than 1, including bold-italic 3, uses the regular font.
	    switch (textStyle) {
	    case 1:
	        tf = FontCache.get("century_gothic_bold.ttf", ctx);
	        break;
	    default:
	        tf = FontCache.get("century_gothic.ttf", ctx);
	        break;
	    }
	    // A failed asset load returns null, and the field then keeps its default typeface.
	    if (tf != null)
	        setTypeface(tf);
	}
	
	
	
	/**
	 * A later call replaces the listener stored by an earlier one.
	 */
	public void initListener(CustomEditTextListener mListener){
		this.mListener = mListener;
	}

	public interface CustomEditTextListener{
		void hideKeyboard();
	}

}
