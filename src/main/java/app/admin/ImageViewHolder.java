/*
 * Holds the gallery cell's ImageView, which the adapter assigns after construction.
 */
package app.admin;

import android.view.View;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

public final class ImageViewHolder extends RecyclerView.ViewHolder {
	public ImageView imageView;

	public ImageViewHolder(View v) {
		super(v);
	}
}
