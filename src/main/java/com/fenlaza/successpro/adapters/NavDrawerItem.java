/*
 * Holds one drawer entry: a label plus a class, an Intent or a click listener. The Intent and
 * listener constructors store Intent.class or View.OnClickListener.class as the class, so getClazz
 * tells which kind an entry is.
 */
package com.fenlaza.successpro.adapters;

import android.content.Intent;
import android.view.View;

public class NavDrawerItem {

	private final Class clazz;
	private final String text;
	private Intent intent;
	private boolean disabled;
	private View.OnClickListener onClickListener;

	public NavDrawerItem(final String text, final Class clazz){
		this.text = text;
		this.clazz = clazz;
	}
	
	public NavDrawerItem(final String text, final Intent intent) {
		this(text, Intent.class);
		this.intent = intent;
	}

	public NavDrawerItem(final String text, final View.OnClickListener onClickListener) {
		this(text, View.OnClickListener.class);
		this.onClickListener = onClickListener;
	}

	/**
	 * Returns this, so it can be chained onto a constructor call.
	 */
	public NavDrawerItem asDisabled(){
		this.disabled = true;
		return this;
	}

	public Class getClazz() {
		return clazz;
	}

	public String getText() {
		return text;
	}

	public boolean isDisabled() {
		return disabled;
	}

	public Intent getIntent() {
		return intent;
	}

	public View.OnClickListener getOnClickListener() {
		return onClickListener;
	}
}
