/*
 * Pairs the View and Presenter interfaces of the country-code picker. The View adds nothing to
 * IBaseView, while the Presenter supplies the full list and prefix-filtered results, and hands the
 * chosen code back through the given Activity.
 */
package com.syvero.toon.user.login.contract;

import android.app.Activity;

import com.syvero.toon.common.base.IBasePresenter;
import com.syvero.toon.common.base.IBaseView;
import com.syvero.toon.common.toontnp.user.TNPUserSelectCountryBean;

import java.util.List;

/**
 * 选择国家(手机号区号)页
 */
public interface SelectCountryContract {
    interface View extends IBaseView<Presenter> {
    }

    interface Presenter extends IBasePresenter<View> {
        /**
         * 全部可选的国家
         */
        List<TNPUserSelectCountryBean> getSelectCountryData();

        /**
         * 名称以 pattern 开头的国家
         */
        List<TNPUserSelectCountryBean> getSearchData(String pattern);

        /**
         * 选中一项，把区号返回给打开本页的页面
         */
        void onItmeClickSelectCountry(Activity activity, String code);
    }
}
