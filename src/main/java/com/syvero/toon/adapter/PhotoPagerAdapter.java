/*
 * Pages through a fixed list of prebuilt views: each page is the view at that index, added to the
 * pager when it is needed and removed when the pager discards it.
 */
package com.syvero.toon.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

/**
 * 详情顶部的图片翻页：每页是给定列表里的一个视图
 */
public class PhotoPagerAdapter extends PagerAdapter {

    private List<View> views;

    public PhotoPagerAdapter(List<View> views) {
        this.views = views;
    }

    @Override
    public int getCount() {
        return views.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // The key returned by instantiateItem is the view itself, so identity comparison is
        // enough.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view = views.get(position);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
