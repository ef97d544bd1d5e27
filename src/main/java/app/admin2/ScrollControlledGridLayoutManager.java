/*
 * GridLayoutManager whose vertical scrolling is switched by a public flag. The flag starts false,
 * so vertical scrolling stays off until something sets it.
 */
package app.admin2;

import android.content.Context;

import androidx.recyclerview.widget.GridLayoutManager;

public final class ScrollControlledGridLayoutManager extends GridLayoutManager
{
    @Override
    public boolean canScrollVertically() { return verticalScrollEnabled; }

    public ScrollControlledGridLayoutManager(Context context, int spanCount)
    {
        super(context, spanCount);
    }

    public boolean verticalScrollEnabled;
}
