// Stand-in for the list adapter library's com.mikepenz.fastadapter.utils.RecyclerViewCacheUtil (not in the library
// version on the class path), written from the app's caller only. withCacheSize(n) sets how many views to keep
// ready per item view type (default 2). apply(recyclerView, items) creates, for each distinct getType() among the
// items, view holders through the RecyclerView's adapter until the RecyclerView's recycled view pool holds n of
// that type, so the first items shown reuse them instead of inflating. It does nothing if there is no adapter yet.
package com.mikepenz.fastadapter.utils;

import androidx.recyclerview.widget.RecyclerView;

import com.mikepenz.fastadapter.IItem;

import java.util.HashSet;
import java.util.Set;

public class RecyclerViewCacheUtil<Item extends IItem>
{
    /** RecyclerView.RecycledViewPool keeps this many views per type unless told otherwise. */
    private static final int POOL_DEFAULT_MAX = 5;

    private int mCacheSize = 2;

    public RecyclerViewCacheUtil()
    {
    }

    public RecyclerViewCacheUtil<Item> withCacheSize(int cacheSize)
    {
        mCacheSize = cacheSize;
        return this;
    }

    public void apply(RecyclerView recyclerView, Iterable<Item> items)
    {
        RecyclerView.Adapter adapter = recyclerView.getAdapter();
        if (adapter == null || items == null)
        {
            return;
        }
        RecyclerView.RecycledViewPool pool = recyclerView.getRecycledViewPool();
        Set<Integer> types = new HashSet<>();
        for (Item item : items)
        {
            int type = item.getType();
            if (!types.add(type))
            {
                continue;
            }
            if (mCacheSize > POOL_DEFAULT_MAX)
            {
                pool.setMaxRecycledViews(type, mCacheSize);
            }
            for (int i = pool.getRecycledViewCount(type); i < mCacheSize; i++)
            {
                pool.putRecycledView(adapter.createViewHolder(recyclerView, type));
            }
        }
    }
}
