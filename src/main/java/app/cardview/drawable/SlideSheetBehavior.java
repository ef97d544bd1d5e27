/*
 * Builds and maintains the drawables behind a MaterialCardView: a shape background, a foreground,
 * and a lazily built layer stack of ripple, outline and checked icon. setShapeAppearance pushes
 * one ShapeAppearanceModel into the background, outline and ripple shapes. Corner treatments and
 * card elevation drive the insets computed in wrapWithInset, updateCheckedLayerInsets and
 * updateContentPadding. The checked icon switches state either at once, through its alpha, or
 * through a ValueAnimator whose duration scales with the progress still to cover.
 */
package app.cardview.drawable;

import android.animation.TimeInterpolator;
import android.animation.ValueAnimator;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.RippleDrawable;
import android.os.Build;
import android.util.AttributeSet;

import androidx.core.graphics.drawable.DrawableCompat;
import androidx.core.view.ViewCompat;

import app.util.AnimatorUpdateHandler;

import com.fenbevik.fenbevik.R;
import com.google.android.material.card.MaterialCardView;

import com.google.android.material.resources.MaterialAttributes;
import com.google.android.material.shape.CornerTreatment;
import com.google.android.material.shape.CutCornerTreatment;
import com.google.android.material.shape.MaterialShapeDrawable;
import com.google.android.material.shape.RoundedCornerTreatment;
import com.google.android.material.shape.ShapeAppearanceModel;

import app.animation.ColorInterpolator;

public final class SlideSheetBehavior {
    /**
     * Becomes the checked icon when setCheckedIcon gets null: a ColorDrawable with no color at API
     * 28 and below, null above.
     */
    public static final ColorDrawable transparentDrawable = Build.VERSION.SDK_INT <= 28 ? new ColorDrawable() : null;
    /**
     * About 0.7071, so a rounded corner insets by roughly 0.293 of its size.
     */
    public static final double cos45 = Math.cos(Math.toRadians(45.0));

    public final MaterialCardView cardView;
    /**
     * Background shape; its resolved corner sizes feed getMaxShadowInset, and its isRoundRect
     * result picks the padding path.
     */
    public final MaterialShapeDrawable shapeDrawable;
    /**
     * Extra per-side content padding, added on top of the computed inset in updateContentPadding.
     */
    public final Rect contentBounds = new Rect();
    public boolean backgroundOverridden = false;

    public ShapeAppearanceModel shapeAppearance;
    public final MaterialShapeDrawable outlineShapeDrawable;
    public Drawable contentForeground;

    public final TimeInterpolator checkedInterpolator;
    public final int checkedEnterDuration;
    public final int checkedExitDuration;
    public Drawable checkedIcon;
    public ColorStateList checkedIconTint;
    public boolean checkedStateDirty;
    /**
     * Checked-icon progress from 0 (unchecked) to 1 (checked); each animation starts from this
     * value.
     */
    public float checkedProgress = 0.0F;
    public ValueAnimator checkedAnimator;
    public int strokeWidth;
    public ColorStateList strokeColor;
    public ColorStateList rippleColor;
    public LayerDrawable checkedLayer;
    public int contentPadding;
    public int extraInset;
    public int gravity;
    public RippleDrawable rippleDrawable;
    /**
     * Null until getOrCreateCheckedLayer runs, which is why setShapeAppearance checks it.
     */
    public MaterialShapeDrawable rippleShape;

    public SlideSheetBehavior(MaterialCardView card, AttributeSet attrs, int defStyleAttr) {
        this.cardView = card;
        this.shapeDrawable = new MaterialShapeDrawable(this.cardView.getContext(), attrs, defStyleAttr, R.style.Widget_MaterialComponents_CardView);
        this.shapeDrawable.initializeElevationOverlay(card.getContext());

        ShapeAppearanceModel.Builder shapeBuilder = this.shapeDrawable.getShapeAppearanceModel().toBuilder();
        TypedArray a = card.getContext().obtainStyledAttributes(attrs, androidx.cardview.R.styleable.CardView, defStyleAttr, R.style.CardView);
        // When the CardView attribute at index 3 is set, its dimension replaces all four corner
        // sizes taken from the style.
        if (a.hasValue(3)) {
            shapeBuilder.setAllCornerSizes(a.getDimension(3, 0.0F));
        }
        // Created before setShapeAppearance so the outline receives the same model as the
        // background.
        this.outlineShapeDrawable = new MaterialShapeDrawable();
        this.setShapeAppearance(shapeBuilder.build());
        // A linear interpolator; the durations fall back to 300 ms when the theme leaves these
        // attributes undefined.
        this.checkedInterpolator = ColorInterpolator.LINEAR;
        this.checkedEnterDuration = MaterialAttributes.resolveInteger(card.getContext(), R.attr.motionDurationShort2, 300);
        this.checkedExitDuration = MaterialAttributes.resolveInteger(card.getContext(), R.attr.motionDurationShort1, 300);
        a.recycle();
    }

    /**
     * Example: a rounded corner of size 10 gives (1 - 0.7071) * 10 ≈ 2.93, a cut corner of 10
     * gives 5, and any other treatment gives 0.
     */
    public static float getCornerInset(CornerTreatment edgeTreatment, float shadowInset) {
        if (edgeTreatment instanceof RoundedCornerTreatment) {
            return (float) ((1.0 - SlideSheetBehavior.cos45) * shadowInset);
        }
        if (edgeTreatment instanceof CutCornerTreatment) {
            return shadowInset / 2.0F;
        }
        return 0.0F;
    }

    /**
     * Largest inset of the four corners, each using its treatment from shapeAppearance and its
     * resolved size from shapeDrawable. Example: a rounded top-left of 10 (≈2.93) and cut corners
     * of 8 elsewhere (4) give 4.
     */
    public final float getMaxShadowInset() {
        CornerTreatment edge = this.shapeAppearance.getTopLeftCorner();
        MaterialShapeDrawable background = this.shapeDrawable;
        return Math.max(Math.max(getCornerInset(edge, background.getTopLeftCornerResolvedSize()),
                        getCornerInset(this.shapeAppearance.getTopRightCorner(), background.getTopRightCornerResolvedSize())),
                Math.max(getCornerInset(this.shapeAppearance.getBottomRightCorner(), background.getBottomRightCornerResolvedSize()), getCornerInset(this.shapeAppearance.getBottomLeftCorner(), background.getBottomLeftCornerResolvedSize())));
    }

    /**
     * Builds the ripple once, with rippleShape as its mask, then stacks ripple, outline and icon.
     * Only layer 2 gets an id, so setCheckedIcon can swap the icon without a rebuild.
     */
    public final LayerDrawable getOrCreateCheckedLayer() {
        if (this.rippleDrawable == null) {
            this.rippleShape = new MaterialShapeDrawable(this.shapeAppearance);
            this.rippleDrawable = new RippleDrawable(this.rippleColor, null, this.rippleShape);
        }
        if (this.checkedLayer == null) {
            Drawable[] layers = new Drawable[3];
            layers[0] = this.rippleDrawable;
            layers[1] = this.outlineShapeDrawable;
            layers[2] = this.checkedIcon;
            this.checkedLayer = new LayerDrawable(layers);
            this.checkedLayer.setId(2, R.id.mtrl_card_checked_layer_id);
        }
        return this.checkedLayer;
    }

    /**
     * Without compat padding both insets are 0; with it, vertical is ceil(maxElevation * 1.5 +
     * cornerInset) and horizontal is ceil(maxElevation + cornerInset). The corner inset counts
     * only when shouldAddCornerPadding holds. Example: elevation 4 and corner inset 2.93 give 9
     * and 7.
     */
    public final NoPaddingInsetDrawable wrapWithInset(Drawable drawable) {
        int horizontalInset;
        int verticalInset;
        MaterialCardView cardView = this.cardView;
        if (cardView.getUseCompatPadding()) {
            float maxShadowInset = this.shouldAddCornerPadding() ? this.getMaxShadowInset() : 0.0f;
            verticalInset = (int)Math.ceil(cardView.getMaxCardElevation() * 1.5f + maxShadowInset);
            horizontalInset = (int)Math.ceil(cardView.getMaxCardElevation() + (this.shouldAddCornerPadding() ? this.getMaxShadowInset() : 0.0f));
        }
        else {
            horizontalInset = (verticalInset = 0);
        }
        return new NoPaddingInsetDrawable(drawable, horizontalInset, verticalInset, horizontalInset, verticalInset);
    }

    /**
     * Places layer 2 within the actual size, using twice the wrapWithInset amounts because shadow
     * room lies on both sides. These are rounded up after doubling: elevation 4 and corner inset
     * 2.93 give 18 vertically and 14 horizontally.
     */
    public final void updateCheckedLayerInsets(int actualWidth, int actualHeight) {
        if (this.checkedLayer != null) {
            MaterialCardView cardView = this.cardView;
            int verticalPadding;
            int horizontalPadding;
            if (cardView.getUseCompatPadding()) {
                float maxShadowInset = this.shouldAddCornerPadding() ? this.getMaxShadowInset() : 0.0f;
                verticalPadding = (int)Math.ceil((cardView.getMaxCardElevation() * 1.5f + maxShadowInset) * 2.0f);
                horizontalPadding = (int)Math.ceil((cardView.getMaxCardElevation() + (this.shouldAddCornerPadding() ? this.getMaxShadowInset() : 0.0f)) * 2.0f);
            }
            else {
                verticalPadding = (horizontalPadding = 0);
            }
            int gravity = this.gravity;
            int startInset;
            // 0x800005 masks Gravity.END; there the start inset takes all but contentPadding,
            // extraInset and shadow room. Example: width 200, contentPadding 16, extraInset 24 and
            // padding 14 give start 146 and end 16.
            if ((gravity & 0x800005) == 8388613) {
                startInset = actualWidth - this.contentPadding - this.extraInset - horizontalPadding;
            }
            else {
                startInset = this.contentPadding;
            }
            int endInset;
            if ((gravity & 0x800005) == 8388613) {
                endInset = this.contentPadding;
            }
            else {
                endInset = actualWidth - this.contentPadding - this.extraInset - horizontalPadding;
            }
            int bottomInset;
            // 0x50 is Gravity.BOTTOM; otherwise the icon sits contentPadding from the top and the
            // bottom inset absorbs the rest.
            if ((gravity & 0x50) == 80) {
                bottomInset = this.contentPadding;
            }
            else {
                bottomInset = actualHeight - this.contentPadding - this.extraInset - verticalPadding;
            }
            int topInset;
            if ((gravity & 0x50) == 80) {
                topInset = actualHeight - this.contentPadding - this.extraInset - verticalPadding;
            } else {
                topInset = this.contentPadding;
            }
            int layoutDirection = ViewCompat.getLayoutDirection(cardView);
            LayerDrawable checkedLayer = this.checkedLayer;
            int rightInset = endInset;
            int leftInset = startInset;
            // right-to-left layout mirrors the horizontal insets
            if (layoutDirection == 1) {
                rightInset = startInset;
                leftInset = endInset;
            }
            checkedLayer.setLayerInset(2, leftInset, topInset,
                    rightInset, bottomInset);
        }
    }

    /**
     * A non-null icon is wrapped and mutated so the tint stays on this copy, then set to the
     * card's checked state without animation. The result is swapped into the layer by id if the
     * layer exists.
     */
    public final void setCheckedIcon(Drawable checkedIcon) {
        if (checkedIcon != null) {
            Drawable wrap = DrawableCompat.wrap(checkedIcon).mutate();
            this.checkedIcon = wrap;
            DrawableCompat.setTintList(wrap, this.checkedIconTint);
            this.animateCheckedIcon(this.cardView.isChecked(), false);
        } else {
            this.checkedIcon = transparentDrawable;
        }

        LayerDrawable checkedLayer = this.checkedLayer;
        if (checkedLayer != null) {
            checkedLayer.setDrawableByLayerId(R.id.mtrl_card_checked_layer_id, this.checkedIcon);
        }
    }

    /**
     * Does nothing without an icon. The animated duration is the enter or exit duration times the
     * distance left. Example: progress 0.4 while checking with 300 ms gives 180 ms, from 0.4 to 1.
     */
    public final void animateCheckedIcon(boolean isChecked, boolean isAnimationEnabled) {
        if (this.checkedIcon != null) {
            float target = isChecked ? 1.0F: 0.0F;
            if (isAnimationEnabled) {
                float f = isChecked ? 1.0F - this.checkedProgress : this.checkedProgress;
                // The old animator is cancelled before the new one starts from the current
                // progress.
                if (this.checkedAnimator != null) {
                    this.checkedAnimator.cancel();
                    this.checkedAnimator = null;
                }
                this.checkedAnimator = ValueAnimator.ofFloat(this.checkedProgress, target);
                this.checkedAnimator.addUpdateListener(new AnimatorUpdateHandler(this, 5));
                this.checkedAnimator.setInterpolator(this.checkedInterpolator);
                this.checkedAnimator.setDuration((long) ((isChecked ? this.checkedEnterDuration : this.checkedExitDuration) * f));
                this.checkedAnimator.start();
                return;
            }
            this.checkedIcon.setAlpha(isChecked ? 0xFF: 0);
            this.checkedProgress = target;
        }
    }

    public final void setShapeAppearance(ShapeAppearanceModel shapeAppearance) {
        this.shapeAppearance = shapeAppearance;
        MaterialShapeDrawable shapeDrawable = this.shapeDrawable;
        shapeDrawable.setShapeAppearanceModel(shapeAppearance);
        // Anything other than a plain rounded rect draws its shadow as a bitmap.
        shapeDrawable.setShadowBitmapDrawingEnable(!shapeDrawable.isRoundRect());
        MaterialShapeDrawable outlineShapeDrawable = this.outlineShapeDrawable;
        if (outlineShapeDrawable != null) {
            outlineShapeDrawable.setShapeAppearanceModel(shapeAppearance);
        }
        MaterialShapeDrawable rippleShape = this.rippleShape;
        if (rippleShape != null) {
            rippleShape.setShapeAppearanceModel(shapeAppearance);
        }
    }

    /**
     * True only when overlap prevention, a rounded-rect shape and compat padding all hold.
     */
    public final boolean shouldAddCornerPadding() {
        MaterialCardView cardView = this.cardView;
        return cardView.getPreventCornerOverlap() && this.shapeDrawable.isRoundRect() && cardView.getUseCompatPadding();
    }

    /**
     * Takes the largest corner inset when overlap prevention is on with a non-rounded-rect shape,
     * or when shouldAddCornerPadding holds. It then subtracts (1 - cos45) * radius when overlap
     * prevention and compat padding are both on, and truncates to an int. Example: rounded corners
     * of 10 with getRadius() 10 and both flags give 0; cut corners of 8 without compat padding
     * give 4.
     */
    public final void updateContentPadding() {
        MaterialCardView cardView = this.cardView;
        int inset = (int)((((cardView.getPreventCornerOverlap() && !this.shapeDrawable.isRoundRect()) || this.shouldAddCornerPadding())
                ? this.getMaxShadowInset()
                : 0.0f)
                - (cardView.getPreventCornerOverlap() && cardView.getUseCompatPadding() ?
                (float)((1.0 - SlideSheetBehavior.cos45) * cardView.getRadius())
                : 0.0f));
        Rect bounds = this.contentBounds;
        cardView.setContentPadding(inset + bounds.left, inset + bounds.top, inset + bounds.right, inset + bounds.bottom);
    }

    /**
     * Both drawables pass through wrapWithInset, so the background and foreground get the same
     * shadow insets.
     */
    public final void updateBackground() {
        if (!this.backgroundOverridden) {
            this.cardView.setBackground(this.wrapWithInset(this.shapeDrawable));
        }
        this.cardView.setForeground(this.wrapWithInset(this.contentForeground));
    }
}
