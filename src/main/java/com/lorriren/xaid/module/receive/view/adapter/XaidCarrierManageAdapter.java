/*
 * Feeds the pages of a ViewPager. getCount is fixed at 1, so the only page is index 0, titled
 * "软载体", and it is backed by a new XaidSoftCarrierFragment.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import com.lorriren.xaid.module.receive.view.fragment.XaidSoftCarrierFragment;

public class XaidCarrierManageAdapter extends FragmentPagerAdapter {
    public String[] titles = new String[]{"软载体","硬载体"};

    public XaidCarrierManageAdapter(FragmentManager fm) {
        super(fm);
    }

    @Override
    public Fragment getItem(int i) {
        // A new instance is returned on each call; FragmentPagerAdapter only calls this when its
        // FragmentManager does not already hold a fragment for that position.
        return new XaidSoftCarrierFragment();
    }

    @Override
    public int getCount() {
        return 1;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }
}
