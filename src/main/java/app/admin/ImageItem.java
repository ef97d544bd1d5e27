/*
 * Pairs a gallery icon with an arbitrary tag object.
 */
package app.admin;

import android.graphics.drawable.Drawable;

public final class ImageItem {
	public Drawable icon;
	public Object tag;
}
