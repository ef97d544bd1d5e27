/*
 * Builds one configurable menu row from the menu_list_element layout. The constructor reads title,
 * text, info, a type index and a divider style from XML attributes, then shows the chosen dividers
 * and one right-side widget (switch, text, link icon or image) or, for the slider case, the slider
 * area instead. The type field then gates the public setters, which either throw or do nothing
 * when called on a row of the wrong type. The info icon appears only for non-empty info, and title
 * and text are applied last, after every view reference is bound.
 */
package de.solnotia.intercomlib.view.element;

import app.ui.CheckedChangeListener;
import app.ui.ClickDispatcher2;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.appcompat.widget.SwitchCompat;

import app.transport.IntArrays;

import com.fenbevik.fenbevik.R;

import app.ui.ActivityProvider;
import menulist.DividerStyle;
import menulist.SliderChangeListener;

import styles.Styleable;

public class MenuListElement extends RelativeLayout {
	public static final int DEFAULT_TYPE = 0;
	public ActivityProvider activityProvider;
	public String title;
	public String text;
	public String info;
	public int type;
	public final ImageView infoIcon;
	public TextView titleView;
	public final TextView sliderTitle;
	public SwitchCompat switchView;
	public ImageView linkIcon;
	public final ImageView spinnerIcon;
	public ImageView imageView;
	public TextView textView;
	public final SeekBar seekBar;
	public DividerStyle dividerStyle;
	public final ViewGroup rightSideContainer;
	public final ViewGroup sliderContainer;

	public MenuListElement(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.menu_list_element, this);
		final int listElementDividerStyle;
		if (attrs != null) {
			// Indexes 0 to 4 are positions in the Styleable.MENU_LIST_ELEMENT array: divider
			// style, info, text, title and type.
			try (TypedArray typedArray = context.obtainStyledAttributes(attrs, Styleable.MENU_LIST_ELEMENT)) {
				title = typedArray.getString(3);
				text = typedArray.getString(2);
				info = typedArray.getString(1);
				// A missing type attribute yields -1, which fails the range check below and aborts
				// construction.
				int t = typedArray.getInt(4, -1);
				listElementDividerStyle = typedArray.getInt(0, 0);
				if (t < 0 || t >= IntArrays.copyPrefix(5).length) {
					throw new RuntimeException("type attribute missing");
				}
				// The attribute is an index into the array from IntArrays.copyPrefix(5); type
				// stores the entry at that index, not the index itself.
				type = IntArrays.copyPrefix(5)[t];
			}
		} else {
			// Without attributes the divider style falls to index 0 and type keeps its default 0;
			// the type switches below then decide whether construction succeeds.
			listElementDividerStyle = 0;
		}
		// Out-of-range style values fall back to DividerStyle.NONE instead of throwing.
		dividerStyle = (0 <= listElementDividerStyle && listElementDividerStyle < DividerStyle.values().length ? DividerStyle.values()[listElementDividerStyle] : DividerStyle.NONE);

		titleView = findViewById(R.id.menu_list_element_title);
		switchView = findViewById(R.id.menu_list_element_sw);
		linkIcon = findViewById(R.id.menu_list_element_link);
		infoIcon = findViewById(R.id.menu_list_element_info_iv);
		rightSideContainer = findViewById(R.id.menu_list_element_right_side_container);
		sliderContainer = findViewById(R.id.menu_list_element_slider_container);
		seekBar = findViewById(R.id.menu_list_element_seek_bar);
		sliderTitle = findViewById(R.id.menu_list_element_slider_title_tv);
		imageView = findViewById(R.id.menu_list_element_iv);
		textView = findViewById(R.id.menu_list_element_tv);
		LinearLayout top = findViewById(R.id.menu_list_element_divider_top);
		LinearLayout bottom = findViewById(R.id.menu_list_element_divider_bottom);
		titleView = findViewById(R.id.menu_list_element_title);
		switchView = findViewById(R.id.menu_list_element_sw);
		linkIcon = findViewById(R.id.menu_list_element_link);
		imageView = findViewById(R.id.menu_list_element_iv);
		textView = findViewById(R.id.menu_list_element_tv);
		LinearLayout dividerTop = findViewById(R.id.menu_list_element_divider_top);
		LinearLayout dividerBottom = findViewById(R.id.menu_list_element_divider_bottom);
		spinnerIcon = findViewById(R.id.menu_list_element_spinner_iv);

		// By ordinal: 0 hides the top divider but keeps its space and removes the bottom, 1 shows
		// only the bottom, 2 only the top, 3 both; higher ordinals leave the layout's defaults.
		switch (dividerStyle.ordinal()) {
			case 0:
				dividerTop.setVisibility(View.INVISIBLE);
				dividerBottom.setVisibility(View.GONE);
				break;
			case 1:
				dividerTop.setVisibility(View.INVISIBLE);
				dividerBottom.setVisibility(View.VISIBLE);
				break;
			case 2:
				dividerTop.setVisibility(View.VISIBLE);
				dividerBottom.setVisibility(View.GONE);
				break;
			case 3:
				dividerTop.setVisibility(View.VISIBLE);
				dividerBottom.setVisibility(View.VISIBLE);
				break;
			default:
				break;
		}

		// Each case makes one right-side element visible and hides the rest; case 4 hides the
		// whole right side and shows the slider container instead. Any other result throws, so
		// construction fails for a type outside these five cases.
		switch (IntArrays.minusOne(type)) {
			case 0: {
				rightSideContainer.setVisibility(View.VISIBLE);
				switchView.setVisibility(View.VISIBLE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 1: {
				rightSideContainer.setVisibility(View.VISIBLE);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 2: {
				rightSideContainer.setVisibility(View.VISIBLE);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 3: {
				rightSideContainer.setVisibility(View.VISIBLE);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 4: {
				rightSideContainer.setVisibility(View.GONE);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				throw new RuntimeException("Unknown type");
			}
		}

		// Repeats the visibility choices above and also sets the right-side background: a plain
		// cell color for the switch case, a ripple for the text, link and image cases, and none
		// for the slider.
		switch (IntArrays.minusOne(type)) {
			case 0: {
				rightSideContainer.setVisibility(View.VISIBLE);
				rightSideContainer.setBackgroundResource(R.color.cell_background_color);
				switchView.setVisibility(View.VISIBLE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 1: {
				rightSideContainer.setVisibility(View.VISIBLE);
				rightSideContainer.setBackgroundResource(R.drawable.ripple);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.VISIBLE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 2: {
				rightSideContainer.setVisibility(View.VISIBLE);
				rightSideContainer.setBackgroundResource(R.drawable.ripple);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.VISIBLE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 3: {
				rightSideContainer.setVisibility(View.VISIBLE);
				rightSideContainer.setBackgroundResource(R.drawable.ripple);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.VISIBLE);
				sliderContainer.setVisibility(View.GONE);
				break;
			}
			case 4: {
				rightSideContainer.setVisibility(View.GONE);
				switchView.setVisibility(View.GONE);
				linkIcon.setVisibility(View.GONE);
				textView.setVisibility(View.GONE);
				imageView.setVisibility(View.GONE);
				sliderContainer.setVisibility(View.VISIBLE);
				break;
			}
			default: {
				throw new RuntimeException("Unknown type");
			}
		}

		// The info click handler is registered only when there is info text; otherwise the icon is
		// removed from the layout.
		if (info != null && !info.isEmpty()) {
			infoIcon.setVisibility(View.VISIBLE);
			infoIcon.setOnClickListener(new ClickDispatcher2(this, 14));
		} else {
			infoIcon.setVisibility(View.GONE);
		}

		// Set values from XML attributes
		setTitle(title);
		// setText writes only when type is 2, so for other types the text attribute is read but
		// not displayed.
		setText(text);
	}

	public final void setSlider(int sliderMaxValue, int sliderPositionValue, SeekBar.OnSeekBarChangeListener sliderChangedListener) {
		// Only a slider-type row has its seek bar shown, so every other type is rejected.
		if (type != 5) {
			throw new RuntimeException("MenuListElement's type must be set to SLIDER");
		}

		// Slider settings & handler
		if (seekBar != null) {
			// The listener receives the requested maximum before it is adjusted below.
			seekBar.setOnSeekBarChangeListener(new SliderChangeListener(this, sliderMaxValue, sliderChangedListener));
			// Before API 26 the maximum is one lower
			if (Build.VERSION.SDK_INT >= 26) {
				seekBar.setMin(1);
			} else {
				// Before API 26 the minimum stays at 0, so lowering the maximum keeps the same
				// number of steps: a maximum of 10 gives 1 to 10 on newer devices and 0 to 9 on
				// older ones.
				sliderMaxValue--;
			}
			seekBar.setMax(sliderMaxValue);
			seekBar.setProgress(sliderPositionValue);
		}

		// Display the title
		titleView.setText(title);
		title = title.toString();
	}

	/**
	 * A slider row shows its title in sliderTitle above the seek bar; every other type uses the
	 * main title view. The string form is kept in title.
	 */
	public void setTitle(CharSequence titleString) {
		(type == 5 ? sliderTitle : titleView).setText(titleString);
		title = titleString.toString();
	}

	/**
	 * Only the field changes; divider visibility was applied in the constructor and is not
	 * recomputed here.
	 */
	public void setDividerStyle(DividerStyle dividerStyle) {
		this.dividerStyle = dividerStyle;
	}

	/**
	 * Returns the right-side widget for the first four cases; a slider row or any other type
	 * yields null, so callers must check.
	 */
	public View getRightView() {
		switch (IntArrays.minusOne(type)) {
			case 0:
				return switchView;
			case 1:
				return textView;
			case 2:
				return linkIcon;
			case 3:
				return imageView;
			default:
				return null;
		}
	}

	public void setChecked(boolean checked) {
		// Does nothing unless the row is a switch row and the switch view was found.
		if (type == 1) {
			if (switchView != null) {
				switchView.setChecked(checked);
			}
		}
	}

	public void setImage(Bitmap bitmap) {
		// Only type 4 rows take an image; calls on any other type have no effect.
		if (type == 4) {
			imageView.setImageBitmap(bitmap);
		}
	}

	public void setImageDrawable(Drawable drawable) {
		if (type == 4) {
			imageView.setImageDrawable(drawable);
		}
	}

	public void setOnCheckedChangeListener(@Nullable CompoundButton.OnCheckedChangeListener onCheckedChangeListener) {
		// The caller's listener, possibly null, is wrapped before being attached; only switch rows
		// accept it.
		if (type != 1) {
			throw new RuntimeException("MenuListElement's type must be set to SWITCH_BOX");
		}
		switchView.setOnCheckedChangeListener(new CheckedChangeListener(onCheckedChangeListener, 3));
	}

	@Override
	public void setOnClickListener(@Nullable View.OnClickListener onClickListener) {
		// Switch rows take input through setOnCheckedChangeListener, so a row click listener is
		// refused for them.
		if (type == 1) {
			throw new RuntimeException("MenuListElement's type must NOT be set to SWITCH_BOX");
		}
		super.setOnClickListener(onClickListener);
	}

	public void setText(CharSequence text) {
		// Only a type 2 row shows text; other types ignore the call.
		if (type == 2) {
			textView.setText(text);
		}
	}

	public void setActivityProvider(ActivityProvider activityProvider) {
		this.activityProvider = activityProvider;
	}
}
