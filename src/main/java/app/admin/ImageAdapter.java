/*
 * Recycler adapter for the image gallery. Each cell is a plain ImageView with fixed margins
 * showing one ImageItem icon, and taps go to a ChoiceClickListener bound to the cell's position.
 */
package app.admin;

import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import app.ui.ChoiceClickListener;

import java.util.ArrayList;
import java.util.List;

public final class ImageAdapter extends RecyclerView.Adapter {
	public final ImageGalleryFragment gallery;
	public final List items;

	public ImageAdapter(ImageGalleryFragment gallery, ArrayList items) {
		this.gallery = gallery;
		this.items = items;
	}

	@Override
	public int getItemCount() {
		// The count comes from items, while binding reads gallery.images; ImageGalleryFragment
		// passes that same list as items, so both line up.
		return items.size();
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
		final ImageViewHolder vh = (ImageViewHolder) holder;
		ImageItem imageItem = (ImageItem) this.gallery.images.get(position);
		vh.imageView.setImageDrawable(imageItem.icon);
		vh.itemView.setOnClickListener(new ChoiceClickListener(this, position, 6));
	}

	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int position) {
		ImageView v = new ImageView(this.gallery.context);
		ConstraintLayout.LayoutParams lp = new ConstraintLayout.LayoutParams(
				ConstraintLayout.LayoutParams.WRAP_CONTENT, ConstraintLayout.LayoutParams.WRAP_CONTENT);
		// The 20 px margins on each side match the 2 × 20 the gallery adds to the icon width when
		// sizing grid columns.
		lp.setMargins(20, 20, 20, 20);
		v.setLayoutParams(lp);
		ImageViewHolder vh = new ImageViewHolder(v);
		// The holder's imageView is assigned here after construction, not by the ImageViewHolder
		// constructor.
		vh.imageView = v;
		return vh;
	}
}
