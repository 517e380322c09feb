/*
 * Sets up app-wide services when the process starts. In any process whose name differs from the
 * main process name, onCreate only initializes the two context utilities and returns, so mInstance
 * stays null there. In the main process it stores the instance, then sets up the global contexts,
 * device id, pay module, crash reporting, image loader, patch loading, analytics debug mode,
 * notification clearing and the router IP refresh, in that order. updateAppBadgeNum adds up unread
 * counts from several sources and sets or clears the launcher badge through the stored instance.
 */
package com.syvero.toon.common.base;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.support.multidex.MultiDex;
import android.text.TextUtils;

import com.syvero.toon.business.basicmodule.card.presenter.FeedCardProvider;
import com.syvero.toon.common.configs.CommonConfig;
import com.syvero.toon.common.configs.CommonFilePathConfig;
import com.syvero.toon.common.toontnp.common.RouterManager;
import com.syvero.toon.common.utils.AppInfoUtil;
import com.syvero.toon.common.utils.BadgeUtil;
import com.syvero.toon.common.utils.HotFix;
import com.syvero.toon.common.utils.PublicProviderUtils;
import com.syvero.toon.common.utils.SharedPreferencesUtil;
import com.syvero.toon.core.utils.AppContextUtils;
import com.syvero.toon.core.utils.SysUtils;
import com.syvero.toon.core.utils.toonimageloader.ToonImageConfig;
import com.syvero.toon.core.utils.toonimageloader.ToonImageLoader;
import com.syvero.toon.core.utils.toonimageloader.ToonUnlimitedDiskCache;
import com.syvero.toon.core.utils.toonimageloader.ToonUsingFreqLimitedMemoryCache;
import com.syvero.toon.hybrid.mwap.TNBToonBrowserApplication;
import com.syvero.toon.message.notification.provider.IRecentConversationProvider;
import com.syvero.toon.message.notification.provider.IRecentNoticeProvider;
import com.syvero.toon.message.utils.NotificationUtils;
import com.syvero.toon.pay.base.TNTToonPayContextUtils;
import com.syvero.toon.taf.contentSharing.controller.TNCIMController;
import com.tencent.bugly.crashreport.CrashReport;
import com.solvotec.im.utils.IMContextUtils;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class ToonApplication extends TNBToonBrowserApplication {

    /**
     * Assigned only in the main process during onCreate, so getInstance returns null before that
     * and in every other process.
     */
    private static ToonApplication mInstance;
    public static int shakeStatus;

    private static final int THREAD_POOL_MAX = 5;
    private static final int MAX_IMG_W_FOR_MEMORY_CACHE = 240;
    private static final int MAX_IMG_H_FOR_MEMORY_CACHE = 240;
    /**
     * 10 * 1024 * 1024 gives 10485760, the limit passed to the usage-frequency memory cache.
     */
    private static final int MEMORY_CACHE_SIZE_MAX = 10 * 1024 * 1024;

    private static final String MAIN_PROCESS_NAME = "com.syvero.toon";

    public static boolean PM_ASPECT_LOG = false;
    public static boolean isLoadOnMain = true;

    public static ToonApplication getInstance() {
        return mInstance;
    }

    @Override
    protected void attachBaseContext(Context base) {
        super.attachBaseContext(base);
        // Runs in attachBaseContext, before onCreate, so classes held in secondary dex files can
        // be loaded before any onCreate code needs them.
        MultiDex.install(this);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        String currentProcessName = AppContextUtils.getCurProcessName(this);
        // TextUtils.equals returns false for a null process name, so a name that cannot be read is
        // treated as a secondary process.
        if (!TextUtils.equals(currentProcessName, MAIN_PROCESS_NAME)) {
            AppContextUtils.initApp(this);
            IMContextUtils.initApp(this);
            return;
        }
        // Assigned before the remaining setup steps, so code reached from them can already call
        // getInstance.
        mInstance = this;
        initGlobalContext();
        //初始化DeviceID
        if (TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getDeviceId())) {
            SharedPreferencesUtil.getInstance().putDeviceId(SysUtils.getDeviceId(getApplicationContext()));
        }
        //初始化支付模块
        TNTToonPayContextUtils.initApp(this);
        //注册bugly
        initCrashReport();
        //注册imageloader
        initImageLoader();
        //hotfix
        HotFix.loadPatch(this);
        //友盟
        MobclickAgent.setDebugMode(true);
        NotificationUtils.getInstance().cancelAll();
        // 更新IP数据源
        RouterManager.getBasicRouterIps();
    }

    public void initGlobalContext() {
        AppContextUtils.initApp(this);
        IMContextUtils.initApp(this);
        // Read from the application's manifest metadata each time the global context is
        // initialized.
        PM_ASPECT_LOG = AppContextUtils.getBooleanMetaData("PM_ASPECT_LOG");
    }

    public void initCrashReport() {
        // The Bugly report setup runs only when the channel domain config is an empty string;
        // otherwise only the local crash handler below is installed.
        if (TextUtils.equals(CommonConfig.CHANNEL_DOMAIN, "")) {
            CrashReport.UserStrategy strategy = new CrashReport.UserStrategy(this);
            PackageInfo info = AppContextUtils.getPackageInfo(this);
            // With no package info, the strategy keeps its defaults and no channel, version or
            // package name is set.
            if (info != null) {
                strategy.setAppChannel(AppInfoUtil.getChannel());
                strategy.setAppVersion("" + info.versionName);
                strategy.setAppPackageName(info.packageName);
            }
            CrashReport.initCrashReport(getApplicationContext(), "YOUR_BUGLY_APP_ID", false, strategy);
        }
        // Installed whether or not the check above passed.
        CrashHandler crashHandler = CrashHandler.getInstance();
        crashHandler.init(getApplicationContext());
    }

    public void initImageLoader() {
        File diskCacheDir = new File(CommonFilePathConfig.DIR_APP_CACHE);
        ToonImageConfig config = new ToonImageConfig.Builder(getApplicationContext())
                .threadPoolSize(THREAD_POOL_MAX)
                .threadPriority(Thread.NORM_PRIORITY - 4)
                .memoryCache(new ToonUsingFreqLimitedMemoryCache(MEMORY_CACHE_SIZE_MAX))
                .memoryCacheExtraOptions(MAX_IMG_W_FOR_MEMORY_CACHE, MAX_IMG_H_FOR_MEMORY_CACHE)
                .tasksProcessingOrder(ToonImageConfig.TQueueProcessingType.FIFO)
                .diskCache(new ToonUnlimitedDiskCache(diskCacheDir))
                .build();
        ToonImageLoader.getInstance().init(config);
    }

    /**
     * Does nothing when no user id is stored. It calls getInstance for the badge, so it expects
     * the main-process onCreate to have run.
     */
    public static void updateAppBadgeNum() {
        if (!TextUtils.isEmpty(SharedPreferencesUtil.getInstance().getUserId())) {
            int count = 0;
            count += TNCIMController.getController().getNewMessageCount();
            IRecentNoticeProvider iRecentNoticeProvider = PublicProviderUtils.getProvider(IRecentNoticeProvider.class);
            // Each provider lookup may return null; a missing provider adds nothing to the total.
            if (null != iRecentNoticeProvider)
                count += iRecentNoticeProvider.getUnreadCount(null);
            IRecentConversationProvider iRecentConversationProvider = PublicProviderUtils.getProvider(IRecentConversationProvider.class);
            if (null != iRecentConversationProvider)
                count += iRecentConversationProvider.getUnReadMsgCount("0");
            count += FeedCardProvider.getInstance().getCardCount("1", "2");
            // For example, 3 IM messages, 2 notices, 0 conversations and 1 card give 6, which is
            // set as the badge; a total of 0 clears the badge instead.
            if (count > 0) {
                BadgeUtil.setBadgeCount(getInstance(), count);
            } else {
                BadgeUtil.resetBadgeCount(getInstance());
            }
        }
    }
}
