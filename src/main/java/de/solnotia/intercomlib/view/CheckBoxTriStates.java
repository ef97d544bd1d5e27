package de.solnotia.intercomlib.view;

import app.ui.CheckedChangeDispatcher;

import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.os.Parcel;
import android.os.Parcelable;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatCheckBox;

import com.fenbevik.fenbevik.R;

/**
 * CheckBoxTriStates is a CheckBox with three possible states.
 * <p/>
 * The three states are checked, unchecked and undefined. The undefined state is set to the checkbox when it is
 * initialized and the user has not check the checkbox.
 */
public class CheckBoxTriStates extends AppCompatCheckBox 
{
    // -1 == undefined
    // 0 == unchecked
    // 1 == checked
    public int state;

    /**
     * Set only while onRestoreInstanceState runs. While it is true, applyState returns without
     * changing the state, the listener or the drawable.
     */
    public boolean restoring;

    public boolean allowIndeterminate;

    public ColorChangeListener triStateListener;

    public CheckBoxTriStates(Context context, AttributeSet attrs) 
    {
        super(context, attrs);
        CheckedChangeDispatcher checkedChangeDispatcher = new CheckedChangeDispatcher(this, 3);
        // The state is set to undefined before the first drawable update, so a new box shows the
        // indeterminate icon. The listener is attached only after this set-up.
        state = -1;
        updateButtonDrawable();
        setOnCheckedChangeListener(checkedChangeDispatcher);
    }

    public CheckBoxTriStates(Context context, AttributeSet attrs, int defStyle) 
    {
        super(context, attrs, defStyle);
        CheckedChangeDispatcher checkedChangeDispatcher = new CheckedChangeDispatcher(this, 3);
        state = -1;
        updateButtonDrawable();
        setOnCheckedChangeListener(checkedChangeDispatcher);
    }

    /**
     * Does nothing while restoring or when the value is unchanged. The listener is told only when
     * the box is pressed or changedByUser is true, so setState from code stays silent unless the
     * box is pressed. The drawable is redrawn after every real change.
     */
    public final void applyState(int newState, boolean changedByUser) 
    {
        if (restoring) 
        {
            return;
        }

        if (state == newState) 
        {
            return;
        }

        state = newState;

        if (isPressed() || changedByUser)
        {
            if (triStateListener != null)
            {
                triStateListener.onColorChanged(newState);
            }
        }
        updateButtonDrawable();
    }

    /**
     * Get the CheckboxTriStates state.
     *
     * @return The CheckboxTriStates state
     */
    public int getState() 
    {
        return state;
    }

    /**
     * Sets the state that is to be applied to the CheckboxTriStates. State -1 means undefined, 0 cleared and 1 checked.
     *
     * @param state The new state
     */
    public void setState(int state) 
    {
        applyState(state, false);
    }

    @Override
    public final void onRestoreInstanceState(Parcelable state) 
    {
        // The flag stays true across the super call only, so the checked change it makes is
        // ignored; setState then applies the saved state.
        restoring = true;
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        restoring = false;
        setState(ss.state);
        requestLayout();
    }

    @Override
    public final Parcelable onSaveInstanceState() 
    {
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        // Only the int value is saved, written after the super state.
        ss.state = state;

        return ss;
    }

    /**
     * Sets whether tapping may also select the undefined state.
     */
    public void setAllowUnknownByTapping(boolean value) 
    {
        allowIndeterminate = value;
    }

    public static class SavedState extends BaseSavedState 
    {
        public static final Parcelable.Creator<CheckBoxTriStates.SavedState> CREATOR = new CheckBoxStateCreator();
        public int state;

        public SavedState(Parcelable superState) 
        {
            super(superState);
        }

        public SavedState(Parcel in) 
        {
            super(in);
            // Read back as written by writeToParcel.
            state = (Integer) in.readValue(SavedState.class.getClassLoader());
        }

        @Override
        public final void writeToParcel(Parcel out, int flags) 
        {
            super.writeToParcel(out, flags);
            // writeValue stores the int boxed, after the fields written by super.
            out.writeValue(state);
        }

        @Override
        public final String toString() 
        {
            return new StringBuilder("CheckboxTriState.SavedState{")
                    .append(Integer.toHexString(System.identityHashCode(this))).append(" state=")
                    .append(state).append("}").toString();
        }
    }

    public void setOnTriCheckChangedListener(ColorChangeListener triStateListener)
    {
        this.triStateListener = triStateListener;
    }

    public final void updateButtonDrawable() 
    {
        // Any value other than -1, 0 or 1 keeps this indeterminate icon without a tint.
        Drawable d = getResources().getDrawable(R.drawable.baseline_indeterminate_check_box_24);

        switch (state) 
        {
            case 1:
                d = getResources().getDrawable(R.drawable.baseline_check_box_24);
                d.setColorFilter(getResources().getColor(R.color.ripple_color), PorterDuff.Mode.SRC_ATOP);
                break;

            case 0:
                d = getResources().getDrawable(R.drawable.baseline_check_box_outline_blank_24);
                d.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                break;

            case -1:
                d = getResources().getDrawable(R.drawable.baseline_indeterminate_check_box_24);
                d.setColorFilter(getResources().getColor(R.color.grey), PorterDuff.Mode.SRC_ATOP);
                break;
        }
        setButtonDrawable(d);
    }

}
