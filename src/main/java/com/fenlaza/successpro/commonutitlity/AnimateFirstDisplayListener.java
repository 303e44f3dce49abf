package com.fenlaza.successpro.commonutitlity;

import android.graphics.Bitmap;
import android.view.View;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Image loader listener that fades an image in the first time its uri is shown; later displays of
 * the same uri (from the cache, on recycled rows) appear at once.
 */
public class AnimateFirstDisplayListener extends SimpleImageLoadingListener {

	private static final int FADE_IN_MILLIS = 500;

	/** Uris already shown once, shared by all listeners. */
	private static final Set<String> displayedImages = Collections.synchronizedSet(new HashSet<String>());

	@Override
	public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
		if (loadedImage != null && view instanceof ImageView) {
			if (displayedImages.add(imageUri)) {
				FadeInBitmapDisplayer.animate(view, FADE_IN_MILLIS);
			}
		}
	}
}
