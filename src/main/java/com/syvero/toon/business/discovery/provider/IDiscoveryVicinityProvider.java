package com.syvero.toon.business.discovery.provider;

import android.app.Activity;
import android.content.Context;

import com.syvero.toon.business.discovery.bean.DiscoveryListBean;
import com.syvero.toon.business.discovery.bean.DiscoverySearchFilterNode;
import com.syvero.toon.common.toontnp.common.ModelListener;
import com.syvero.toon.common.toontnp.search.TNPSearchInput;

import java.util.List;

import rx.Observable;

/**
 * Opens the vicinity pages and runs the vicinity searches. Overloads taking requestCode start for
 * result. Those without it use a plain start.
 */
public interface IDiscoveryVicinityProvider {
    /**
     * 跳转周边页面
     *
     * @param viewType    大类型
     */
    void openVicinityActivity(Context context, String title, String viewType, String coordinate, int requestCode);

    /**
     * 周边 -> 景区
     *
     * @param context
     * @param coordinate
     */
    void openVicinityResortsActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 交友
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 群组
     *
     * @param context
     * @param coordinate
     */
    void openVicinityGroupActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 交友-男生
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialMaleActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 交友-女生
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialFeMaleActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 学校
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySchoolActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 小区
     *
     * @param context
     * @param coordinate
     */
    void openVicinityCommunityActivity(Context context, String coordinate, String title, int requestCode);

    /**
     * 周边 -> 景区
     *
     * @param context
     * @param coordinate
     */
    void openVicinityResortsActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 交友
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 交友-男生
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialMaleActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 交友-女生
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySocialFeMaleActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 学校
     *
     * @param context
     * @param coordinate
     */
    void openVicinitySchoolActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 小区
     *
     * @param context
     * @param coordinate
     */
    void openVicinityCommunityActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 群组
     *
     * @param context
     * @param coordinate
     */
    void openVicinityGroupActivity(Context context, String coordinate, String title);

    /**
     * 周边 -> 服务
     *
     * @param context
     * @param coordinate
     */
    void openVicinityServiceActivity(Context context, String coordinate, String title);

    /**
     * 构造固定的周边页面
     *
     * @param context
     * @param coordinate
     * @param category
     */
    void openVicinityHomeActivity(Context context, String coordinate, String category, String title);

    /**
     * Same as above, but starts for result. The context must be an Activity.
     */
    void openVicinityHomeActivity(Context context, String coordinate, String category, String title, int requestCode);

    /**
     * 构造固定的周边页面
     *
     * @param context
     * @param coordinate
     * @param category
     * @param subCategory
     */
    void openVicinityHomeActivity(Context context, String coordinate, String category, String subCategory, String title);

    /**
     * Category plus subcategory, started for result. The context must be an Activity.
     */
    void openVicinityHomeActivity(Context context, String coordinate, String category, String subCategory, String title, int requestCode);

    /**
     * The search page returns under requestCode. requestCodeBack is handed to that page as its
     * "requestCode" extra.
     */
    void openSocialVicinitySearchActivity(Activity context, String title, String latitude, String longitude,
                                          String category, String subcategory, int requestCode, int requestCodeBack);

    /**
     * Same search page started without a result, so any Context works.
     */
    void openSocialVicinitySearchActivity(Context context, String title, String latitude, String longitude,
                                          String category, String subcategory);

    /**
     * 获取搜索筛选项目
     *
     * @param version
     */
    Observable<List<DiscoverySearchFilterNode>> getFilterList(String version);

    /**
     * Callback form of the vicinity query, using the caller's full search input.
     */
    void getVicinityData(TNPSearchInput input, final ModelListener<List<DiscoveryListBean>> modelListener);

    /**
     * Observable form of the same query. Nothing runs until it is subscribed.
     */
    Observable<List<DiscoveryListBean>> getVicinityData(TNPSearchInput input);

    /**
     * 周边 -> 按照名片搜索
     *
     * @param text
     * @param offset
     * @param limit
     * @param modelListener
     */
    void getVicinityDataByCard(final String text, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener);

    /**
     * 搜索名片和群组（个人名片、组织名片、员工名片、群组）
     *
     * @param text
     * @param offset
     * @param limit
     * @param modelListener
     */
    void getVicinityDataForRecommendBySearch(final String text, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener);

    /**
     * 周边 -> 按照群组搜索
     *
     * @param text
     * @param offset
     * @param limit
     * @param modelListener
     */
    void getVicinityDataByGroup(final String text, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener);

    /**
     * Searches gateways: community, school and resort tags. The text is quoted and matched against
     * cardNo and title, with offset and limit used for paging.
     */
    void getVicinityDataByGateway(final String text, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener);

    /**
     * 社区服务
     */
    void openDiscoveryService(Context activity, String lat, String lon, String cityCode);

    /**
     * 发现页面群引导页
     */
    void openDiscoveryGroup(Context activity);
}
