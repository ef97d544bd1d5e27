/*
 * Binds DeviceItem rows for a RecyclerView whose rows can be swiped. Items in selected are drawn
 * in a removal state, showing the background layer with a click handler instead of the foreground
 * content. commitPendingRemovals later removes every selected item through removeItem, which
 * passes the deletion to removalCallback and, unless silentRemove is set, announces it to the
 * RecyclerView. Each holder's foreground gets a TouchHandler, and attachSwipeHelper plugs in a
 * SwipeToDeleteCallback, so gestures reach the adapter from those classes. Rows are inflated from
 * the static layoutRes shared with SwipeViewHolder.
 */
package app.adapter;

import app.ui.ActionClickListener3;
import app.ui.TouchHandler;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.fenbevik.fenbevik.R;

import de.solnotia.intercomlib.app.IntercomApp;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public final class SwipeDeleteAdapter extends RecyclerView.Adapter {
    public static boolean editable = true;
    /**
     * Static, so SwipeViewHolder can read it while inflating; the latest constructor call decides
     * the layout for all holders created afterwards, in any adapter.
     */
    public static int layoutRes;
    public Runnable pendingRunnable;
    public final Handler handler;
    public final HashMap itemStates;
    public boolean hasPending;
    public List items;
    /**
     * Items currently in the removal state; onBindViewHolder draws these with the background layer
     * only.
     */
    public final ArrayList selected;
    public boolean pendingRemoval;
    public ItemActions removalCallback;
    /**
     * When true, removeItem deletes through removalCallback without calling notifyItemRemoved.
     */
    public boolean silentRemove;
    public boolean swipeEnabled;
    public List pendingItems;
    public float touchDownX;
    public float touchDownY;
    public float deltaX;
    public float deltaY;

    /**
     * Uses the layout that has a subtitle row.
     */
    public SwipeDeleteAdapter(List items, boolean silentRemove) {
        this(items, R.layout.swipe_to_delete_element_with_subtitle);
        this.silentRemove = silentRemove;
    }

    public SwipeDeleteAdapter(List items, int layoutRes) {
        touchDownX = 0.0F;
        touchDownY = 0.0F;
        deltaX = 0.0F;
        deltaY = 0.0F;
        swipeEnabled = true;
        handler = new Handler();
        itemStates = new HashMap();
        selected = new ArrayList();
        this.items = items;
        this.layoutRes = layoutRes;
    }

    /**
     * AnimationBackgroundDecoration is always added; a vertical divider is added only when b is
     * false.
     */
    public static void addItemDecorations(RecyclerView recyclerView, Context context, boolean b) {
        recyclerView.addItemDecoration(new AnimationBackgroundDecoration());
        if (!b) {
            recyclerView.addItemDecoration(new DividerItemDecoration(context, DividerItemDecoration.VERTICAL));
        }
    }

    public static void attachSwipeHelper(SwipeDeleteAdapter adapter, RecyclerView recyclerView) {
        new ItemTouchHelper(new SwipeToDeleteCallback(adapter, recyclerView)).attachToRecyclerView(recyclerView);
    }

    public final DeviceItem getItem(int i) {
        return (DeviceItem) items.get(i);
    }

    /**
     * True when at least one item is waiting in selected.
     */
    public final boolean hasPendingItems() {
        return selected != null && selected.size() > 0;
    }

    /**
     * Takes a position; a negative one, as indexOf gives for an item not in items, is ignored. The
     * item leaves selected first, then deleteItem receives the same position. notifyItemRemoved
     * comes after deleteItem, so the data change is made before the RecyclerView hears of it. The
     * method is synchronized, so calls on one adapter run one at a time.
     */
    public final synchronized void removeItem(int i) {
        if (i > -1) {
            DeviceItem deviceItem = (DeviceItem) items.get(i);
            if (selected.contains(deviceItem)) {
                selected.remove(deviceItem);
            }
            if (items.contains(deviceItem)) {
                this.removalCallback.deleteItem(i);
                if (!silentRemove) {
                    notifyItemRemoved(i);
                }
            }
        }
    }

    /**
     * Iterates over a copy, because removeItem removes from selected. Each position is found again
     * with indexOf right before removal, since earlier removals shift later rows. For example,
     * with items [A, B, C] and B and C selected, once B at 1 is deleted from items, C is found at
     * 1, not 2.
     */
    public final void commitPendingRemovals() {
        // Any still-queued run of pendingRunnable is dropped from handler before the selected
        // items are removed.
        this.handler.removeCallbacks(this.pendingRunnable);
        ArrayList arrayList = new ArrayList(selected);
        List list = items;
        if (list != null && arrayList.size() > 0) {
            Iterator it = arrayList.iterator();
            while (it.hasNext()) {
                DeviceItem deviceItem = (DeviceItem) it.next();
                removeItem(list.indexOf(deviceItem));
            }
        }
    }

    /**
     * A null list gives zero rows.
     */
    public final int getItemCount() {
        if (items == null) {
            return 0;
        }
        return items.size();
    }

    public final void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int i) {
        SwipeViewHolder swipeViewHolder = (SwipeViewHolder) viewHolder;
        DeviceItem deviceItem = (DeviceItem) items.get(i);
        // color is the normal text color; color2 is the muted one used for active items.
        int color = ContextCompat.getColor(IntercomApp.appContext, R.color.text_color);
        int color2 = ContextCompat.getColor(IntercomApp.appContext, R.color.grey);
        // A selected item shows only the background layer on a fixed background color, and that
        // layer's click gets an ActionClickListener3 bound to this item.
        if (selected.contains(deviceItem)) {
            swipeViewHolder.itemView.setBackgroundColor(-65536);
            swipeViewHolder.foreground.setVisibility(View.GONE);
            swipeViewHolder.background.setVisibility(View.VISIBLE);
            swipeViewHolder.background.setOnClickListener(new ActionClickListener3(this, deviceItem, 9));
        } else {
            // Resets the row color, because a recycled holder may still carry a selected row's
            // color.
            swipeViewHolder.itemView.setBackgroundColor(-1);
            swipeViewHolder.foreground.setVisibility(View.VISIBLE);
            String header = deviceItem.getHeader();
            swipeViewHolder.title.setText(header);
            ImageView imageView = swipeViewHolder.link;
            if (imageView != null) {
                imageView.setColorFilter(IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
                Drawable icon = deviceItem.getIcon();
                if (icon != null) {
                    imageView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(icon);
                } else {
                    imageView.setVisibility(View.GONE);
                    imageView.setImageDrawable(null);
                }
            }
            // isActive dims the row: muted text color and half alpha on the badge, link icon and
            // link image.
            boolean isActive = deviceItem.isActive();
            int type = deviceItem.getType();
            if (isActive) {
                swipeViewHolder.title.setTextColor(color2);
            } else {
                swipeViewHolder.title.setTextColor(color);
            }
            String subtitle = deviceItem.getSubtitle();
            TextView subtitleView = swipeViewHolder.subtitle;
            if (subtitleView != null) {
                if (subtitle == null) {
                    subtitleView.setVisibility(View.GONE);
                } else {
                    subtitleView.setText(subtitle);
                    subtitleView.setVisibility(View.VISIBLE);
                    if (isActive) {
                        swipeViewHolder.subtitle.setTextColor(color2);
                    } else {
                        swipeViewHolder.subtitle.setTextColor(color);
                    }
                }
            }
            ImageView image = swipeViewHolder.image;
            if (image != null) {
                if (deviceItem.isSelected()) {
                    image.setColorFilter(IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
                }
                Drawable badge = deviceItem.getBadge();
                if (badge != null) {
                    image.setVisibility(View.VISIBLE);
                    image.setImageDrawable(badge);
                    if (isActive) {
                        image.setAlpha(0.5f);
                    } else {
                        image.setAlpha(1.0f);
                    }
                } else {
                    image.setVisibility(View.GONE);
                }
            }
            ImageView linkIcon = swipeViewHolder.linkIcon;
            if (linkIcon != null) {
                // Disabled items keep the link icon's space with INVISIBLE rather than collapsing
                // it.
                if (deviceItem.isEnabled()) {
                    linkIcon.setVisibility(View.VISIBLE);
                    if (isActive) {
                        linkIcon.setAlpha(0.5f);
                        if (imageView != null) {
                            imageView.setAlpha(0.5f);
                        }
                    } else {
                        linkIcon.setAlpha(1.0f);
                        if (imageView != null) {
                            imageView.setAlpha(1.0f);
                        }
                    }
                } else {
                    linkIcon.setVisibility(View.INVISIBLE);
                }
            }
            TextView linkText = swipeViewHolder.linkText;
            if (linkText != null) {
                if (deviceItem.getLink() != null) {
                    linkText.setText(deviceItem.getLink());
                    linkText.setVisibility(View.VISIBLE);
                    if (isActive) {
                        linkText.setTextColor(color2);
                    }
                } else {
                    linkText.setVisibility(View.GONE);
                }
            }
            // a non-zero item color overrides the default text color of inactive items
            if (!isActive) {
                // Example: with type 0, the title, link text and subtitle all get text_color; with
                // any other value, all three are set to that value as a color.
                if (type == 0) {
                    type = color;
                }
                swipeViewHolder.title.setTextColor(type);
                if (linkText != null) {
                    if (type == 0) {
                        type = color;
                    }
                    linkText.setTextColor(type);
                }
                if (subtitleView != null) {
                    if (type == 0) {
                        type = color;
                    }
                    subtitleView.setTextColor(type);
                }
            }
            // Clearing the background listener keeps a recycled holder from holding the removal
            // action of the item it showed before.
            swipeViewHolder.background.setVisibility(View.GONE);
            swipeViewHolder.background.setOnClickListener(null);
            List items = deviceItem.getItems();
            LinearLayout iconRow = swipeViewHolder.iconRow;
            // Adds one icon per resource id from getItems, each a square with the icon row's
            // layout height. The row is emptied first, so rebinding does not stack icons.
            if (items != null && items.size() != 0) {
                iconRow.setVisibility(View.VISIBLE);
                iconRow.removeAllViews();
                Iterator<Integer> iter = items.iterator();
                while (iter.hasNext()) {
                    int iconResId = iter.next();
                    ImageView iconView = new ImageView(IntercomApp.appContext);
                    iconView.setColorFilter(IntercomApp.appContext.getResources().getColor(R.color.black_icon_tint_color));
                    iconView.setScaleType(ImageView.ScaleType.FIT_CENTER);
                    iconView.setLayoutParams(new ViewGroup.LayoutParams(iconRow.getLayoutParams().height, iconRow.getLayoutParams().height));
                    iconView.setImageResource(iconResId);
                    iconRow.addView(iconView);
                }
            } else {
                if (iconRow != null) {
                    iconRow.setVisibility(View.GONE);
                }
            }
        }
    }

    public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // swipeEnabled decides in SwipeViewHolder whether both layers get the plain background
        // color.
        SwipeViewHolder vh = new SwipeViewHolder(parent, swipeEnabled);
        vh.foreground.setOnTouchListener(new TouchHandler(this, vh, 1));
        return vh;
    }
}
