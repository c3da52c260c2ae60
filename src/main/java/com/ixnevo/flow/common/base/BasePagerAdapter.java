/*
 * Page adapter that takes its page count and titles from a list of strings and builds each page
 * through createFragment. It keeps its own position-to-fragment map, filling it in getItem and
 * clearing entries in destroyItem. saveState writes that map into a Bundle together with the
 * parent's state, and restoreState reads it back. Because getItemPosition returns POSITION_NONE,
 * every page is rebuilt after notifyDataSetChanged.
 */
package com.ixnevo.flow.common.base;

import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.util.List;

public abstract class BasePagerAdapter extends FragmentStatePagerAdapter {
    private FragmentManager fragmentManager;
    /**
     * Keyed by page position. It holds the fragments that getItem has created and destroyItem has
     * not yet removed.
     */
    private SparseArray<Fragment> fragments = new SparseArray<>();
    /**
     * Only the reference is kept, so changes to the caller's list change getCount and the titles.
     * They take effect after notifyDataSetChanged.
     */
    private List<String> titles;

    public BasePagerAdapter(FragmentManager fm, List<String> titles) {
        super(fm);
        fragmentManager = fm;
        this.titles = titles;
    }

    @Override
    public int getCount() {
        return titles.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }

    @Override
    public int getItemPosition(Object object) {
        // Because every page reports POSITION_NONE, notifyDataSetChanged discards all pages and
        // builds them again.
        return POSITION_NONE;
    }

    /**
     * Layout: "superState" holds the parent's state and "pages" holds the count. For each index i,
     * "pageIndex:i" holds a position and "page:<position>" holds the fragment reference. For
     * example, live pages at positions 2 and 3 give pageIndex:0=2, pageIndex:1=3, page:2 and
     * page:3.
     */
    @Override
    public Parcelable saveState() {
        Parcelable state = super.saveState();
        Bundle bundle = new Bundle();
        bundle.putParcelable("superState", state);
        bundle.putInt("pages",fragments.size());
        if (0 < fragments.size()) {
            for(int i=0;i<fragments.size();i++){
                int pageKey = fragments.keyAt(i);
                bundle.putInt(getIndexKey(i),pageKey);
                Fragment f =  fragments.get(pageKey);
                fragmentManager.putFragment(bundle, getPageKey(pageKey), f);
            }
        }
        return bundle;
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader) {
        // Assumes the Parcelable is the Bundle produced by saveState.
        Bundle bundle  = (Bundle) state;
        if(bundle == null)
            return ;
        int pages=bundle.getInt("pages");
        if (0 < pages)  {
            for (int i=0;i<pages;i++) {
                int pageKey =bundle.getInt(getIndexKey(i));

                Fragment f = fragmentManager.getFragment(bundle, getPageKey(pageKey));
                fragments.put(pageKey,f);
            }
        }
        // The parent's own state is unwrapped from the bundle and restored after this adapter's
        // map has been rebuilt.
        super.restoreState(bundle.getParcelable("superState"), loader);
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = createFragment(position);
        fragments.put(position, fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Only positions recorded by getItem or restoreState are removed. Other positions are
        // passed straight to the parent.
        if (0 <= fragments.indexOfKey(position)) {
            fragments.remove(position);
        }
        super.destroyItem(container, position, object);
    }

    protected abstract Fragment createFragment(int position);

    protected String getIndexKey(int i){
        return "pageIndex:"+i;
    }
    protected String getPageKey(int i){
        return "page:"+i;
    }
}
