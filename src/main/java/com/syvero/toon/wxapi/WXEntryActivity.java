/*
 * Uses all of WXCallbackActivity's behaviour unchanged.
 */
package com.syvero.toon.wxapi;

import com.umeng.socialize.weixin.view.WXCallbackActivity;

public class WXEntryActivity extends WXCallbackActivity {
   //微信回调类
}
