/*
 * Keeps one shared IMConnection per process and manages its lifecycle. connect checks the
 * credentials, stores them and calls initTMTP. initTMTP either reuses the existing connection, if
 * its socket can be re-established, or splits the address into host and port and starts a new
 * IMConnection. A volatile isConnectOperate flag stops connect attempts from overlapping; it is
 * cleared when reuse succeeds, when the address cannot be split, or by logoutTMTP, which also
 * closes and drops the connection and wipes the stored credentials. Network changes are passed to
 * the live connection as net-state codes, and getConnection hands it to the message sender.
 */
package com.solvotec.im.service;

import android.text.TextUtils;

import com.solvotec.im.protocol.IMConnection;
import com.solvotec.im.utils.IMContextUtils;
import com.solvotec.im.utils.log.IMLog;

import java.util.List;
import java.util.Random;

class ConnectModel {

    private static final String TAG = ConnectModel.class.getSimpleName();
    /**
     * Created lazily with double-checked locking; volatile so another thread never sees a partly
     * built instance.
     */
    private static volatile ConnectModel instance;

    private IMConnection mIMConnection;
    /**
     * Passed to each new IMConnection as its device type and never changed in this class.
     */
    private int mDeviceType = 2;
    /**
     * True from the moment connect accepts its parameters until reuse succeeds, the address is
     * rejected, or logoutTMTP runs. While it is true, further connect calls return at once. It
     * stays true after a new connection has been started.
     */
    private volatile boolean isConnectOperate = false;

    /**
     * Last accepted connection parameters, all cleared together by logoutTMTP; of these, only
     * clientId is read back, through getClientId.
     */
    private String clientId;
    private String userName;
    private String token;
    private String ipAddress;
    private String deviceId;

    public static ConnectModel getInstance() {
        if (instance == null) {
            synchronized (ConnectModel.class) {
                if (instance == null) {
                    instance = new ConnectModel();
                }
            }
        }
        return instance;
    }

    /**
     * 判断参数是否不合适
     *
     * @return 任一必需参数为空时返回true
     */
    private boolean checkParamsIsValid(String clientId, String token, String ipAddress, String userName, String deviceId) {
        // The token is masked in the log; the other values are logged as given.
        IMLog.log_d(TAG, "\n clientId=" + clientId
                + "\n token=" + (TextUtils.isEmpty(token) ? "" : "***")
                + "\n ipAddress=" + ipAddress
                + "\n userName=" + userName
                + "\n deviceId=" + deviceId);
        // A true result means the parameters are rejected: an empty clientId, token, ipAddress or
        // userName fails the check, while deviceId is only logged and may be empty.
        return TextUtils.isEmpty(clientId)
                || TextUtils.isEmpty(token)
                || TextUtils.isEmpty(ipAddress)
                || TextUtils.isEmpty(userName);
    }

    /**
     * need to lock
     */
    public synchronized void connect(String clientId, String userName, String token, String deviceId, String ipAddress) {
        // Because the method is synchronized and checks the flag, a second caller that arrives
        // while an attempt is marked in progress is dropped, not queued.
        if (isConnectOperate) {
            IMLog.log_i(TAG, "connect is connecting,return ……");
            return;
        }
        boolean isValid = checkParamsIsValid(clientId, token, ipAddress, userName, deviceId);
        if (isValid) {
            IMLog.log_i(TAG, "connect params is not valid, initTMTP is failed");
            return;
        }
        // Set before initTMTP so that the failure paths inside it can reset it.
        isConnectOperate = true;
        this.clientId = clientId;
        this.userName = userName;
        this.token = token;
        this.ipAddress = ipAddress;
        this.deviceId = deviceId;
        initTMTP(clientId, userName, token, deviceId, ipAddress);
    }

    public boolean isConnect() {
        return mIMConnection != null && mIMConnection.isConnect();
    }

    void netWorkAvailable() {
        if (mIMConnection != null) {
            mIMConnection.setNetState(4);
        }
    }

    void netWorkUnavailable() {
        if (mIMConnection != null) {
            mIMConnection.setNetState(5);
        }
    }

    void logoutTMTP() {
        if (mIMConnection != null) {
            // Closes the socket, interrupts the connection and drops the reference, so the next
            // initTMTP cannot reuse it and builds a new one.
            mIMConnection.closeCurrSocket();
            mIMConnection.interrupt();
            mIMConnection = null;
        }
        clientId = null;
        userName = null;
        token = null;
        ipAddress = null;
        deviceId = null;
        // Resetting the flag lets connect run again.
        isConnectOperate = false;
    }

    /**
     * 登录TMTP, 将user、client、deviceId和token传给tmtp
     */
    private void initTMTP(String clientId, String userName, String token, String deviceId, String ipAddress) {
        if (mIMConnection != null) {
            // An existing connection is tried first: its net state is refreshed from the current
            // network (4 when available, 5 otherwise), and if ensureConnectSocket reports success
            // no new connection is made.
            mIMConnection.setNetState(IMContextUtils.isNetworkAvailable() ? 4 : 5);
            boolean isSuccess = mIMConnection.ensureConnectSocket();
            if (isSuccess) {
                isConnectOperate = false;
                return;
            }
        }
        final String[] port = {"20001", "20002"};
        final String[] host = {"203.0.113.10"};
        // A port is picked at random from the two; with a single host the host index is always 0.
        int portIndex = new Random().nextInt(port.length);
        int hostIndex = new Random().nextInt(host.length);

        // 特定标记的地址替换为固定的地址
        if (ipAddress.contains("10269")) {
            ipAddress = host[hostIndex] + ":" + port[portIndex];
        }
        if (ipAddress.contains("12345")) {
            ipAddress = "172.28.18.40" + ":" + port[portIndex];
        }
        // Only an address that splits into exactly two parts is accepted, for example
        // "host:20001". Anything else logs an error and clears the flag so connect can be tried
        // again.
        String[]  ipPort = ipAddress.split(":");
        if (ipPort.length == 2) {
            String url = "tcp://" + ipPort[0] + ":" + ipPort[1];
            IMLog.log_i(TAG, "url:" + url + "\ntoken:" + (TextUtils.isEmpty(token) ? "" : "***") + "\nclient:" + clientId + "\nuserName:" + userName + "\ndeviceId:" + deviceId);
            // The port text is parsed into an int here.
            connectToNewProtocol(ipPort[0], Integer.valueOf(ipPort[1]), userName, clientId, token, deviceId);
        } else {
            IMLog.log_e(TAG, "Ip from server is error!" + ipAddress);
            isConnectOperate = false;
        }

    }

    /**
     * 使用新版TMTP
     *
     * @param host     ip地址，后台返回的ip地址
     * @param port     端口
     * @param userName user
     * @param clientId client
     */
    private void connectToNewProtocol(String host, int port, String userName, String clientId, String token, String deviceId) {
        // The socket of any previous connection is closed before the connection is replaced.
        if (mIMConnection != null) {
            mIMConnection.closeCurrSocket();
            mIMConnection = null;
        }
        IMLog.log_d(TAG, "TMTPConnection is connecting");
        mIMConnection = new IMConnection();
        mIMConnection.setHost(host);
        mIMConnection.setPort(port);
        mIMConnection.setClientId(clientId);
        mIMConnection.setUserName(userName);
        mIMConnection.setDevice_type(mDeviceType);
        mIMConnection.setDeviceId(deviceId);
        mIMConnection.setToken(token);
        // start begins the connection; isConnectOperate stays set after this point.
        mIMConnection.start();
    }

    /**
     * 使用新版TMTP
     *
     * @param addressList ip list, e.g.tcp://ip1:port1, tcp://ip2:port2
     * @param userName    user
     * @param clientId    client
     */
    private void connectToNewProtocol(List<String> addressList, String userName, String clientId, String token) {
        if (mIMConnection != null) {
            mIMConnection.closeCurrSocket();
            mIMConnection = null;
        }
        IMLog.log_d(TAG, "TMTPConnection is connecting");
        mIMConnection = new IMConnection();
        mIMConnection.setAddressList(addressList);
        mIMConnection.setClientId(clientId);
        mIMConnection.setUserName(userName);
        mIMConnection.setDevice_type(mDeviceType);
        mIMConnection.setToken(token);
        mIMConnection.start();
        IMLog.log_d(TAG, "TMTPConnection is connected");
    }

    public IMConnection getConnection() {
        return mIMConnection;
    }

    public String getClientId() {
        return clientId;
    }
}
