package com.lorrarex.doraemon.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * Pager adapter that keeps every page's fragment attached and switches pages with show and hide
 * instead of removing them. All changes made in one pager update go into a single transaction.
 */
public class FragmentPagerAdapter extends PagerAdapter {

    private List<? extends Fragment> fragments;
    private FragmentManager fragmentManager;
    private FragmentTransaction currentTransaction;

    public FragmentPagerAdapter(FragmentManager fragmentManager, List<? extends Fragment> fragments) {
        this.fragmentManager = fragmentManager;
        this.fragments = fragments;
    }

    /**
     * @return The number of pages to be displayed.
     */
    @Override
    public int getCount() {
        return fragments.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    /**
     * Shows the fragment for the given position, adding it if it is not attached under its tag yet.
     */
    public Fragment showFragment(ViewGroup container, int position) {
        String tag = makeTag(container.getId(), position);
        Fragment fragment;
        fragment = fragments.get(position);
        // Started lazily and shared with destroyItem. finishUpdate commits it and clears it.
        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }
        // A fragment left under this tag that is no longer in the list is removed. An already
        // added fragment is shown again; otherwise it is added under the tag.
        Fragment existing = fragmentManager.findFragmentByTag(tag);
        if (existing != null && existing != fragment && !fragments.contains(existing)) {
            currentTransaction.remove(existing);
        }
        if (fragment.isAdded()) {
            currentTransaction.show(fragment);
        } else {
            currentTransaction.add(container.getId(), fragment, tag);
        }
        return fragment;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        return showFragment(container, position);
    }

    /**
     * Called to remove the page; the fragment is only hidden.
     */
    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;

        if (currentTransaction == null) {
            currentTransaction = fragmentManager.beginTransaction();
        }

        // Hidden, not removed, so the fragment keeps its view and state and showFragment can show
        // it again.
        currentTransaction.hide(fragment);
    }

    /**
     * Called when the a change in the shown pages has been completed.
     */
    @Override
    public void finishUpdate(ViewGroup container) {
        if (currentTransaction != null) {
            // commitAllowingStateLoss does not throw when an update comes after the state was
            // saved. The pending work then runs at once, so page views exist when the pager checks
            // isViewFromObject.
            currentTransaction.commitAllowingStateLoss();
            currentTransaction = null;
            fragmentManager.executePendingTransactions();
        }
    }

    /**
     * @return Return the tag of the fragment at the specified position in the ViewPager.
     */
    private static String makeTag(int viewId, long id) {
        // For example, container id 5 and position 2 give "android:switcher:5:2".
        return "android:switcher:" + viewId + ":" + id;
    }

    /**
     * POSITION_NONE makes every notifyDataSetChanged instantiate all pages again.
     */
    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }
}
