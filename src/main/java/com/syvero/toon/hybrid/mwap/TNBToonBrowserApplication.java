/*
 * Application subclass that, only in the process named com.syvero.toon, stores itself as a
 * singleton, creates a key/value cache and a root folder, and then starts a worker thread. That
 * thread syncs two server maps into preferences and then pre-deploys bundled zip assets. The zip
 * step runs once per app version code. The class also tracks the current and previous TNBWebView
 * so other code can reach them through getInstance. In any other process instance and data stay
 * null.
 */
package com.syvero.toon.hybrid.mwap;

import android.app.Application;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.networkbench.agent.impl.instrumentation.NBSJSONObjectInstrumentation;
import com.syvero.toon.core.utils.AppContextUtils;
import com.syvero.toon.hybrid.mwap.browserhttpserver.config.TNBConfig;
import com.syvero.toon.hybrid.mwap.net.TNBNetWork;
import com.syvero.toon.hybrid.mwap.utils.TNBDataUtils;
import com.syvero.toon.hybrid.mwap.utils.TNBLogUtil;
import com.syvero.toon.hybrid.mwap.utils.natives.TNBNetUtils;
import com.syvero.toon.hybrid.mwap.view.TNBWebView;

import java.io.File;
import java.io.InputStream;
import java.util.Collections;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class TNBToonBrowserApplication extends Application{
	
	private static TNBToonBrowserApplication instance;
	
    private Map<String, Object> data;
    
    private Map<String, String> namespaceMap = Collections.synchronizedMap(new HashMap<String, String>());
    
    public TNBWebView currentwebview; // 当前展示的toonbrowser
    
    public TNBWebView previousWebview; // 上一个展示的toonbrowser
    
    private static final String TOON_PROCESS_NAME = "com.syvero.toon";

    @Override
    public void onCreate() {
        super.onCreate();
        // The process-name check keeps secondary processes from repeating network and file setup;
        // in those processes getInstance returns null.
        if(TextUtils.equals(AppContextUtils.getCurProcessName(this), TOON_PROCESS_NAME)){// toon的process
            initData();
        }
    }

    private void initData() {
        // The instance is set before the worker thread starts, so code running on that thread can
        // already use getInstance.
        instance = this;
        //初始化缓存数据Map
        data = new Hashtable<String, Object>();

        // The root folder and network utils are set up on the calling thread, before the worker
        // starts.
        setRootwebinfo();
        TNBNetUtils.init(this);

        // The three steps run one after another on a single thread. UpdateMethodMap catches only
        // JSONException, so any other exception there ends the thread before the business map and
        // zip steps run.
        new Thread(){
            @Override
            public void run() {
                //更新方法Map
                UpdateMethodMap();

                //更新专有云业务模块Map
                UpdateBusinessMap();

                //预部署Zip包
                deployInternalZip();
            }
        }.start();
    }

    /**
     * Deploys the bundled zips unless the stored flag is "true" and the stored version code
     * matches the current one. Example: stored "true" and "12" with current 12 skips the deploy;
     * after an update to 13 it runs again.
     */
    public void deployInternalZip() {
        //首次启动判断
        boolean state = false;
        String preDeployState = TNBAppSharedPref.getInstance(this).getData("preDeployState");
        String appVersionCode = TNBAppSharedPref.getInstance(this).getData("appVersionCode");

        String currentVersionCode = "";
        try {
            // If the package lookup fails, the version stays "" and is stored as "".
            currentVersionCode = getPackageManager().getPackageInfo(getPackageName(), 0).versionCode + "";
        } catch (PackageManager.NameNotFoundException e1) {
            e1.printStackTrace();
        }

        if(preDeployState != null && appVersionCode != null && preDeployState.equals("true") && appVersionCode.equals(currentVersionCode))
            state = true;


        if(!state) {
            try {
                // namespaceMap is filled only when a deploy runs, so on a launch that skips
                // deployment isNameSpaceInMap returns false for these names.
                namespaceMap.put("webGeneral.public.dev.syvero.com", "webGeneral.public.dev.syvero.com.zip");
                namespaceMap.put("webGeneral.pluginDetails.dev.syvero.com", "webGeneral.pluginDetails.dev.syvero.com.zip");
                namespaceMap.put("circleReader", "circleReader.zip");

                for (Map.Entry<String, String> entry : namespaceMap.entrySet()) {
                    try {
                        // Each asset is opened on its own, so a missing zip is logged and the loop
                        // moves on to the others.
                        InputStream inputstream1 = getResources().getAssets().open(entry.getValue());
                        TNBDataUtils.preDeploy(entry.getKey(), inputstream1);
                    }catch(Exception e) {
                        TNBLogUtil.error(entry.getValue()+"文件不存在");
                    }
                }
                // The done flag is saved even if some assets failed in the inner catch, so those
                // assets are not retried until the version code changes.
                TNBAppSharedPref.getInstance(this).setData("preDeployState", "true");
                TNBAppSharedPref.getInstance(this).setData("appVersionCode", currentVersionCode);
            } catch (Exception e) {
                TNBLogUtil.error(e);
            }
        }
    }


    /**
     * 存储数据
     * @param key
     * @param value
     */
    public void putData(String key, Object value) {
        // The Hashtable is created lazily for processes where initData never ran; Hashtable throws
        // NullPointerException for a null key or value.
        if(data != null) {
            data.put(key, value);
        }else {
            data = new Hashtable<String, Object>();
            data.put(key, value);
        }
    }

    /**
     * 取数据
     * @param key
     * @return
     */
    public Object getData(String key) {
        // Returns null both for an absent key and when the cache was never created.
        return data != null?data.get(key): null;
    }

    public TNBWebView getCurrentwebview() {
        return currentwebview;
    }

    /**
     * 设置当前展示的webview
     * @param currentwebview
     */
    public void setCurrentwebview(TNBWebView currentwebview) {

        // On the first call both fields point to the new view. Example: setting A gives previous A
        // and current A; then setting B gives previous A and current B.
        if(this.currentwebview == null) //第一个webview
            previousWebview = currentwebview;
        else
            previousWebview = this.currentwebview;
        this.currentwebview = currentwebview;
    }

    /**
     * 更新Method Handler Map
     */
    private void UpdateMethodMap() {
                JSONObject result = TNBNetWork.getInstance().requestMethodMap();
                try {
                    Iterator<String> keys = result.keys();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        // Each server key is stored as a handler name with its string value, one
                        // entry at a time.
                        TNBAppSharedPref.getInstance(getApplicationContext()).setHandlerName(key, result.getString(key));
                    }
                } catch (JSONException e) {
                    TNBLogUtil.error(e);
                }
    }

    /**
     * 更新专有云业务模块Map
     */
    private void UpdateBusinessMap() {
        try {
            JSONObject jsonsrc = null;
            String result = TNBNetWork.getInstance().requestBusinessMap(getApplicationContext());
            if(result != null) {
                try {
                    jsonsrc = NBSJSONObjectInstrumentation.init(result);
                    Iterator<String> keys = jsonsrc.keys();
                    // Entries are added to or overwritten in the businessMap preferences; keys the
                    // server no longer sends are not removed. commit writes synchronously on this
                    // worker thread.
                    SharedPreferences bussinessMap = getApplicationContext().getSharedPreferences("businessMap", MODE_PRIVATE);
                    SharedPreferences.Editor editor = bussinessMap.edit();
                    while(keys.hasNext()) {
                        String key = keys.next();
                        editor.putString(key, jsonsrc.getString(key));
                    }
                    editor.commit();
                } catch (JSONException e) {
                    TNBLogUtil.error(e);
                }
            }
        } catch (Exception e) {
            TNBLogUtil.error(e);
        }

    }

    /**
     * 创建root目录
     */
    public void setRootwebinfo(){
        // The root path is built from the package name, and TNBConfig.ROOTPATH is set whether or
        // not mkdirs succeeded.
        String rootpath = "/data/data/" + getPackageName() + "/syvero/";
        //初始化root目录
        File rootdir = new File(rootpath);
        if(!rootdir.exists()) {
            rootdir.mkdirs();
        }
        TNBConfig.ROOTPATH = rootpath;
    }

    public boolean isNameSpaceInMap(String nameSpace){
        return namespaceMap.containsKey(nameSpace);
    }


    public static TNBToonBrowserApplication getInstance() {
        return instance;
    }


    /**
     * Drops both webview references so the application no longer holds those views.
     */
    public void release() {
        currentwebview = null;
        previousWebview = null;
    }

}
