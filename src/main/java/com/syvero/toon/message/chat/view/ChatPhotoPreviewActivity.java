/*
 * Full-screen activity that pages through chat messages, showing type 3 as a zoomable photo view
 * and type 10 as a video player. initDataFromFront builds the presenter, whose constructor calls
 * setDataList and so creates mAdapter. onCreateContentView and setViewListener use that adapter,
 * so both must run after it; initDataForActivity then jumps to the start index. Taps, the video
 * back button and the video "more" button reach the presenter through the PhotoTapListener set on
 * the adapter. Pages are tagged with their position so the current page can be found and its video
 * paused.
 */
package com.syvero.toon.message.chat.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.syvero.toon.common.base.BaseTitleActivity;
import com.syvero.toon.common.ui.view.Header;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toon.message.chat.contract.ChatPhotoPreviewContract;
import com.syvero.toon.message.chat.customviews.ChatPhotoVisitorView;
import com.syvero.toon.message.chat.customviews.ChatVideoPlayView;
import com.syvero.toon.message.chat.interfaces.PhotoTapListener;
import com.syvero.toon.message.chat.presenter.ChatPhotoPreviewPresenter;
import com.syvero.toon.message.moudle.MessageModel;
import com.solbeto.router.Resolve;
import com.syvero.toon.R;
import com.solvotec.im.process.chat.ChatMessageBean;

import java.util.ArrayList;
import java.util.List;

public class ChatPhotoPreviewActivity extends BaseTitleActivity implements ChatPhotoPreviewContract.View {

    private ViewPager mViewPager;
    private PhotoPreviewAdapter mAdapter;
    private ChatPhotoPreviewContract.Presenter mContractPresenter;

    /**
     * x, y, width and height come from the launch intent (default 0) and are passed to every page
     * view when it is created.
     */
    private int x;
    private int y;
    private int width;
    private int height;

    /**
     * Holds only the most recently created video view. The pager also creates neighbouring pages,
     * so this is not always the visible one.
     */
    private ChatVideoPlayView playView;

    public static final String INTENT_DATA = "photo_uri_list_bean";
    public static final String INTENT_CURRENT_INDEX = "current_index";

    @Override
    public View onCreateContentView() {
        setStatusBar();
        setHeaderVisibility(View.GONE);
        setTopPlaceholderVisibility(View.GONE);
        setTopOverlayVisibility(View.GONE);
        View view = LayoutInflater.from(this).inflate(R.layout.activity_photo_preview, null);
        mViewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // mAdapter is non-null only if initDataFromFront ran first (see setDataList).
        mViewPager.setAdapter(mAdapter);
        return view;
    }

    private void setStatusBar() {
        // IMMERSIVE_STICKY exists only from API 19, so older devices keep the normal bars.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            final View decorView = getWindow().getDecorView();
            doFullScreen(decorView);
            decorView.setOnSystemUiVisibilityChangeListener(new View.OnSystemUiVisibilityChangeListener() {
                @Override
                public void onSystemUiVisibilityChange(int visibility) {
                    // When the system clears the fullscreen flag, for example after a swipe shows
                    // the bars, fullscreen is reapplied 500 ms later, giving the user a short
                    // moment with the bars.
                    if ((visibility & View.SYSTEM_UI_FLAG_FULLSCREEN) == 0) {
                        decorView.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                doFullScreen(decorView);
                            }
                        }, 500);
                    }
                }
            });
        }
    }

    private void doFullScreen(View decorView) {
        decorView.setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                | View.SYSTEM_UI_FLAG_FULLSCREEN
                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY
        );
    }

    @Override
    public void initDataFromFront() {
        // The constructor synchronously calls back into setDataList, so mAdapter is set when this
        // line returns.
        mContractPresenter = new ChatPhotoPreviewPresenter(this);
        Intent intent = getIntent();
        x = intent.getIntExtra("x", 0);
        y = intent.getIntExtra("y", 0);
        width = intent.getIntExtra("width", 0);
        height = intent.getIntExtra("height", 0);
    }

    @Override
    public void initDataForActivity() {
        // setCurrentItem needs the pager's adapter to hold the list, so it runs after
        // onCreateContentView has attached it.
        if (mViewPager != null && mContractPresenter != null)
            mViewPager.setCurrentItem(mContractPresenter.getIndex());
    }

    @Override
    public Header onCreateHeader(RelativeLayout rl_container) {
        return new Header.Builder(this, rl_container).build();
    }

    @Override
    public void setViewListener() {
        mAdapter.setPhotoTapListener(new PhotoTapListener() {
            @Override
            public void onPhotoTap(int position, boolean isSelectPhoto) {
                if (mContractPresenter != null)
                    mContractPresenter.tapPhoto(position, isSelectPhoto);
            }

            @Override
            public void onVideoBackPress() {
                if (mContractPresenter != null)
                    mContractPresenter.finishActivity();
            }

            @Override
            public void onVideoMorePress(final String path, final String mimeType) {
                // Pages carry their position as an Integer tag, and findViewWithTag compares with
                // equals, so this finds the current page. Its video is paused before the dialog
                // covers it.
                ViewGroup current = (ViewGroup) mViewPager.findViewWithTag(mViewPager.getCurrentItem());
                if (current != null && current.getChildAt(0) instanceof ChatVideoPlayView)
                    ((ChatVideoPlayView) current.getChildAt(0)).pausePlay();

                final List<String> items = new ArrayList<String>();
                items.add(getString(R.string.chat_file_open_other_app));

                MessageModel.getInstance().showOperateDialog(ChatPhotoPreviewActivity.this, items, null, 1, false, new Resolve<Integer>() {
                    @Override
                    public void call(Integer position) {
                        // The dialog reports the chosen index into items. A null index leaves the
                        // file unopened. Only the "open with other app" entry leads to
                        // startFilePreview.
                        if (position != null) {
                            String resultString = items.get(position);
                            if (TextUtils.equals(resultString, getString(R.string.chat_file_open_other_app))) {
                                mContractPresenter.startFilePreview(path, mimeType);
                            }
                        }
                    }
                });
            }
        });

        mViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    @Override
    protected void onDestroy() {
        // The presenter is detached and all references are dropped before super.onDestroy. The
        // image memory cache is cleared because page bitmaps are no longer needed.
        if (mContractPresenter != null) {
            mContractPresenter.onDestroyPresenter();
            mContractPresenter = null;
        }
        mViewPager = null;
        mAdapter = null;
        ToonImageLoader.getInstance().clearMemoryCache();
        super.onDestroy();
    }

    @Override
    public Activity getContext() {
        return this;
    }

    @Override
    public void setDataList(List<ChatMessageBean> previewListBean, int index) {
        mAdapter = new PhotoPreviewAdapter(this, previewListBean, index);
    }

    @Override
    public void setPresenter(ChatPhotoPreviewContract.Presenter presenter) {
        mContractPresenter = presenter;
    }

    @Override
    public void onBackPhoto() {
        // Taps close through onBackPressed so they get the same fade-out as the back key.
        onBackPressed();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        overridePendingTransition(0, R.anim.popwindow_alpha_out);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 停止播放视频
        ViewGroup rl = (ViewGroup) mViewPager.findViewWithTag(mViewPager.getCurrentItem());
        if (rl == null)
            return;
        View view = rl.getChildAt(0);
        if (view == null)
            return;
        // A playing video is paused and the whole preview is finished, so leaving the app from a
        // video page closes it. Photo pages stay open.
        if (view instanceof ChatVideoPlayView) {
            ((ChatVideoPlayView) view).pausePlay();
            finish();
        }
    }


    private class PhotoPreviewAdapter extends PagerAdapter {
        private Context context;
        private List<ChatMessageBean> previewBean;
        private PhotoTapListener photoTapListener;
        /**
         * Start index given by the presenter. It is passed to each photo view, and getItemPosition
         * uses it to choose the page to rebuild.
         */
        private int mIndex;

        public void setIndex(int index) {
            mIndex = index;
        }

        PhotoPreviewAdapter(Context context, List<ChatMessageBean> previewBean, int index) {
            this.context = context;
            this.previewBean = previewBean;
            mIndex = index;

        }

        void setPhotoTapListener(PhotoTapListener photoTapListener) {
            this.photoTapListener = photoTapListener;
        }

        @Override
        public int getCount() {
            return previewBean != null ? previewBean.size() : 0;
        }

        //指定复用的判断逻辑，固定写法
        @Override
        public boolean isViewFromObject(View view, Object object) {
            //当前View是否与instantiateItem这个方法添加的条目所返回的对象相等
            return view == object;
        }

        @Override
        public int getItemPosition(Object v) {
            View baseView = (View) v;
            // The tag is the page's position. Only the page at mIndex returns POSITION_NONE and is
            // recreated on notifyDataSetChanged; all others are kept.
            if (mIndex == ((Integer) baseView.getTag()))
                return POSITION_NONE;
            else
                return POSITION_UNCHANGED;
        }

        @Override
        public View instantiateItem(ViewGroup container, int position) {
            //向ViewPager添加条目
            RelativeLayout rl = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.adapter_photo_preview_item, null);
            // 3: photo, 10: video
            if (previewBean.get(position).getMsgType() == 3) {
                // The inflated item layout is emptied and refilled with a single page view, so
                // getChildAt(0) elsewhere finds this view. The tag equals the position, for
                // findViewWithTag and getItemPosition.
                ChatPhotoVisitorView photoVisitorView = new ChatPhotoVisitorView(context, width, height, x, y, mIndex);
                rl.removeAllViews();
                rl.addView(photoVisitorView);
                rl.setTag(position);
                container.addView(rl);
                // The bean and tap listener are set only after the page is in the container.
                photoVisitorView.setImageBean(previewBean.get(position), position, photoTapListener);
            } else if (previewBean.get(position).getMsgType() == 10) {
                playView = new ChatVideoPlayView(context);
                // Only the local video path is used here, and the "more" action always offers it
                // as "video/mp4".
                final String localPath = previewBean.get(position).getVideoBean().getVideoLocalPath();
                rl.removeAllViews();
                rl.addView(playView);
                rl.setTag(position);
                container.addView(rl);
                playView.setPicViewInfo(width, height, x, y);
                playView.setPrepareVideoPath(localPath);
                // The player's callbacks are forwarded to photoTapListener. It may still be null
                // if a page is created before setViewListener, hence the checks.
                playView.setOnVideoPlayListener(new ChatVideoPlayView.onVideoPlayCallBackListener() {
                    @Override
                    public void onBack() {
                        if (photoTapListener != null)
                            photoTapListener.onVideoBackPress();
                    }

                    @Override
                    public void onMorePress() {
                        if (photoTapListener != null)
                            photoTapListener.onVideoMorePress(localPath, "video/mp4");
                    }
                });
            }
            return rl;
        }

        // 销毁条目
        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
            // The image memory cache is cleared on every page removal, so photos paged back to are
            // reloaded.
            ToonImageLoader.getInstance().clearMemoryCache();
        }

    }

}
