/*
 * Runs a foreground service that binds to a remote message-center service over AIDL, reads the
 * user id, token, IP address, user name and device id from it, and opens a connection through
 * ConnectModel. It also hands out its own MsgBoxAidlInterface binder, whose calls are forwarded to
 * ConnectModel and SendAndHandleMsg. The isBind and isConnect flags and mMsgCenterAidlInterface
 * are shared by the lifecycle callbacks, the binder stub and the death recipient. A
 * RemoteException, a null center interface and binder death each clear both flags and call
 * bindCenterService again, so onServiceConnected runs once more with a fresh binder.
 */
package com.solvotec.im.service;

import android.app.Notification;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.ServiceConnection;
import android.os.Build;
import android.os.IBinder;
import android.os.RemoteException;

import com.solvotec.im.R;
import com.solvotec.im.aidl.MsgBoxAidlInterface;
import com.solvotec.im.aidl.MsgCenterAidlInterface;
import com.solvotec.im.aidl.TNMessage;
import com.solvotec.im.utils.IMContextUtils;
import com.solvotec.im.utils.log.IMLog;

import java.util.HashMap;
import java.util.Map;

public class TNMsgBoxService extends Service implements ServiceConnection {
    private static final String TAG = TNMsgBoxService.class.getSimpleName();
    /**
     * InnerService also calls startForeground with this same id, so both services use one
     * notification id.
     */
    public static final int NOTIFICATION_ID = android.os.Process.myPid();
    private MsgCenterAidlInterface mMsgCenterAidlInterface;
    /**
     * Keyed by the connected component's class name, so onServiceDisconnected can find the
     * recipient it must unlink.
     */
    private Map<String, ClientDeathRecipient> mCenterServices = new HashMap<>();
    /**
     * Read by onStartCommand and onDestroy to decide whether to bind or unbind.
     */
    private boolean isBind = false;
    /**
     * Read only by onServiceDisconnected, where it gates unbinding and unlinking.
     */
    private boolean isConnect = false;

    /**
     * Keeps the binder token so that unlinkToDeath can later be called on the same binder with
     * this same recipient.
     */
    private class ClientDeathRecipient implements IBinder.DeathRecipient {
        IBinder mToken;
        String clientName;

        public ClientDeathRecipient(IBinder mToken, String serviceName) {
            this.mToken = mToken;
            this.clientName = serviceName;
        }

        @Override
        public void binderDied() {
            IMLog.log_e(TAG, clientName + " is dead……");
            // Both flags are cleared before rebinding, so a later onStartCommand does not bind a
            // second time while this bind is pending.
            isConnect = false;
            isBind = false;
            bindCenterService();
        }
    }

    @Override
    public void onServiceConnected(ComponentName name, IBinder service) {
        IMLog.log_i(TAG, "on service connected component name is:" + name.getClassName());

        ClientDeathRecipient deathRecipient = new ClientDeathRecipient(service, name.getClassName());
        try {
            // Linking comes before the interface is stored: if the binder is already dead,
            // linkToDeath throws RemoteException and the catch block rebinds.
            service.linkToDeath(deathRecipient, 0);
            mMsgCenterAidlInterface = MsgCenterAidlInterface.Stub.asInterface(service);
            if (mMsgCenterAidlInterface != null) {
                // SendAndHandleMsg uses this same center interface for its own calls.
                SendAndHandleMsg.getInstance().setMsgCenterAidlInterface(mMsgCenterAidlInterface);
                mCenterServices.put(name.getClassName(), deathRecipient);
                isConnect = true;
                isBind = true;
            } else {
                isConnect = false;
                isBind = false;
                bindCenterService();
            }
            // getParamsFromAidl must run before connect so that the five fields hold values read
            // from the center. If the interface is null, it triggers one more bindCenterService
            // call.
            getParamsFromAidl();
            ConnectModel.getInstance().connect(clientId, userName, token, deviceId, ipAddress);
        } catch (RemoteException e) {
            IMLog.log_e(TAG, "iBinder link to death is failed:" + e.getMessage());
            isBind = false;
            isConnect = false;
            bindCenterService();
        }
    }

    @Override
    public void onServiceDisconnected(ComponentName name) {
        IMLog.log_i(TAG, "on service disconnected component name is:" + name.getClassName());
        // Cleanup runs only after a successful connect that stored a recipient. Unlinking stops
        // this binder's binderDied from starting another rebind.
        if (isConnect && mCenterServices.size() > 0) {
            unbindService(this);
            ClientDeathRecipient deathRecipient = mCenterServices.get(name.getClassName());
            if (deathRecipient != null) {
                deathRecipient.mToken.unlinkToDeath(deathRecipient, 0);
            }
            mCenterServices.remove(name.getClassName());
        }
        // Both flags are cleared on every path, so the next onStartCommand binds again.
        isConnect = false;
        isBind = false;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        IMContextUtils.initApp(this);

        // Below API 18, only this service goes foreground. From 18 on, it also starts
        // InnerService, which goes foreground with the same id and then stops itself.
        if (Build.VERSION.SDK_INT < 18) {
            startForeground(NOTIFICATION_ID, new Notification());
        } else {
            Intent innerIntent = new Intent(this, InnerService.class);
            startService(innerIntent);
            startForeground(NOTIFICATION_ID, new Notification());
        }

        // Registered here and unregistered in onDestroy through unRegisterBroadcastReceive.
        registerReceiver();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        unRegisterBroadcastReceive();
        // Unbinds only while bound, using isBind to guard the call.
        if (isBind) {
            unbindService(this);
        }
        isBind = false;
        isConnect = false;
    }

    private void bindCenterService() {
        // The action and the target package come from string resources. The explicit package is
        // needed because newer Android versions reject binding with an implicit service intent.
        Intent intent = new Intent(getString(R.string.center_action));
        intent.setPackage(getString(R.string.toon_package));
        bindService(intent, this, BIND_AUTO_CREATE);
    }

    private TickReceiver mTickReceiver;

    private void registerReceiver() {
        // ACTION_TIME_TICK arrives once a minute, and only to receivers registered at runtime like
        // this one.
        IntentFilter intent = new IntentFilter(Intent.ACTION_TIME_TICK);
        mTickReceiver = new TickReceiver();
        registerReceiver(mTickReceiver, intent);
    }

    /**
     * 后台Service保活
     */
    public static class InnerService extends Service {
        @Override
        public int onStartCommand(Intent intent, int flags, int startId) {
            IMLog.log_d(TAG, "start inner service");
            // Goes foreground under the shared id and stops itself at once. Its onDestroy then
            // calls stopForeground(true), which removes its notification.
            startForeground(NOTIFICATION_ID, new Notification());
            stopSelf();
            return super.onStartCommand(intent, flags, startId);
        }

        @Override
        public IBinder onBind(Intent intent) {
            return null;
        }

        @Override
        public void onDestroy() {
            stopForeground(true);
            super.onDestroy();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        IMLog.log_d(TAG, "onStartCommand :\n isBind=" + isBind);
        // Binds only when not bound. getParamsFromAidl then re-reads the credentials if the
        // interface is present, or rebinds if it is not.
        if (!isBind) {
            bindCenterService();
        }
        getParamsFromAidl();
        // If the process is killed, the system restarts the service and delivers the last intent
        // again.
        return START_REDELIVER_INTENT;
    }

    private String clientId;
    private String userName;
    private String deviceId;
    private String token;
    private String ipAddress;

    /**
     * Reads the five values in a fixed order. A RemoteException partway through leaves the earlier
     * fields updated and the later ones unchanged, then clears both flags and rebinds.
     */
    private void getParamsFromAidl() {
        try {
            if (mMsgCenterAidlInterface != null) {
                clientId = mMsgCenterAidlInterface.getUserId();
                token = mMsgCenterAidlInterface.getToken();
                ipAddress = mMsgCenterAidlInterface.getImIpAddress();
                userName = mMsgCenterAidlInterface.getUserName();
                deviceId = mMsgCenterAidlInterface.getDeviceId();
            } else {
                isBind = false;
                isConnect = false;
                bindCenterService();
            }
        } catch (RemoteException e) {
            IMLog.log_e(TAG, "getParamsFromIntent is error =" + e.getMessage());
            isBind = false;
            isConnect = false;
            bindCenterService();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {

        IMLog.log_d(TAG, "onBind,isBind:" + isBind);
        // Every client gets the same mBinder stub.
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        IMLog.log_d(TAG, "onUnbind,isBind:" + isBind);
        return super.onUnbind(intent);
    }

    /**
     * Calls from other processes arrive on binder threads, not on the main thread.
     */
    MsgBoxAidlInterface.Stub mBinder = new MsgBoxAidlInterface.Stub() {
        @Override
        public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString) throws RemoteException {
        }

        @Override
        public void ensureConnect(String mClientID, String mUserName, String mToken, String mDeviceId, String mIpAddress) throws RemoteException {
            // Connects with the caller's arguments, not with the fields read from the center.
            ConnectModel.getInstance().connect(mClientID, mUserName, mToken, mDeviceId, mIpAddress);
        }

        @Override
        public void sendMessage(TNMessage message, String topic) throws RemoteException {
            SendAndHandleMsg.getInstance().sendMsgByTMTP(message);
        }

        @Override
        public boolean isConnect() throws RemoteException {
            return ConnectModel.getInstance().isConnect();
        }

        @Override
        public void getOfflineMsg(String fromId, String toId, int fromSeqId, int type, int nums) throws RemoteException {
            SendAndHandleMsg.getInstance().getOffLineMsgReq(fromId, toId, fromSeqId, type, nums);
        }

        @Override
        public void destroyTMTP() throws RemoteException {
            // Clears the stored credentials and isConnect, but leaves isBind and the center
            // binding in place.
            ConnectModel.getInstance().logoutTMTP();
            clientId = null;
            userName = null;
            deviceId = null;
            token = null;
            ipAddress = null;
            isConnect = false;
        }
    };

    private void unRegisterBroadcastReceive() {
        // Pairs with the registerReceiver call made in onCreate.
        unregisterReceiver(mTickReceiver);
    }
}
