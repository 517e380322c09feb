/*
 * Pages through a fixed list of prebuilt views in a ViewPager, and a null list gives no pages.
 * Each page view is its own key object: instantiateItem adds it to the container and returns it,
 * destroyItem removes it, and isViewFromObject compares by identity. The constructor also
 * registers the given page-change listener on the pager.
 */
package com.syvero.toon.adapter;

import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 聊天的表情面板：每页一个表情格子（GridView）。翻页的监听器登记在面板上，由它点亮对应的页码点。
 */
public class FacePagerAdapter extends PagerAdapter {

    private ArrayList<View> pages;

    public FacePagerAdapter(ViewPager pager, ArrayList<View> pages, ViewPager.OnPageChangeListener listener) {
        this.pages = pages == null ? new ArrayList<View>() : pages;
        if (listener != null) {
            pager.addOnPageChangeListener(listener);
        }
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View page = pages.get(position);
        container.addView(page);
        return page;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
