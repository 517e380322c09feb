// Stand-in for ShareSDK's init/stop (no registry serves it): the share service is not rebuilt here.
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static void stopSDK(Context context) {
    }
}
