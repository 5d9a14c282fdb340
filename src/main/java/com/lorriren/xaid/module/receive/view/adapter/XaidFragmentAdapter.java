/*
 * Feeds a ViewPager with fragments and tab titles kept as two parallel collections indexed by the
 * same position. The page count comes from titles alone, so fragments needs at least as many
 * entries as titles or getItem will fail. setData replaces both collections together and calls
 * notifyDataSetChanged.
 */
package com.lorriren.xaid.module.receive.view.adapter;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;

import java.util.List;

public class XaidFragmentAdapter extends FragmentPagerAdapter {

    public List<Fragment> fragments;
    public String[] titles;

    public XaidFragmentAdapter(FragmentManager fm,List<Fragment> fragments,String[] titles) {
        super(fm);
        this.fragments = fragments;
        this.titles = titles;
    }

    /**
     * 返回页面总数（按标题数量）
     */
    @Override
    public int getCount() {
        return titles == null ? 0:titles.length;
    }

    /**
     * 按照索引分别对应返回的Fragment
     */
    @Override
    public Fragment getItem(int i) {
        return fragments.get(i);
    }


    /**
     * 返回标题
     */
    @Override
    public CharSequence getPageTitle(int position) {
        return titles[position];
    }

    public void setData(List<Fragment> fragments,String[] titles){
        this.fragments = fragments;
        this.titles = titles;
        notifyDataSetChanged();
    }

}
