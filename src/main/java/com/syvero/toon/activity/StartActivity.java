/*
 * Full-screen guide that pages through four images in a gallery. A grid of dots below marks the
 * current page. Each page selection stores its position in currentIndex and gives the grid a new
 * DotAdapter, which draws a solid dot at that position and hollow dots elsewhere. The start button
 * either just closes or opens LoginPreActivity, depending on AppConfig.guideShown.
 */
package com.syvero.toon.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.syvero.toon.R;
import com.syvero.toon.util.AppConfig;
import com.syvero.toon.util.UserPrefs;
import com.syvero.toon.view.WelcomeGallery;

public class StartActivity extends Activity implements View.OnClickListener {

    private WelcomeGallery welcomeGallery;
    private GridView infoGridView;
    private Button startButton;
    LinearLayout rootLayout;
    /**
     * Drawable ids, one per page; both adapters size themselves from its length.
     */
    Integer[] guideImages;
    /**
     * Position of the selected page, read by DotAdapter to pick the solid dot.
     */
    int currentIndex = 0;
    /**
     * Width and height, in pixels, of each dot view.
     */
    private int dotWidth = 25;
    private int dotSpacing = 10;
    private int dotMargin = 5;
    /**
     * Index 0 is the current-page dot and index 1 is every other dot.
     */
    private Integer[] dotIcons = new Integer[]{R.drawable.point_solid,
            R.drawable.point_hollow};

    private void findViews() {
        welcomeGallery = (WelcomeGallery) findViewById(R.id.wecome_gallery);
        infoGridView = (GridView) findViewById(R.id.infoshow_gridview);
        rootLayout = (LinearLayout) findViewById(R.id.rl_welcome);
        startButton = (Button) findViewById(R.id.btn_start);
    }

    private void setupGallery() {

        startButton.setOnClickListener(this);
        welcomeGallery.setAdapter(new GalleryAdapter(this, getApplicationContext()));
        welcomeGallery.setOnItemSelectedListener(new GalleryItemSelectListener(this));
    }

    private void initGuideImages() {
        guideImages = new Integer[]{R.drawable.yindaoye01,
                R.drawable.yindaoye02, R.drawable.yindaoye03,
                R.drawable.yindaoye04};
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_start:
                // SystemSettingActivity sets the flag to false before opening this screen, so from
                // there the button just closes and sets the flag. When the flag is true it opens
                // LoginPreActivity instead.
                if (!AppConfig.guideShown) {
                    finish();
                    overridePendingTransition(R.anim.enteralpha, R.anim.zoomout);
                    AppConfig.guideShown = true;
                } else {
                    startActivity(new Intent(this, LoginPreActivity.class));
                    overridePendingTransition(R.anim.enteralpha, R.anim.zoomout);
                    finish();
                }
                break;
            default:
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        UserPrefs.getInstance(getApplicationContext()).setVersion("1");
        // requestWindowFeature must come before setContentView, or the framework throws.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.activity_start);
        findViews();
        // Must precede setupGallery, because both adapters read guideImages and would hit a null
        // array otherwise.
        initGuideImages();
        setupGallery();
    }

    /**
     * 引导页的图片，一页一张铺满
     */
    static class GalleryAdapter extends BaseAdapter {
        private final StartActivity activity;
        private final Context context;

        GalleryAdapter(StartActivity activity, Context context) {
            this.activity = activity;
            this.context = context;
        }

        @Override
        public int getCount() {
            return activity.guideImages.length;
        }

        @Override
        public Object getItem(int position) {
            return activity.guideImages[position];
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Recycles convertView only when it is already an ImageView.
            ImageView imageView = convertView instanceof ImageView ? (ImageView) convertView
                    : new ImageView(context);
            imageView.setImageResource(activity.guideImages[position]);
            imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            // MATCH_PARENT in both directions, combined with FIT_XY, makes each image fill one
            // whole page.
            imageView.setLayoutParams(new Gallery.LayoutParams(
                    Gallery.LayoutParams.MATCH_PARENT, Gallery.LayoutParams.MATCH_PARENT));
            return imageView;
        }
    }

    /**
     * 翻页时记下当前页，下面的圆点随之变化：当前页实心，其余空心
     */
    static class GalleryItemSelectListener implements AdapterView.OnItemSelectedListener {
        private final StartActivity activity;

        GalleryItemSelectListener(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
            // A new adapter is set on every selection so the grid redraws all dots; for example,
            // selecting page 2 makes dot 2 solid and dots 0, 1 and 3 hollow.
            activity.currentIndex = position;
            activity.infoGridView.setAdapter(new DotAdapter(activity));
        }

        @Override
        public void onNothingSelected(AdapterView<?> parent) {
        }
    }

    /**
     * 页码圆点，每页一个
     */
    static class DotAdapter extends BaseAdapter {
        private final StartActivity activity;

        DotAdapter(StartActivity activity) {
            this.activity = activity;
        }

        @Override
        public int getCount() {
            return activity.guideImages.length;
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // Builds a new square view for each dot with no recycling, four in all for the four
            // pages.
            ImageView dot = new ImageView(activity);
            dot.setImageResource(activity.dotIcons[position == activity.currentIndex ? 0 : 1]);
            dot.setLayoutParams(new AbsListView.LayoutParams(activity.dotWidth, activity.dotWidth));
            return dot;
        }
    }
}
