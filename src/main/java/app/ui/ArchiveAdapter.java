/*
 * Feeds the archive list of ArchiveFragment: rows come from the fragment's items list, each a
 * CachedBitmap whose id is both the cache key and, for devices without video support, the row's
 * timestamp. getView reads the fragment's viewState to set the spinner, the status message and the
 * title text on each row. For several error states it also cancels the fragment's load task and
 * clears the items. Previews are decoded once per id, cropped and scaled for the active device,
 * kept in bitmapCache and added to the fragment's viewBitmaps. Missing previews fall back to the
 * fragment's default or placeholder bitmap or to a drawable resource.
 */
package app.ui;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.collection.LongSparseArray;

import com.fenbevik.fenbevik.R;

import app.device.DemoAccountManager;
import app.device.IntercomInfo;
import app.transport.IntArrays;
import app.util.FenbevikUtils;
import app.util.AppUtils;

import de.solnotia.intercomlib.view.CachedBitmap;
import de.solnotia.intercomlib.view.ZoomableImageView;

import java.text.DateFormat;
import java.util.Date;

public final class ArchiveAdapter extends BaseAdapter {

    // Preview bitmaps keyed by the archive entry id
    public final LongSparseArray bitmapCache;
    public final ArchiveFragment fragment;

    public ArchiveAdapter(ArchiveFragment fragment) {
        this.bitmapCache = new LongSparseArray();
        this.fragment = fragment;
    }

    /**
     * Reports one row when the list is empty, so a single row still exists to carry the spinner or
     * status message; getItem returns null for that row. It locks the list the same way getItem
     * does.
     */
    public int getCount() {
        synchronized (this.fragment.items) {
            if (this.fragment.items.isEmpty()) {
                return 1;
            }
            return this.fragment.items.size();
        }
    }

    /**
     * Returns null for any position at or past the end, which includes position 0 when the list is
     * empty.
     */
    public Object getItem(int position) {
        synchronized (this.fragment.items) {
            if (position >= this.fragment.items.size()) {
                return null;
            }
            Object obj = this.fragment.items.get(position);
            return obj;
        }
    }

    /**
     * Rows without an entry report id 0, the same value getView treats as having no date and no
     * cached preview to override.
     */
    public long getItemId(int position) {
        CachedBitmap info = (CachedBitmap) getItem(position);
        return info == null ? 0 : info.id;
    }

    public View getView(int position, View convertView, ViewGroup parent) {
        // Without an attached activity there is no layout inflater, so an empty view is returned
        // instead of a row.
        if (this.fragment.getActivity() == null) {
            return new View(this.fragment.context);
        }
        View adapterLayout;
        ZoomableImageView iv;
        View mSpinner;
        TextView mErrorMessage;
        TextView actionBarTitle;
        LinearLayout ll_date;
        TextView date;
        TextView time;
        // Recycled rows are reused as they are, so each visibility below must be set on every call
        // or the row keeps what the previous position left.
        if (convertView == null) {
            adapterLayout = this.fragment.getActivity().getLayoutInflater().inflate(R.layout.archive_item, null);
        } else {
            adapterLayout = convertView;
        }
        iv = (ZoomableImageView) adapterLayout.findViewById(R.id.image);
        iv.setScaleType(ImageView.ScaleType.MATRIX);
        // The active device decides the date row, the no-video fallback image and the case-8
        // message; a null device is handled like one with video support.
        IntercomInfo intercomInfo = this.fragment.registry.getActiveDevice(true);
        mSpinner = adapterLayout.findViewById(R.id.archive_progress_bar);
        mErrorMessage = (TextView) adapterLayout.findViewById(R.id.archive_error_message);
        // The title view is looked up on the fragment, not on the row, and may be absent, hence
        // the null check before each setText on it.
        actionBarTitle = (TextView) this.fragment.findViewById(androidx.media.R.id.text);
        ll_date = (LinearLayout) adapterLayout.findViewById(R.id.archive_item_date_ll);
        date = (TextView) adapterLayout.findViewById(R.id.archive_item_date_tv);
        time = (TextView) adapterLayout.findViewById(R.id.archive_item_time_tv);
        CachedBitmap info = (CachedBitmap) getItem(position);
        // The entry id is read as epoch milliseconds and formatted with style 3, DateFormat.SHORT;
        // an id of 0 hides the date row instead of showing the epoch.
        if (intercomInfo != null && !intercomInfo.videoSupport && info != null && info.id != 0) {
            ll_date.setVisibility(View.VISIBLE);
            Date d = new Date(info.id);
            date.setText(DateFormat.getDateInstance(3).format(d));
            time.setText(DateFormat.getTimeInstance(3).format(d));
        } else {
            ll_date.setVisibility(View.GONE);
        }
        // Status views depend on the fragment's current loading state
        switch (IntArrays.minusOne(this.fragment.viewState)) {
            // Loading: the spinner is shown only when at least one device is registered and the
            // demo is not running; otherwise its visibility is left unchanged.
            case 0:
                if (this.fragment.registry.getDeviceCount() > 0 && !DemoAccountManager.getInstance().launched) {
                    mSpinner.setVisibility(View.VISIBLE);
                }
                mErrorMessage.setVisibility(View.GONE);
                if (actionBarTitle != null) {
                    actionBarTitle.setText(R.string.loading);
                }
                break;
            // Loaded: in demo mode one row carries the history limit text, row 0 for the primary
            // brand and row 1 otherwise, with 50 or 20 formatted into the string.
            case 1:
                mSpinner.setVisibility(View.GONE);
                if (DemoAccountManager.getInstance().launched) {
                    if (AppUtils.isPrimaryBrand() && position == 0 || !AppUtils.isPrimaryBrand() && position == 1) {
                        mErrorMessage.setVisibility(View.VISIBLE);
                        mErrorMessage.setText(String.format(this.fragment.getResources().getString(R.string.demo_history_text), new Object[]{AppUtils.isPrimaryBrand() ? "50" : "20"}));
                        break;
                    }
                    mErrorMessage.setVisibility(View.GONE);
                    break;
                }
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.GONE);
                break;
            // Clearing the items here changes what getCount and getItem return on the next layout
            // pass, leaving the single status row; it runs again for every row drawn in this
            // state.
            case 2:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(this.fragment.getString(R.string.common_app_licence_not_valid));
                this.fragment.animatePreview(true);
                this.fragment.items.clear();
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText(R.string.err_getdata);
                break;
            // For the primary brand only the last row shows the error, so rows above it keep their
            // images; other brands show it on every row.
            case 3:
                mSpinner.setVisibility(View.GONE);
                if (AppUtils.isPrimaryBrand()) {
                    if (position == this.fragment.items.size() - 1) {
                        mErrorMessage.setVisibility(View.VISIBLE);
                        mErrorMessage.setText(R.string.err_getdata);
                        if (actionBarTitle == null) {
                            break;
                        }
                        actionBarTitle.setText(R.string.err_getdata);
                        break;
                    }
                    mErrorMessage.setVisibility(View.GONE);
                    break;
                }
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.err_getdata);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText(R.string.err_getdata);
                break;
            case 4:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.archive_no_images);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText("");
                break;
            case 5:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.no_doorstation);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText(R.string.err_getdata);
                break;
            case 6:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                mErrorMessage.setText(R.string.err_nodata_addon);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText(R.string.err_getdata);
                break;
            // Cases 7 to 9 cancel the fragment's load task, if one exists, with true passed to
            // cancel, then clear the items as case 2 does.
            case 7:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                if (this.fragment.loadTask != null) {
                    this.fragment.loadTask.cancel(true);
                }
                this.fragment.animatePreview(true);
                this.fragment.items.clear();
                mErrorMessage.setText(R.string.archive_no_permission);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText("");
                break;
            case 8:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                if (this.fragment.loadTask != null) {
                    this.fragment.loadTask.cancel(true);
                }
                this.fragment.animatePreview(true);
                this.fragment.items.clear();
                // A null device gets the cloud permission message; only a known device without
                // video support gets the no-support text.
                if (intercomInfo == null || intercomInfo.videoSupport) {
                    mErrorMessage.setText(R.string.archive_no_permission_cloud);
                } else {
                    mErrorMessage.setText(R.string.archive_no_support);
                }
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText("");
                break;
            case 9:
                mSpinner.setVisibility(View.GONE);
                mErrorMessage.setVisibility(View.VISIBLE);
                if (this.fragment.loadTask != null) {
                    this.fragment.loadTask.cancel(true);
                }
                this.fragment.animatePreview(true);
                this.fragment.items.clear();
                mErrorMessage.setText(R.string.archive_no_support);
                if (actionBarTitle == null) {
                    break;
                }
                actionBarTitle.setText("");
                break;
            default:
                break;
        }
        Bitmap bitmap;
        // No entry (empty list or past the end): the primary brand shows no image, other brands
        // decode the thumbnail drawable again on each call.
        if (info == null) {
            if (AppUtils.isPrimaryBrand()) {
                iv.setImageDrawable(null);
                return adapterLayout;
            }
            bitmap = BitmapFactory.decodeResource(this.fragment.getResources(), R.drawable.intercom_list_thumbnail_view);
        } else {
            long id = info.id;
            // indexOfKey is negative only when the id was never stored, so a null stored after a
            // failed decode counts as cached and is not decoded again.
            if (this.bitmapCache.indexOfKey(id) < 0) {
                Bitmap bitmapPreview;
                try {
                    bitmapPreview = info.getBitmap(false);
                } catch (OutOfMemoryError e) {
                    e.printStackTrace();
                    bitmapPreview = null;
                }
                // Cropping and scaling need a known active device, and for other brands a device
                // secret without the special MAC prefix; otherwise the raw preview is cached.
                if (bitmapPreview != null && this.fragment.registry != null && this.fragment.registry.getActiveDevice(true) != null && (AppUtils.isPrimaryBrand() || !FenbevikUtils.isSpecialMacPrefix(this.fragment.registry.getActiveDevice(true).getDeviceSecret()))) {
                    Bitmap bp = AppUtils.cropBitmap(bitmapPreview, this.fragment.registry.getActiveDevice(true), true);
                    bitmapPreview = AppUtils.scaleTo43(bp);
                    // The intermediate crop is recycled unless scaling returned the same object,
                    // which is the one kept in the cache.
                    if (!(bp == null || bp == bitmapPreview)) {
                        bp.recycle();
                    }
                }
                this.bitmapCache.put(id, bitmapPreview);
            }
            bitmap = (Bitmap) this.bitmapCache.get(id);
            // For devices without video support, each entry with a nonzero id shows the fallback
            // image instead of its cached preview; the cache entry itself stays.
            if (id != 0 && intercomInfo != null && !intercomInfo.videoSupport) {
                bitmap = null;
            }
            if (bitmap != null) {
                // A cached bitmap that has already been recycled cannot be drawn, so a blank view
                // replaces the row.
                if (bitmap.isRecycled()) {
                    return new View(this.fragment.context);
                }
                this.fragment.viewBitmaps.add(bitmap);
                // For the primary brand, a non-fisheye device sets the bitmap and returns here.
                if (AppUtils.isPrimaryBrand() && this.fragment.registry != null && this.fragment.registry.getActiveDevice(true) != null && !this.fragment.registry.getActiveDevice(true).fishEye) {
                    iv.setImageBitmap(bitmap);
                    return adapterLayout;
                }
            } else {
                // Missing preview: other brands show the broken-image text over the thumbnail
                // drawable; the primary brand goes on to the fragment's fallback bitmaps.
                mSpinner.setVisibility(View.GONE);
                if (!AppUtils.isPrimaryBrand()) {
                    mErrorMessage.setVisibility(View.VISIBLE);
                    mErrorMessage.setText(R.string.archive_image_broken);
                    if (!AppUtils.isPrimaryBrand()) {
                        iv.setImageResource(R.drawable.intercom_list_thumbnail_view);
                        return adapterLayout;
                    }
                    iv.setImageDrawable(null);
                    return adapterLayout;
                }
                if (intercomInfo != null && !intercomInfo.videoSupport) {
                    // The default bitmap is center-cropped, while the placeholder keeps the MATRIX
                    // scale type set above.
                    iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    bitmap = this.fragment.defaultBitmap;
                } else {
                    bitmap = this.fragment.placeholderBitmap;
                }
            }
        }
        // Reached by fisheye devices, by non-primary brands with a preview, by the fallback
        // bitmaps and by the decoded thumbnail resource.
        iv.setImageBitmap(bitmap);
        return adapterLayout;
    }
}
