package com.android.orca.cgifinance.widget.coverflow;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter over a list, one page per item. Subclasses build a page in instantiateItem, add it
 * to the container and return it: the page view is its own key, and destroyItem removes it. The
 * list is kept by reference; a null list counts as empty.
 */
public abstract class AbstractCoverFlowAdapter<T> extends PagerAdapter {

    protected Context context;
    protected List<T> items;

    public AbstractCoverFlowAdapter(Context context, List<T> items) {
        this.context = context;
        this.items = items;
    }

    @Override
    public abstract Object instantiateItem(ViewGroup container, int position);

    @Override
    public int getCount() {
        return items != null ? items.size() : 0;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
