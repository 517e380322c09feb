/*
 * Constants for the invite-reward and sharing screens: relative request paths, intent extra keys,
 * share-source codes, share-channel codes, request codes, paging values and fixed share texts.
 * getDefaultShareContent turns the three SHARE_CONTENT texts into the list of default share
 * choices.
 */
package com.syvero.toon.ta.mystuffs.home.configs;

import com.syvero.toon.ta.mystuffs.home.models.bean.ShareContentBean;

import java.util.ArrayList;
import java.util.List;

/**
 * 邀请注册有奖
 */
public final class RewardInviteConfig {

    /**
     * Relative paths, not full URLs, so whatever sends them must supply the host part.
     */
    public static final String ENTER_RULE_URL = "/getInvitationRule";
    public static final String ENTER_RANK_URL = "/getProfitRanking";
    public static final String ENTER_FANS_DETAIL_URL = "/getFansDetail";
    public static final String INVITATION_PRIZE = "http://prize.sample.example";
    //0代表奖励推广，1代表名片分享，2代表群组分享，3代表活动分享, 4，代表下载页分享
    public static final String SHARE_SOURCE_REWARD = "0";
    public static final String SHARE_SOURCE_CARD = "1";
    public static final String SHARE_SOURCE_GROUP = "2";
    public static final String SHARE_SOURCE_EVENT = "3";
    public static final String SHARE_SOURCE_DOWNLOAD = "4";
    /**
     * The value "5" extends the source codes past the list in the comment above, which stops at 4.
     */
    public static final String SHARE_SOURCE_OTHER = "5";


    /**
     * Keys for extras passed between screens, kept apart from the display texts that follow.
     */
    public static final String FROMWHERE = "fromWhere";
    public static final String TITLE = "title";
    public static final String SHARE_MOBILE = "shareMobile";
    public static final String SHARE_TITLE = "快来下载toon";
    public static final String SHARE_CONTENT = "玩转社交、乐享服务、轻松工作、体验娱乐，在toon的世界里，我toon通搞的定！想和我一样？那就开启toon的旅程吧！";
    public static final String QRCODE_SHARE_CONTENT_CARD = "跟我一起玩toon吧，这是一个社交化服务平台，快来和我交换名片吧！";
    public static final String QRCODE_SHARE_CONTENT_GROUP = "跟我一起玩toon吧，这是一个社交化服务平台，快来加入我的群组吧！";
    public static final String QRCODE_SHARE_CONTENT_EVENT = "跟我一起玩toon吧，这是一个社交化服务平台，快来加入我的活动吧！";
    public static final String DOWNLOADHINT = "~下载地址 ";
    public static final String NAMEHINT = "----";
    public static final String DEFAULT_SHARE_URL = "https://app.sample.example";
    public static final String QRCODE_SHARE_URL = "https://app.sample.example";
    public static final String SHAREURL = "shareUrl";

    /**
     * Request codes are distinct values from 100 through 106 but are declared out of numeric
     * order, so a new code must avoid this whole range.
     */
    public static final int requestMyCode = 101;
    public static final int requestFansInfo = 100;
    public static final int requestProfitRank = 103;
    public static final int requestGetReward = 102;
    public static final int requestInviteNow = 104;
    public static final int requestFillCode = 105;
    public static final int requestInvitationLink = 106;
    /**
     * Compared as the text "1", not as a number.
     */
    public static final String ISINVITATIONED = "1";
    /**
     * Paging values: a count of 5 fetched from a start of 0.
     */
    public static final int FETCHNUM = 5;
    public static final int FETCHBEGIN = 0;

    public static final String SHARE_CONTENT_1 = "亲爱的，你还没玩toon吗？你out了，快点下载吧。下载后记得跟我交换名片哦！";
    public static final String SHARE_CONTENT_2 = "你好，我正在玩toon，这是个社交化服务平台，邀请你安装，记得跟我交换名片哦~";
    public static final String SHARE_CONTENT_3 = "你好，我们公司（蓝桥网络）投资数亿开发了toon产品，这是个社交化服务平台，超级棒！目前正在专业测试期，邀请你安装，记得跟我交换名片哦~";

    //1 微信好友，2 微信朋友圈，3 微博，4 qq，5 QQ空间，6本地短信，7 更多
    public static final int SHARE_WECHAT = 1;
    public static final int SHARE_WECHAT_CIRCLE = 2;
    public static final int SHARE_WEIBO = 3;
    public static final int SHARE_QQ = 4;
    public static final int SHARE_QQ_ZENO = 5;
    public static final int SHARE_MESSAGE = 6;
    public static final int SHARE_OTHER = 7;

    /**
     * Each call builds a new mutable list holding SHARE_CONTENT_1, _2 and _3 in that order, so a
     * caller may change it without affecting later calls. Only the first entry gets true as the
     * constructor flag; the other two get false.
     */
    public static List<ShareContentBean> getDefaultShareContent() {
        List<ShareContentBean> dataLists = new ArrayList<ShareContentBean>();
        ShareContentBean bean_1 = new ShareContentBean(SHARE_CONTENT_1, true);
        ShareContentBean bean_2 = new ShareContentBean(SHARE_CONTENT_2, false);
        ShareContentBean bean_3 = new ShareContentBean(SHARE_CONTENT_3, false);
        dataLists.add(bean_1);
        dataLists.add(bean_2);
        dataLists.add(bean_3);

        return dataLists;
    }
}
