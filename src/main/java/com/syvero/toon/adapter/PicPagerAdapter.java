/*
 * Shows a list of picture addresses as pages of zoomable PhotoViews. setData replaces the
 * addresses; each page builds a new PhotoView, adds it to the pager filling the container, and
 * starts loading its picture through the shared image options.
 */
package com.syvero.toon.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.iss.view.photoview.PhotoView;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.syvero.toon.R;

import java.util.ArrayList;

/**
 * 查看原图（PreviewBigPicActivity）的页：每页一张可缩放的图片，地址是 http:// 或 file://。
 */
public class PicPagerAdapter extends PagerAdapter {

    private Activity activity;
    private DisplayImageOptions options;
    private ArrayList<String> pictures = new ArrayList<String>();

    public PicPagerAdapter(Activity activity) {
        this.activity = activity;
        // Pictures are cached in memory and on disk and decoded as RGB_565, two bytes a pixel;
        // person_icon covers loading, empty addresses and failures.
        options = new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true)
                .showImageOnLoading(R.drawable.person_icon).showImageForEmptyUri(R.drawable.person_icon)
                .showImageOnFail(R.drawable.person_icon).bitmapConfig(Bitmap.Config.RGB_565).build();
    }

    public void setData(ArrayList<String> pictures) {
        // A null list becomes empty, so the pager shows no pages.
        this.pictures = pictures == null ? new ArrayList<String>() : pictures;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return pictures.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        PhotoView photoView = new PhotoView(activity);
        photoView.setZoomable(true);
        // The view must be in the container before instantiateItem returns, since the pager
        // matches pages to the returned object through isViewFromObject.
        container.addView(photoView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        ImageLoader.getInstance().displayImage(pictures.get(position), photoView, options);
        return photoView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((View) object);
    }
}
