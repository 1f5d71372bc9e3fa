/*
 * Pages fragments for a view pager from a supplied list and lets callers swap the fragment at a
 * position at runtime. setUpdate stores the new fragment in the list and raises a per-page flag.
 * Then, when the pager rebuilds the page, instantiateItem removes the fragment the manager still
 * holds and adds the new one under the same tag. Because getItemPosition always answers
 * POSITION_NONE, notifyDataSetChanged makes the pager rebuild every page, which is what lets a
 * flagged page reach that swap.
 */
package com.tortarel.juhuotong.ui.home.adapter;

import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.fragment.app.FragmentTransaction;

import java.util.List;

public class MainPagerAdapter extends FragmentPagerAdapter {
    /**
     * 记录每页更新。
     */
    boolean[] fragmentsUpdateFlag = {false, false, false, false,};
    private List<Fragment> list;

    FragmentManager fm;

    public MainPagerAdapter(FragmentManager supportFragmentManager, List<Fragment> list) {
        super(supportFragmentManager);
        this.list = list;
        fm = supportFragmentManager;
    }

    @Override
    public Fragment getItem(int position) {
        // The modulo keeps the index inside the list; with four fragments, position 5 maps to
        // index 1.
        return list.get(position % list.size());
    }

    @Override
    public int getCount() {
        return list.size();
    }

    /**
     * The list entry and the flag change only when the position is under four; even when they
     * don't change, isNotify still triggers a refresh.
     */
    public void setUpdate(Fragment f, int position, boolean isNotify) {
        if (position < fragmentsUpdateFlag.length) {
            fragmentsUpdateFlag[position] = true;
            list.set(position, f);
        }
        if (isNotify)
            this.notifyDataSetChanged();
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The superclass returns the fragment the manager already holds for this page when there
        // is one, so without the flag check the old fragment would stay on screen.
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        if (position < fragmentsUpdateFlag.length && fragmentsUpdateFlag[position]) {
            // Reusing the old tag lets the superclass find the new fragment by the same tag on
            // later calls.
            String fragmentTag = fragment.getTag();
            FragmentTransaction ft = fm.beginTransaction();
            ft.remove(fragment);
            fragment = list.get(position % list.size());
            ft.add(container.getId(), fragment, fragmentTag);
            ft.commit();
            // Clearing the flag makes the swap happen once per setUpdate call.
            fragmentsUpdateFlag[position] = false;
        }
        return fragment;
    }

    @Override
    public int getItemPosition(Object object) {
        return POSITION_NONE;
    }


}
