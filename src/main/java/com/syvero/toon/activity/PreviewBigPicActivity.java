/*
 * Shows full-size pictures from the "bigpics" extra in a swipeable pager, starting at the
 * "position" extra. initData binds the HackyViewPager to a PicPagerAdapter, initWidgets loads the
 * list and jumps to the start page, and PageChangeListener keeps the title's 1-based counter in
 * step as the user swipes.
 */
package com.syvero.toon.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.syvero.toon.R;
import com.syvero.toon.TitleActivity;
import com.syvero.toon.adapter.PicPagerAdapter;
import com.syvero.toon.view.HackyViewPager;

import java.util.ArrayList;

public class PreviewBigPicActivity extends TitleActivity {

	private HackyViewPager viewPager;

	PicPagerAdapter picAdapter;
	/**
	 * Base title; the page counter is appended in brackets.
	 */
	String titleText = "查看原图";
	Handler handler=new PreviewHandler(this);

	@Override
	protected void initData() {	
		View view=View.inflate(getApplicationContext(), R.layout.activity_previewbigpic, null);
		addView(view);
		viewPager=(HackyViewPager) findViewById(R.id.HviewPager_bigpics);
		picAdapter = new PicPagerAdapter(this);	
		viewPager.setAdapter(picAdapter);
	
	}

	@Override
	protected void initEvents() {

	}

	@Override
	protected void initWidgets() {
		titleView.setText(titleText);
		Intent args = getIntent();
		if (args != null) {
			Bundle bundle = args.getExtras();
			if (bundle != null) {
				ArrayList lstPics = (ArrayList) bundle
						.getSerializable("bigpics");
				int position = bundle.getInt("position");
				// An out-of-range position leaves the adapter empty and the title without a
				// counter.
				if (position >= 0 && position < lstPics.size()) {
					picAdapter.setData(lstPics);
					
					viewPager.setCurrentItem(position);
					// Converts to 1-based numbering. For example, position 1 of 5 pictures gives
					// "(2/5)".
					position ++;
					String temp = position + "/" + lstPics.size();
					titleView.setText(titleText + "(" + temp + ")");
				}
			}
		}
	}

	@Override
	protected void loadData() {
		leftLayout.setOnClickListener(new PreviewClickListener(this));
		viewPager.setOnPageChangeListener(new PageChangeListener(this));
	}

	/** 这个界面的延时任务用的 Handler */
	static class PreviewHandler extends Handler {
		private final PreviewBigPicActivity activity;

		PreviewHandler(PreviewBigPicActivity activity) {
			super(Looper.getMainLooper());
			this.activity = activity;
		}
	}

	/** 标题栏左边：返回 */
	static class PreviewClickListener implements View.OnClickListener {
		private final PreviewBigPicActivity activity;

		PreviewClickListener(PreviewBigPicActivity activity) {
			this.activity = activity;
		}

		public void onClick(View v) {
			activity.finish();
		}
	}

	/** 翻页：标题的计数跟着变，如 "查看原图(2/5)" */
	static class PageChangeListener implements ViewPager.OnPageChangeListener {
		private final PreviewBigPicActivity activity;

		PageChangeListener(PreviewBigPicActivity activity) {
			this.activity = activity;
		}

		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		public void onPageSelected(int position) {
			// The total comes from the adapter, so it matches the list passed to setData.
			activity.titleView.setText(activity.titleText + "(" + (position + 1) + "/" + activity.picAdapter.getCount() + ")");
		}

		public void onPageScrollStateChanged(int state) {
		}
	}

}
