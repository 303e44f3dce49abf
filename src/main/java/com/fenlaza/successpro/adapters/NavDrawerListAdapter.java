/*
 * Feeds a fixed array of NavDrawerItem entries to a drawer list. Each row shows the item's text
 * and is dimmed when the item is disabled. The row's TextView is kept in a ViewCache tag so
 * recycled rows skip looking it up, while the arrow image is still looked up on each reuse.
 */
package com.fenlaza.successpro.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fenlaza.successpro.R;

public class NavDrawerListAdapter extends BaseAdapter {

	/**
	 * Tag object that holds the label view of one inflated row.
	 */
	private class ViewCache {
		private final TextView textView;

		private ViewCache(final TextView textView) {
			this.textView = textView;
		}

		public TextView getTextView() {
			return textView;
		}
	}
	
	private final NavDrawerItem[] items;
	private final LayoutInflater inflater;

	public NavDrawerListAdapter(final Activity context, final NavDrawerItem[] items) {
		super();
		this.items = items;
		inflater = context.getLayoutInflater();
	}

	@Override
	public int getCount() {
		return items.length;
	}

	@Override
	public Object getItem(int i) {
		return items[i];
	}

	@Override
	public long getItemId(int i) {
		// The array position doubles as the id.
		return i;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		final NavDrawerItem navDrawerItem = items[position];
		final ViewCache viewCache;
		if (convertView == null) 
		{
			// Passing the parent with false applies the parent's layout params without attaching
			// the row, since the list adds the row itself.
			convertView = inflater.inflate(R.layout.layout_drawer_item, parent, false);
			final TextView textView = (TextView) convertView.findViewById(R.id.drawer_item_textView);
			final ImageView imageView = (ImageView) convertView.findViewById(R.id.drawer_item_arrow);
			viewCache = new ViewCache(textView);
			convertView.setTag(viewCache);

			// Alpha 0.5 marks a disabled item. A recycled row is set again below, as it may have
			// shown an item of the other state.
			if (navDrawerItem.isDisabled()) {
				textView.setAlpha(0.5F);
				imageView.setAlpha(0.5F);
			}
		} else {
			viewCache = (ViewCache) convertView.getTag();
			float alpha = navDrawerItem.isDisabled() ? 0.5F : 1F;
			viewCache.getTextView().setAlpha(alpha);
			convertView.findViewById(R.id.drawer_item_arrow).setAlpha(alpha);
		}

		viewCache.getTextView().setText(navDrawerItem.getText());
		return convertView;
	}
}
