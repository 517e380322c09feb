/*
 * Holds process-wide static settings, session flags and current-user state, plus a few helpers.
 * init must run before the directory fields or the package-private context are read. It keeps the
 * application context, creates seven folders under external files storage (or internal storage as
 * a fallback), records the image loader's cache folder and, on the first call that finds none,
 * resolves the launcher activity class. The helpers turn Chinese names into pinyin, format
 * millisecond timestamps and build RoomInfoBean records stamped with the user id from UserPrefs.
 */
package com.syvero.toon.util;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.nostra13.universalimageloader.utils.StorageUtils;
import com.syvero.toon.bean.RoomInfoBean;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;

import net.sourceforge.pinyin4j.PinyinHelper;
import net.sourceforge.pinyin4j.format.HanyuPinyinCaseType;
import net.sourceforge.pinyin4j.format.HanyuPinyinOutputFormat;
import net.sourceforge.pinyin4j.format.HanyuPinyinToneType;
import net.sourceforge.pinyin4j.format.HanyuPinyinVCharType;
import net.sourceforge.pinyin4j.format.exception.BadHanyuPinyinOutputFormatCombination;

/**
 * 应用的全局状态与配置
 */
public class AppConfig {

    /** userbean表issave字段：已保存为常用联系人 */
    public static final String SAVED_FLAG = "1";

    /** 组织机构（官方）群的群类型：成员取自本地组织机构树，不能修改 */
    public static final String officialGroupType = "2";
    /** 普通群的群类型，群详情页在收到类型前使用 */
    public static final String defaultGroupType = "1";

    /** 通讯录索引字母，分组按此顺序排列 */
    public static final String[] LETTERS = {"A", "B", "C", "D", "E", "F", "G", "H", "I", "J", "K",
            "L", "M", "N", "O", "P", "Q", "R", "S", "T", "U", "V", "W", "X", "Y", "Z", "#"};

    /** 发送前图片缩放的最大宽高（像素） */
    public static final int maxWidth = 720;
    public static final int maxHeight = 1280;

    /** 当前登录用户：id（服务登录成功时设置）、名字、头像地址 */
    public static String currentUserId;
    public static String currentUserName;
    public static String currentUserAvatar;
    /** 当前组织id，为空时按登录用户取分享列表 */
    public static String currentOrgId;

    /** 登录回复loginpwdstatus为"0"：进入主界面前先确认登录密码 */
    public static boolean pwdConfirmRequired = false;
    /** 引导页已看过；设置页重新打开引导前置为false，引导页的开始按钮只关闭引导 */
    public static boolean guideShown = true;
    /** 为true时主界面回到登录页 */
    public static boolean forceRelogin = false;
    /** 为true时"我"页面不用缓存，重新向服务器取用户信息 */
    public static boolean userInfoChanged = false;
    /** 服务器推送过通讯录更新 */
    public static boolean contactsUpdated = false;
    /** 登录页打开过 */
    public static boolean loginPageShown = false;
    /** 登录会话的app信息，退出登录时清空 */
    public static Object appInfo;

    /** 录音文件后缀，随所用录音方式设置 */
    public static String voiceSuffix = ".amr";

    /** 通知栏点击打开的界面：应用的启动界面，init时设置 */
    public static Class<?> launchActivityClass;
    /** 最近停止的界面 */
    public static Class<?> currentActivityClass;

    /** 文件夹，init时在应用的外部文件目录下建立，都以"/"结尾 */
    public static String imageDir;
    public static String cameraDir;
    public static String compressDir;
    public static String voiceDir;
    public static String headImageDir;
    public static String cacheDir;
    public static String downloadDir;
    /** 图片加载库的磁盘缓存目录，缓存文件名是地址的MD5 */
    public static String imageCacheDir;

    /** init时记下的应用Context，本包内读取设置时用 */
    static Context context;

    /**
     * 建立各文件夹并设置启动界面，可重复调用
     */
    public static void init(Context ctx) {
        // Holds the application context rather than the caller's, so this static field does not
        // keep an Activity alive.
        context = ctx.getApplicationContext();
        File root = context.getExternalFilesDir(null);
        // getExternalFilesDir returns null when shared storage is unavailable; falling back to
        // internal storage keeps every directory field non-null after init.
        if (root == null) {
            root = context.getFilesDir();
        }
        imageDir = makeDir(root, "image");
        cameraDir = makeDir(root, "camera");
        compressDir = makeDir(root, "compress");
        voiceDir = makeDir(root, "voice");
        headImageDir = makeDir(root, "head");
        cacheDir = makeDir(root, "cache");
        downloadDir = makeDir(root, "download");
        imageCacheDir = StorageUtils.getCacheDirectory(context).getAbsolutePath() + "/";

        // Only resolved while still null, so a value that is already set is kept across repeated
        // init calls.
        if (launchActivityClass == null) {
            Intent launch = context.getPackageManager().getLaunchIntentForPackage(
                    context.getPackageName());
            // With no launcher intent or no component, launchActivityClass stays null.
            ComponentName component = launch == null ? null : launch.getComponent();
            if (component != null) {
                try {
                    launchActivityClass = Class.forName(component.getClassName());
                } catch (ClassNotFoundException e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private static String makeDir(File root, String name) {
        File dir = new File(root, name);
        if (!dir.exists()) {
            dir.mkdirs();
        }
        // The trailing slash lets callers append a file name directly, as in voiceDir + "a.amr".
        return dir.getAbsolutePath() + "/";
    }

    /**
     * 汉字转为不带声调的小写拼音，其他字符原样保留，如"张三A"得到"zhangsanA"
     */
    public static String getPinyin(String name) {
        if (name == null) {
            return "";
        }
        // WITH_V writes ü as v, so 绿 becomes "lv".
        HanyuPinyinOutputFormat format = new HanyuPinyinOutputFormat();
        format.setCaseType(HanyuPinyinCaseType.LOWERCASE);
        format.setToneType(HanyuPinyinToneType.WITHOUT_TONE);
        format.setVCharType(HanyuPinyinVCharType.WITH_V);
        StringBuilder sb = new StringBuilder();
        for (int i = 0; i < name.length(); i++) {
            char c = name.charAt(i);
            String[] pinyins = null;
            try {
                // Characters without a pinyin reading give null and are appended unchanged; for
                // characters with several readings only the first one is kept.
                pinyins = PinyinHelper.toHanyuPinyinStringArray(c, format);
            } catch (BadHanyuPinyinOutputFormatCombination e) {
                e.printStackTrace();
            }
            if (pinyins != null && pinyins.length > 0) {
                sb.append(pinyins[0]);
            } else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    /**
     * 毫秒时间转为显示文字：withTime为true时"yyyy-MM-dd HH:mm"，否则"yyyy-MM-dd"
     */
    public static String formatTime(String millis, boolean withTime) {
        // millis must be decimal digits; surrounding whitespace is trimmed, but null throws
        // NullPointerException and non-numeric text throws NumberFormatException.
        long time = Long.parseLong(millis.trim());
        String pattern = withTime ? "yyyy-MM-dd HH:mm" : "yyyy-MM-dd";
        // A new formatter is built on each call and uses the device's default time zone and
        // locale.
        return new SimpleDateFormat(pattern).format(new Date(time));
    }

    /**
     * 单聊的群组记录：房间id是对方用户id，类型"1"，属于当前登录用户
     */
    public static RoomInfoBean createRoomInfo(Context ctx, String userId, String userName,
            String imgUrl) {
        RoomInfoBean bean = new RoomInfoBean();
        // In a one-to-one chat the room id is the peer's user id, so opening the same peer again
        // gives the same room id.
        bean.roomid = userId;
        bean.name = userName;
        bean.roomImageUrl = imgUrl;
        bean.item_type = "1";
        // The owner comes from UserPrefs, not from currentUserId.
        bean.user_id = UserPrefs.getInstance(ctx).getUserId();
        return bean;
    }

    /**
     * 群聊的群组记录，属于当前登录用户
     */
    public static RoomInfoBean createRoomInfo(Context ctx, String orgId, String roomId,
            String name, String roomImageUrl, String itemType, String usersIds,
            String orgsIds, int userCount) {
        // Every group field is taken from the arguments; only user_id is looked up.
        RoomInfoBean bean = new RoomInfoBean();
        bean.orgId = orgId;
        bean.roomid = roomId;
        bean.name = name;
        bean.roomImageUrl = roomImageUrl;
        bean.item_type = itemType;
        bean.usersids = usersIds;
        bean.orgsids = orgsIds;
        bean.usercount = userCount;
        bean.user_id = UserPrefs.getInstance(ctx).getUserId();
        return bean;
    }
}
