package android.support.v4.view;

import android.content.Context;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Stand-in for the support library's ViewPager: a frame that shows the adapter's page at the
 * current position, without swiping; setCurrentItem turns the page.
 */
public class ViewPager extends FrameLayout {

    private FragmentPagerAdapter adapter;
    private int current;

    public ViewPager(Context context) {
        super(context);
    }

    public ViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(FragmentPagerAdapter pagerAdapter) {
        adapter = pagerAdapter;
        setCurrentItem(0);
    }

    public FragmentPagerAdapter getAdapter() {
        return adapter;
    }

    public int getCurrentItem() {
        return current;
    }

    public void setCurrentItem(int item) {
        if (adapter == null || item < 0 || item >= adapter.getCount()) {
            return;
        }
        current = item;
        if (getId() != NO_ID) {
            adapter.instantiateItem(this, item);
        }
    }
}
