/*
 * Shows the images list as a grid of icons. Column width comes from the first icon plus margins,
 * and AutoSpanGridLayoutManager turns that into as many columns as fit. The images list must be
 * set and hold at least one item before the view is created.
 */
package app.admin;

import android.content.Context;
import android.os.Bundle;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import app.admin2.AdminBaseFragment;

import com.fenbevik.fenbevik.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Gallery fragment that shows images from a list in a grid.
 */
public class ImageGalleryFragment extends AdminBaseFragment {
	public List images;
	public ImageSelectListener listener2;

	@Override
	public final String getTitleText() {
		// Any exception, such as a missing activity or a null title, falls back to the base class
		// title.
		try {
			return getActivity().getTitle().toString();
		}
		catch(Exception e) {
			return super.getTitleText();
		}
	}

	@Override
	public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Must be set before super.onCreateView, which inflates layoutId.
		this.layoutId = R.layout.fragment_admin_peripheral_configure_his_tile_icon;
		this.rootView = super.onCreateView(inflater, container, savedInstanceState);
		RecyclerView recycler = (RecyclerView) this.findViewById2(
				R.id.fragment_admin_peripheral_configure_indoorstation_tile_icon_gallery_rv);
		ImageAdapter adapter = new ImageAdapter(this, (ArrayList) this.images);

		final Context context = getContext();
		final int bw = 20;
		// column width follows the first icon plus its margins
		int columnWidth = ((ImageItem) images.get(0)).icon.getIntrinsicWidth() + bw * 2;

		// The second argument is the starting span count of 1, which is replaced on the first
		// layout once the width is known.
		AutoSpanGridLayoutManager lm = new AutoSpanGridLayoutManager(context, 1);
		final int columnWidth2 = columnWidth;
		lm.needsRecalc = true;
		int newValue = columnWidth2;
		// A nonpositive width falls back to 48 dp converted to pixels for this display.
		if (columnWidth2 <= 0) {
			newValue = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48, context.getResources().getDisplayMetrics());
		}
		if (newValue > 0 && newValue != lm.columnWidth) {
			lm.columnWidth = newValue;
			lm.needsRecalc = true;
		}
		recycler.setLayoutManager(lm);

		recycler.setAdapter(adapter);
		return this.rootView;
	}
}
