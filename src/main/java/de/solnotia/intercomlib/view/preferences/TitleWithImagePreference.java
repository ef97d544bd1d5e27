/*
 * A preference category that, on every bind, creates a new ImageView with RelativeLayout params
 * that anchor it right of the title text view, and stores it in titleImage.
 */
package de.solnotia.intercomlib.view.preferences;

import android.content.Context;
import android.preference.PreferenceCategory;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

/**
 * PreferenceCategory with an image laid out to the right of the title
 */
public class TitleWithImagePreference extends PreferenceCategory {

	/**
	 * Kept from the constructor because onBindView needs a Context to create the ImageView.
	 */
	public final Context context;
	public ImageView titleImage = null;

	public TitleWithImagePreference(Context context) {
		super(context);
		this.context = context;
	}

	public TitleWithImagePreference(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		this.context = context;
	}

	public TitleWithImagePreference(Context context, AttributeSet attrs) {
		super(context, attrs);
		this.context = context;
	}

	@Override
	public final void onBindView(View view) {
		super.onBindView(view);
		// The bound view must contain android.R.id.title; the image's RIGHT_OF rule uses this
		// view's id.
		TextView titleTextView = (TextView) view
				.findViewById(android.R.id.title);

		// Create the image with layout params placing it right of the title
		titleImage = new ImageView(context);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(
				RelativeLayout.LayoutParams.FILL_PARENT, RelativeLayout.LayoutParams.FILL_PARENT);
		params.addRule(RelativeLayout.RIGHT_OF, titleTextView.getId());
		// A raw pixel margin on the image's left side, not scaled by density.
		params.setMargins(5, 0, 0, 0);
		titleImage.setLayoutParams(params);

	}
}
