/*
 * Supplies the data and actions of a country-code picker. getSelectCountryData builds a fixed
 * two-entry list and also keeps it in a field. getSearchData filters that stored list, so it needs
 * getSelectCountryData to have run first and onDestroyPresenter not to have run since. A chosen
 * code goes back to the calling screen before the activity closes.
 */
package com.syvero.toon.user.login.presenter;

import android.app.Activity;
import android.content.Intent;

import com.syvero.toon.common.toontnp.user.TNPUserSelectCountryBean;
import com.syvero.toon.user.login.contract.SelectCountryContract;

import java.util.ArrayList;
import java.util.List;

public class SelectCountryPresenter implements SelectCountryContract.Presenter{


    public static final String SELCET_COUNTRY_CODE ="select_country_code";

    private List<TNPUserSelectCountryBean> selectCountryBeanList;

    @Override
    public List<TNPUserSelectCountryBean> getSelectCountryData() {
        TNPUserSelectCountryBean selectCountryBean=new TNPUserSelectCountryBean();
        // Each call replaces the stored list, so lists returned earlier stay unchanged.
        selectCountryBeanList=new ArrayList<>();
        selectCountryBean.setName("中国");
        selectCountryBean.setCode("+86");
        selectCountryBeanList.add(selectCountryBean);
        TNPUserSelectCountryBean countryBean=new TNPUserSelectCountryBean();
        countryBean.setName("toon");
        countryBean.setCode("+00");
        selectCountryBeanList.add(countryBean);
        return selectCountryBeanList;
    }


    /**
     * 获取过滤后的集合
     *
     * @param pattern 名称前缀
     * @return 名称以前缀开头的国家列表
     */
    @Override
    public List<TNPUserSelectCountryBean> getSearchData(String pattern) {
        List<TNPUserSelectCountryBean> countryBeans = new ArrayList<TNPUserSelectCountryBean>();
        for (int i = 0; i<selectCountryBeanList.size(); i++) {
            String content = selectCountryBeanList.get(i).getName();
            String code=selectCountryBeanList.get(i).getCode();
            // Case-sensitive prefix match on the name: "中" keeps only the first entry, and an
            // empty pattern keeps both.
            if (content.startsWith(pattern.toString())) {
                // Matches are copied into new beans, so editing the results leaves the stored list
                // unchanged.
                TNPUserSelectCountryBean selectCountry = new TNPUserSelectCountryBean();
                selectCountry.setName(content);
                selectCountry.setCode(code);
                countryBeans.add(selectCountry);
            }
        }
        return countryBeans;
    }

    @Override
    public void onItmeClickSelectCountry(Activity activity, String code) {
        Intent intent=new Intent();
        intent.putExtra(SELCET_COUNTRY_CODE,code);
        // Result code 100 is fixed; the caller reads the chosen code under SELCET_COUNTRY_CODE.
        activity.setResult(100,intent);
        activity.finish();
    }

    @Override
    public void onDestroyPresenter() {
        if(selectCountryBeanList!=null){
            selectCountryBeanList=null;
        }
    }
}
