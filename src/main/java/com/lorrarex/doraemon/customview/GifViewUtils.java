/*
 * Lets an ImageView subclass show GIF resources and content URIs as GifDrawable. readInitResult
 * reads the src and background attributes, and any drawable or raw resource that decodes as a GIF
 * is set on the view right away. Only resources of those types that failed to decode come back in
 * InitResult, along with the GifView flag, for the caller to set as plain images.
 */
package com.lorrarex.doraemon.customview;

import android.annotation.TargetApi;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.net.Uri;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import java.io.IOException;

import pl.droidsonroids.gif.GifDrawable;
import com.lorrarex.doraemon.R;

final class GifViewUtils {

	static InitResult readInitResult(ImageView view, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
		final InitResult result;
		// With null attrs or in the layout editor, nothing is read and the result is zeros and
		// false.
		if (attrs != null && !view.isInEditMode()) {
			final int srcResId = readResourceId(view, attrs, true);
			final int backgroundResId = readResourceId(view, attrs, false);
			final boolean gifFlag = readGifFlag(view, attrs, defStyleAttr, defStyleRes);
			result = new InitResult(srcResId, backgroundResId, gifFlag);
		} else {
			result = new InitResult(0, 0, false);
		}
		return result;
	}

	private static int readResourceId(ImageView view, AttributeSet attrs, boolean forSrc) {
		final int resId = attrs.getAttributeResourceValue(RippleView.ANDROID_XML, forSrc ? "src" : "background", 0);
		if (resId > 0) {
			final String resourceType = view.getResources().getResourceTypeName(resId);
			if ("drawable".equals(resourceType) || "raw".equals(resourceType)) {
				final boolean loadedGif = loadGifDrawable(view, forSrc, resId);
				if (!loadedGif) {
					return resId; // not gif
				}
			}
		}
		// Zero also covers a GIF that was already set on the view, and resource types other than
		// drawable or raw.
		return 0;
	}

	@TargetApi(Build.VERSION_CODES.JELLY_BEAN)
	static boolean loadGifDrawable(ImageView view, boolean forSrc, int resId) {
		final Resources resources = view.getResources();
		try {
			if (resources != null) {
				GifDrawable gifFromResource = new GifDrawable(resources, resId);
				if (forSrc) {
					view.setImageDrawable(gifFromResource);
				} else {
					// setBackground exists from API 16 on, so older versions fall back to
					// setBackgroundDrawable.
					if (Build.VERSION.SDK_INT >= 16) {
						view.setBackground(gifFromResource);
					} else {
						view.setBackgroundDrawable(gifFromResource);
					}
				}
				return true;
			}
		} catch (IOException | Resources.NotFoundException ignored) {
		}
		// Returns false when resources are null or the resource cannot be opened or decoded as a
		// GIF, and the view is then left untouched.
		return false;
	}

	static boolean readGifFlag(View view, AttributeSet attrs, int defStyle, int defStyleRes) {
		final TypedArray typedArray = view.getContext().obtainStyledAttributes(attrs, R.styleable.GifView, defStyle, defStyleRes);
		// Index 0 is the first attribute of the GifView styleable, and it defaults to false.
		final boolean gifFlag = typedArray.getBoolean(0, false);
		typedArray.recycle();
		return gifFlag;
	}

	/**
	 * A null uri or a failed decode returns false and keeps the current drawable.
	 */
	static boolean setGifFromUri(ImageView view, Uri uri) {
		if (uri != null) {
			try {
				view.setImageDrawable(new GifDrawable(view.getContext().getContentResolver(), uri));
				return true;
			} catch (IOException ignored) {
			}
		}
		return false;
	}

	static class InitResult {
		final int srcResId;
		final int backgroundResId;
		final boolean gifFlag;

		InitResult(int src, int bkg, boolean gif) {
			srcResId = src;
			backgroundResId = bkg;
			gifFlag = gif;
		}
	}
}
