/*
 * Builds the whole view tree before any subclass hook runs. A vertical column holds a spacer the
 * height of the status bar, the header container and the subclass content. A FrameLayout lays a
 * translucent strip of the same height over the top of the column. Data read in initDataFromFront
 * is ready when the header and content are built, and listeners and data loading run only after
 * setContentView. The three setters change the visibility of the spacer, header container and
 * overlay created here.
 */
package com.syvero.toon.common.base;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.syvero.toon.common.ui.view.Header;

/**
 * 带标题栏的页面：自上而下为状态栏占位、标题栏、内容，状态栏处另有一层遮罩。
 * 创建时依次调用 initDataFromFront、onCreateHeader、onCreateContentView、setViewListener、
 * initDataForActivity。
 */
public abstract class BaseTitleActivity extends Activity {
    private View mTopPlaceholder;
    private RelativeLayout mHeaderContainer;
    private View mTopOverlay;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        int statusBarHeight = 0;
        // Looks up the system status_bar_height dimen by name. If the resource is absent, the
        // spacer and the overlay stay 0 pixels tall.
        int resId = getResources().getIdentifier("status_bar_height", "dimen", "android");
        if (resId > 0) {
            statusBarHeight = getResources().getDimensionPixelSize(resId);
        }

        LinearLayout column = new LinearLayout(this);
        column.setOrientation(LinearLayout.VERTICAL);
        mTopPlaceholder = new View(this);
        column.addView(mTopPlaceholder, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));
        mHeaderContainer = new RelativeLayout(this);
        column.addView(mHeaderContainer, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        FrameLayout root = new FrameLayout(this);
        root.addView(column, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mTopOverlay = new View(this);
        mTopOverlay.setBackgroundColor(0x33000000);
        // Added after the column, so the FrameLayout draws the overlay above the spacer.
        root.addView(mTopOverlay, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, statusBarHeight));

        initDataFromFront();
        // The returned Header is ignored. The subclass must put its bar into the container itself,
        // as Header.Builder.build does.
        onCreateHeader(mHeaderContainer);
        View content = onCreateContentView();
        if (content != null) {
            // A height of 0 with weight 1 makes the content fill whatever space the spacer and
            // header leave. A null content leaves that area empty.
            column.addView(content, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1));
        }
        setContentView(root);

        setViewListener();
        initDataForActivity();
    }

    /**
     * 读取启动页面的数据
     */
    public abstract void initDataFromFront();

    /**
     * 建标题栏，放进 container
     */
    public abstract Header onCreateHeader(RelativeLayout container);

    /**
     * 内容视图
     */
    public abstract View onCreateContentView();

    /**
     * Runs after setContentView, so the views returned by onCreateContentView are already attached
     * when listeners are set.
     */
    public abstract void setViewListener();

    /**
     * 视图建好后加载数据
     */
    public abstract void initDataForActivity();

    /**
     * Takes a View visibility constant. GONE on the header or the spacer moves the content up,
     * because they share the column; the overlay floats above and does not move anything.
     */
    public void setHeaderVisibility(int visibility) {
        mHeaderContainer.setVisibility(visibility);
    }

    public void setTopPlaceholderVisibility(int visibility) {
        mTopPlaceholder.setVisibility(visibility);
    }

    public void setTopOverlayVisibility(int visibility) {
        mTopOverlay.setVisibility(visibility);
    }
}
