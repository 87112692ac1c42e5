package android.support.v4.app;

import android.view.ViewGroup;

/**
 * Stand-in for the support library's FragmentPagerAdapter: one fragment a page, shown in the
 * ViewPager's frame through the platform's fragment manager.
 */
public abstract class FragmentPagerAdapter {

    final FragmentManager fragmentManager;

    public FragmentPagerAdapter(FragmentManager fm) {
        fragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    public abstract int getCount();

    /** Shows the page's fragment in the container, in place of the one shown before. */
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = getItem(position);
        fragmentManager.manager.beginTransaction().replace(container.getId(), fragment).commit();
        return fragment;
    }
}
