/*
 * Header objects hold no state. Calling Builder.build adds a white 48dp bar to the given
 * container, and the private constructor makes build the only way to get a Header.
 */
package com.syvero.toon.common.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

/**
 * 页面的标题栏，由 {@link Builder} 建好并放进页面的标题容器
 */
public class Header {

    private Header() {
    }

    public static class Builder {
        private final Context context;
        private final RelativeLayout container;

        public Builder(Context context, RelativeLayout container) {
            this.context = context;
            this.container = container;
        }

        public Header build() {
            RelativeLayout bar = new RelativeLayout(context);
            bar.setBackgroundColor(Color.WHITE);
            // Converts 48dp to pixels for the current screen, for example 96 pixels at density 2.
            int height = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 48,
                    context.getResources().getDisplayMetrics());
            container.addView(bar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, height));
            // The bar is not stored, so the returned Header gives no access to it.
            return new Header();
        }
    }
}
