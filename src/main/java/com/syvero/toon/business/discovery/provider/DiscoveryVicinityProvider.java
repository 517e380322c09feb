/*
 * Opens the discovery vicinity, search, service and group screens by building Intents with fixed
 * extra keys, and runs keyword searches over vicinity data. openVicinityActivity maps a string
 * viewType to one of the per-category openers. Each opener only picks a SocialCategoryConfig
 * category, plus a subcategory for two of them, and delegates to an openVicinityHomeActivity
 * overload; the overloads that take a requestCode start the screen for a result from the context
 * cast to Activity. The tag-filtered search methods each build one filter string and share a
 * private getVicinityData. That method runs a DiscoverySearchModel query, fetches the feed of each
 * hit through IFeedProvider and attaches it before calling the listener. No state is held between
 * calls, and models are created anew on each call.
 */
package com.syvero.toon.business.discovery.provider;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.syvero.toon.business.basicmodule.feed.IFeedProvider;
import com.syvero.toon.business.discovery.bean.DiscoveryListBean;
import com.syvero.toon.business.discovery.bean.DiscoverySearchFilterNode;
import com.syvero.toon.business.discovery.config.SocialCategoryConfig;
import com.syvero.toon.business.discovery.model.DiscoverySearchModel;
import com.syvero.toon.business.discovery.model.DiscoveryVicinityHomeModel;
import com.syvero.toon.business.discovery.view.DiscoveryGroupActivity;
import com.syvero.toon.business.discovery.view.DiscoveryServiceActivity;
import com.syvero.toon.business.discovery.view.DiscoveryVicinityHomeActivity;
import com.syvero.toon.business.discovery.view.DiscoveryVicinitySearchActivity;
import com.syvero.toon.common.jump.ToonModuleAnnotation;
import com.syvero.toon.common.jump.ToonParamsAnnotation;
import com.syvero.toon.common.jump.ToonPathAnnotation;
import com.syvero.toon.common.toontnp.common.ModelListener;
import com.syvero.toon.common.toontnp.feed.TNPFeed;
import com.syvero.toon.common.toontnp.search.TNPSearchData;
import com.syvero.toon.common.toontnp.search.TNPSearchInput;
import com.syvero.toon.common.utils.PublicProviderUtils;
import com.syvero.toon.core.utils.NetWorkUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Observer;
import rx.Subscription;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;
import rx.subscriptions.CompositeSubscription;

/**
 * Annotated with module "discovery"; the methods below carry path "/around" with code 1 and path
 * "/group" with code 2 under it.
 */
@ToonModuleAnnotation(module = "discovery")
public class DiscoveryVicinityProvider implements IDiscoveryVicinityProvider {
    /**
     * Routes by exact string match of viewType. "6" goes to the CATEGORY32 opener, "1" to
     * CATEGORY1, "7" to CATEGORY4, "5" to CATEGORY33 and "4" to CATEGORY7. "2" and "3" go to
     * CATEGORY1 with subcategory CATEGORY2 or CATEGORY3. Any other value, including null or "8",
     * opens nothing, so the CATEGORY8 service screen is not reachable from here. Every branch uses
     * a requestCode overload, so context must be an Activity.
     */
    @Override
    @ToonPathAnnotation(code = 1, path = "/around")
    public void openVicinityActivity(Context context, @ToonParamsAnnotation(paramsName = "title") String title,
                                     @ToonParamsAnnotation(paramsName = "viewType") String viewType,
                                     @ToonParamsAnnotation(paramsName = "coordinate") String coordinate,
                                     @ToonParamsAnnotation(paramsName = "requestCode") int requestCode) {
        if (TextUtils.equals("6", viewType))
        {
            openVicinityResortsActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("1", viewType))//交友
        {
            openVicinitySocialActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("7", viewType)) {
            openVicinityGroupActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("2", viewType)) {
            // The two subcategory cases keep the category of case "1" and add a subcategory, so
            // the home screen receives both extras.
            openVicinitySocialMaleActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("3", viewType)) {
            openVicinitySocialFeMaleActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("5", viewType))
        {
            openVicinitySchoolActivity(context, coordinate, title, requestCode);
        } else if (TextUtils.equals("4", viewType)) {
            //小区
            openVicinityCommunityActivity(context, coordinate, title, requestCode);
        }
    }

    /**
     * The requestCode openers here differ from the plain ones further down only in starting the
     * home screen for a result; their category choices match one for one.
     */
    @Override
    public void openVicinityResortsActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY32.getCategory(),
                title, requestCode);
    }

    @Override
    public void openVicinitySocialActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                title, requestCode);
    }

    @Override
    public void openVicinityGroupActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY4.getCategory(),
                title, requestCode);
    }

    @Override
    public void openVicinitySocialMaleActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                SocialCategoryConfig.CATEGORY2.getCategory(), title, requestCode);
    }

    @Override
    public void openVicinitySocialFeMaleActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                SocialCategoryConfig.CATEGORY3.getCategory(), title, requestCode);
    }

    @Override
    public void openVicinitySchoolActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY33.getCategory(),
                title, requestCode);
    }

    @Override
    public void openVicinityCommunityActivity(Context context, String coordinate, String title, int requestCode) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY7.getCategory(),
                title, requestCode);
    }

    /**
     * Service has only a plain overload and is not among the viewType cases handled by
     * openVicinityActivity.
     */
    @Override
    public void openVicinityServiceActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY8.getCategory(),
                title);
    }

    @Override
    public void openVicinityResortsActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY32.getCategory(),
                title);
    }

    @Override
    public void openVicinitySocialActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                title);
    }

    @Override
    public void openVicinitySocialMaleActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                SocialCategoryConfig.CATEGORY2.getCategory(), title);
    }

    @Override
    public void openVicinitySocialFeMaleActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY1.getCategory(),
                SocialCategoryConfig.CATEGORY3.getCategory(), title);
    }

    @Override
    public void openVicinitySchoolActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY33.getCategory(),
                title);
    }

    @Override
    public void openVicinityCommunityActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY7.getCategory(),
                title);
    }

    @Override
    public void openVicinityGroupActivity(Context context, String coordinate, String title) {
        openVicinityHomeActivity(context, coordinate, SocialCategoryConfig.CATEGORY4.getCategory(),
                title);
    }

    /**
     * Extras read by the home screen: category under INTENT_PARAM_CATEGORY, the whole coordinate
     * string under INTENT_PARAM_LATITUDE_LONGITUDE, and the title under "titles", not the "title"
     * key that the search screen uses.
     */
    @Override
    public void openVicinityHomeActivity(Context context, String coordinate, String category, String title) {
        Intent i = new Intent(context, DiscoveryVicinityHomeActivity.class);
        i.putExtra("INTENT_PARAM_CATEGORY", category);
        i.putExtra("INTENT_PARAM_LATITUDE_LONGITUDE", coordinate);
        i.putExtra("titles", title);
        context.startActivity(i);
    }

    /**
     * Also stores requestCode as an extra, so the opened screen can see the code it was started
     * with. The cast means a non-Activity context, such as an application context, throws
     * ClassCastException.
     */
    @Override
    public void openVicinityHomeActivity(Context context, String coordinate, String category, String title, int requestCode) {
        Intent i = new Intent(context, DiscoveryVicinityHomeActivity.class);
        i.putExtra("INTENT_PARAM_CATEGORY", category);
        i.putExtra("INTENT_PARAM_LATITUDE_LONGITUDE", coordinate);
        i.putExtra("titles", title);
        i.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    /**
     * Same as the four-argument form plus INTENT_PARAM_SUBCATEGORY; the male and female openers
     * are the callers here.
     */
    @Override
    public void openVicinityHomeActivity(Context context, String coordinate, String category, String subCategory, String title) {
        Intent i = new Intent(context, DiscoveryVicinityHomeActivity.class);
        i.putExtra("INTENT_PARAM_CATEGORY", category);
        i.putExtra("INTENT_PARAM_SUBCATEGORY", subCategory);
        i.putExtra("INTENT_PARAM_LATITUDE_LONGITUDE", coordinate);
        i.putExtra("titles", title);
        context.startActivity(i);
    }

    @Override
    public void openVicinityHomeActivity(Context context, String coordinate, String category, String subCategory, String title, int requestCode) {
        Intent i = new Intent(context, DiscoveryVicinityHomeActivity.class);
        i.putExtra("INTENT_PARAM_CATEGORY", category);
        i.putExtra("INTENT_PARAM_SUBCATEGORY", subCategory);
        i.putExtra("INTENT_PARAM_LATITUDE_LONGITUDE", coordinate);
        i.putExtra("titles", title);
        i.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(i, requestCode);
    }

    /**
     * Two separate codes: requestCode is the one this activity gets back in onActivityResult,
     * while requestCodeBack only travels inside the Intent under the "requestCode" key. Latitude
     * and longitude go as separate extras here, unlike the single coordinate string given to the
     * home screen.
     */
    @Override
    public void openSocialVicinitySearchActivity(Activity context, String title, String latitude, String longitude,
                                                 String category, String subcategory, int requestCode, int requestCodeBack) {
        Intent i = new Intent(context, DiscoveryVicinitySearchActivity.class);
        i.putExtra("title", title);
        i.putExtra("category", category);
        i.putExtra("subcategory", subcategory);
        i.putExtra("latitude", latitude);
        i.putExtra("longitude", longitude);
        i.putExtra("requestCode", requestCodeBack);
        context.startActivityForResult(i, requestCode);
    }

    /**
     * Same extras without any request code, started without expecting a result; no Activity cast
     * is made.
     */
    @Override
    public void openSocialVicinitySearchActivity(Context context, String title, String latitude, String longitude,
                                                 String category, String subcategory) {
        Intent intent = new Intent(context, DiscoveryVicinitySearchActivity.class);
        intent.putExtra("title", title);
        intent.putExtra("category", category);
        intent.putExtra("subcategory", subcategory);
        intent.putExtra("latitude", latitude);
        intent.putExtra("longitude", longitude);
        context.startActivity(intent);
    }

    /**
     * Each call creates a new DiscoveryVicinityHomeModel and returns its Observable unchanged; no
     * scheduler is applied here.
     */
    @Override
    public Observable<List<DiscoverySearchFilterNode>> getFilterList(String version) {
        return new DiscoveryVicinityHomeModel().getFilterList(version);
    }

    /**
     * Passes the caller's prepared input straight to a fresh DiscoverySearchModel; unlike the tag
     * searches below, no filter is built here and no feeds are attached.
     */
    @Override
    public void getVicinityData(TNPSearchInput input, ModelListener<List<DiscoveryListBean>> modelListener) {
        DiscoverySearchModel model = new DiscoverySearchModel();
        model.getVicinityData(input, modelListener);
    }

    @Override
    public Observable<List<DiscoveryListBean>> getVicinityData(TNPSearchInput input) {
        DiscoverySearchModel model = new DiscoverySearchModel();
        return model.getVicinityData(input);
    }

    /**
     * Builds a single fq entry whose tags are joined by OR, so a hit needs to match any one of the
     * tags. Text, offset and limit pass through unchanged to the shared search.
     */
    @Override
    public void getVicinityDataByCard(final String text, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener) {
        //按照卡片搜索，搜索所有的名片:个人名片、组织名片、员工名片

        List<String> fqList = new ArrayList<>();
        fqList.add("tags=个人名片 OR tags=组织名片 OR tags=员工名片");

        getVicinityData(text, fqList, offset, limit, modelListener);
    }

    @Override
    public void getVicinityDataForRecommendBySearch(String text, int offset, int limit, ModelListener<List<DiscoveryListBean>> modelListener) {
        //搜索所有的名片和群组:个人名片、组织名片、员工名片、群组

        List<String> fqList = new ArrayList<>();
        // Same filter as the card search with one more OR'd tag, so results can mix cards and
        // groups.
        fqList.add("tags=个人名片 OR tags=组织名片 OR tags=员工名片 OR tags=群组");

        getVicinityData(text, fqList, offset, limit, modelListener);
    }

    @Override
    public void getVicinityDataByGroup(String text, int offset, int limit, ModelListener<List<DiscoveryListBean>> modelListener) {
        //按照群组搜索

        List<String> fqList = new ArrayList<>();
        // A single tag with no OR, so only that tag matches.
        fqList.add("tags=群组");

        getVicinityData(text, fqList, offset, limit, modelListener);
    }

    @Override
    public void getVicinityDataByGateway(String text, int offset, int limit, ModelListener<List<DiscoveryListBean>> modelListener) {
        //按照门户搜索:小区、学校、景区

        List<String> fqList = new ArrayList<>();
        fqList.add("tags=小区 OR tags=学校 OR tags=景区");

        getVicinityData(text, fqList, offset, limit, modelListener);
    }

    /**
     * cityCode travels under the "adcode" key, while lat and lon use the same latitude and
     * longitude keys as the search screen.
     */
    @Override
    public void openDiscoveryService(Context activity, String lat, String lon, String cityCode) {
        Intent intent = new Intent(activity, DiscoveryServiceActivity.class);
        intent.putExtra("latitude", lat);
        intent.putExtra("longitude", lon);
        intent.putExtra("adcode", cityCode);
        activity.startActivity(intent);
    }

    /**
     * Builds the query itself: fqList as the filter, qm "1", qf naming the fields cardNo and
     * title, text as a quoted phrase, and paging by offset and limit. Results flow through two
     * chained requests, search and then feeds. Apart from a missing IFeedProvider, each error or
     * result path ends in modelListener.onSuccess.
     */
    private void getVicinityData(String text, List<String> fqList, int offset, int limit, final ModelListener<List<DiscoveryListBean>> modelListener) {
        // Collects the search subscription and the nested feed subscription; it is local to this
        // call and not returned.
        final CompositeSubscription mSubscription = new CompositeSubscription();
        TNPSearchInput input = new TNPSearchInput();

        TNPSearchData data = new TNPSearchData();
        data.setFq(fqList);

        data.setQm("1");
        data.setQf("cardNo,title");
        // The text is wrapped in double quotes so that it is searched as one phrase; for example,
        // text ab"c becomes "ab\"c" after escapePhrase.
        data.setQ("\"" + escapePhrase(text) + "\"");
        data.setLimit(limit);
        data.setOffset(offset);

        // The request is serialised to JSON and sent as the data string; dataObj is cleared so
        // only the string form is carried.
        JSONObject jsonObject = NetWorkUtils.beanToJson(data);

        input.setData(jsonObject.toString());
        input.setDataObj(null);
        // Network work runs on the IO scheduler, and every callback, including all listener calls,
        // arrives on the Android main thread.
        Subscription sub = new DiscoverySearchModel().getVicinityData(input)
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Observer<List<DiscoveryListBean>>() {
                               @Override
                               public void onCompleted() {

                               }

                               @Override
                               public void onError(Throwable e) {
                                   // A failed search reaches the listener as no result.
                                   modelListener.onSuccess(null);
                               }

                               @Override
                               public void onNext(final List<DiscoveryListBean> resultBean) {
                                   // Null or empty results skip the feed lookup and reach the
                                   // listener as they came.
                                   if (resultBean == null || resultBean.isEmpty()) {
                                       modelListener.onSuccess(resultBean);
                                       return;
                                   }

                                   List<String> feedIdList = new ArrayList<>();
                                   // Keyed by feedId so each returned feed can be matched back to
                                   // its hit. If two hits share a feedId, the later one replaces
                                   // the earlier in the map, so only it gets the feed, while
                                   // feedIdList still holds that id twice.
                                   final HashMap<String, DiscoveryListBean> discoveryListBeanHashMap = new HashMap<>();

                                   for (DiscoveryListBean discoveryListBean : resultBean) {
                                       feedIdList.add(discoveryListBean.getFeedId());
                                       discoveryListBeanHashMap.put(discoveryListBean.getFeedId(), discoveryListBean);
                                   }

                                   // Looked up on each search. If no provider is registered, the
                                   // method returns and the listener receives no call for this
                                   // search.
                                   IFeedProvider feedProvider = PublicProviderUtils.getProvider(IFeedProvider.class);
                                   if (feedProvider == null) {
                                       return;
                                   }

                                   // attach the feed of each result before handing the list back
                                   Subscription subscriptionFeeds = feedProvider.obtainFeedList(feedIdList).subscribeOn(Schedulers.io())
                                           .observeOn(AndroidSchedulers.mainThread())
                                           .subscribe(new Observer<List<TNPFeed>>() {
                                                          @Override
                                                          public void onCompleted() {

                                                          }

                                                          @Override
                                                          public void onError(Throwable e) {
                                                              // If the feed request fails, the hits are still
                                                              // delivered, only without feeds attached.
                                                              modelListener.onSuccess(resultBean);
                                                          }

                                                          @Override
                                                          public void onNext(List<TNPFeed> result) {
                                                              // Feeds are set on the beans in place, so resultBean
                                                              // carries them when it is passed on. Feeds whose id
                                                              // matches no hit are ignored, and hits with no
                                                              // returned feed are left unchanged.
                                                              if (result != null && !result.isEmpty()) {
                                                                  for (TNPFeed feed : result) {
                                                                      DiscoveryListBean discoveryListBean = discoveryListBeanHashMap.get(feed.getFeedId());
                                                                      if (discoveryListBean != null) {
                                                                          discoveryListBean.setFeed(feed);
                                                                      }
                                                                  }
                                                              }
                                                              modelListener.onSuccess(resultBean);
                                                          }
                                                      }
                                           );

                                   mSubscription.add(subscriptionFeeds);

                               }
                           }
                );
        mSubscription.add(sub);
    }

    /**
     * Backslashes are doubled before quotes are escaped. Reversing the order would double the
     * backslash just added for each quote: a"b must become a\"b, not a\\"b. A null text is
     * returned as null.
     */
    private static String escapePhrase(String text) {
        if (text == null) {
            return null;
        }
        return text.replace("\\", "\\\\").replace("\"", "\\\"");
    }

    /**
     * Route code 2 at /group; opens the group screen with no extras.
     */
    @ToonPathAnnotation(code = 2, path = "/group")
    @Override
    public void openDiscoveryGroup(Context activity) {
        Intent intent = new Intent(activity, DiscoveryGroupActivity.class);
        activity.startActivity(intent);
    }
}
