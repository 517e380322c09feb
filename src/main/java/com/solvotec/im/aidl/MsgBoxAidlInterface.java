/*
 * Written out as the aidl tool writes it, from:
 * interface MsgBoxAidlInterface {
 *     void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, String aString);
 *     void ensureConnect(String mClientID, String mUserName, String mToken, String mDeviceId, String mIpAddress);
 *     void sendMessage(in TNMessage message, String topic);
 *     boolean isConnect();
 *     void getOfflineMsg(String fromId, String toId, int fromSeqId, int type, int nums);
 *     void destroyTMTP();
 * }
 */
package com.solvotec.im.aidl;

/**
 * 消息盒子服务(TNMsgBoxService)向消息中心提供的接口
 */
public interface MsgBoxAidlInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.solvotec.im.aidl.MsgBoxAidlInterface {
        /**
         * Interface token: the proxy writes it first into every call, the stub checks it with
         * enforceInterface, and the INTERFACE_TRANSACTION reply returns it, so both processes must
         * use the same string.
         */
        private static final java.lang.String DESCRIPTOR = "com.solvotec.im.aidl.MsgBoxAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Registering this object under the descriptor is what lets queryLocalInterface in
            // asInterface return it directly when caller and service share a process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.solvotec.im.aidl.MsgBoxAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.solvotec.im.aidl.MsgBoxAidlInterface asInterface(android.os.IBinder obj) {
            // A null binder yields null, so callers must check the result before use.
            if ((obj == null)) {
                return null;
            }
            // Inside the same process this finds the Stub itself, and calls go straight to it
            // without parceling; across processes it returns null and a Proxy is built instead.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.solvotec.im.aidl.MsgBoxAidlInterface))) {
                return ((com.solvotec.im.aidl.MsgBoxAidlInterface) iin);
            }
            // Each call on the proxy marshals its arguments and blocks on transact until the
            // service answers.
            return new com.solvotec.im.aidl.MsgBoxAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub is itself the binder that remote callers reach.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Each case reads arguments in exactly the order the matching Proxy method wrote them;
            // changing one side without the other shifts every later read.
            switch (code) {
                // Answers the framework's descriptor query without an interface token check.
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_basicTypes: {
                    // Throws SecurityException if the caller's leading token is not this
                    // descriptor, before any argument is read.
                    data.enforceInterface(DESCRIPTOR);
                    int _arg0 = data.readInt();
                    long _arg1 = data.readLong();
                    // Booleans travel as ints; any non-zero value reads as true, matching the 1 or
                    // 0 the proxy writes.
                    boolean _arg2 = (0 != data.readInt());
                    float _arg3 = data.readFloat();
                    double _arg4 = data.readDouble();
                    java.lang.String _arg5 = data.readString();
                    this.basicTypes(_arg0, _arg1, _arg2, _arg3, _arg4, _arg5);
                    // Marks the reply as successful; it must come before any result value because
                    // the proxy calls readException first.
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_ensureConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    java.lang.String _arg2 = data.readString();
                    java.lang.String _arg3 = data.readString();
                    java.lang.String _arg4 = data.readString();
                    // All five strings are passed through unchecked, so nulls reach the
                    // implementation as nulls.
                    this.ensureConnect(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_sendMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    com.solvotec.im.aidl.TNMessage _arg0;
                    // A leading 0 marks a null message; 1 marks a message whose fields follow in
                    // TNMessage's own order.
                    if ((0 != data.readInt())) {
                        _arg0 = com.solvotec.im.aidl.TNMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    // The topic is read after the message fields, so the message must consume
                    // exactly what its writeToParcel wrote.
                    java.lang.String _arg1 = data.readString();
                    this.sendMessage(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_isConnect: {
                    data.enforceInterface(DESCRIPTOR);
                    // The result is written after writeNoException, matching the proxy, which
                    // reads the exception header before the int.
                    boolean _result = this.isConnect();
                    reply.writeNoException();
                    reply.writeInt(((_result) ? (1) : (0)));
                    return true;
                }
                case TRANSACTION_getOfflineMsg: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _arg0 = data.readString();
                    java.lang.String _arg1 = data.readString();
                    // The three ints are read as sequence id, type and count, the same order as
                    // the getOfflineMsg parameters.
                    int _arg2 = data.readInt();
                    int _arg3 = data.readInt();
                    int _arg4 = data.readInt();
                    this.getOfflineMsg(_arg0, _arg1, _arg2, _arg3, _arg4);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_destroyTMTP: {
                    data.enforceInterface(DESCRIPTOR);
                    // No arguments; the token check alone guards the call.
                    this.destroyTMTP();
                    reply.writeNoException();
                    return true;
                }
            }
            // Unknown codes fall through to Binder's default handling, which handles framework
            // codes and otherwise reports the transaction as not handled.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Client-side half used when the service lives in another process; each method packs a
         * Parcel, sends it through mRemote and unpacks the reply.
         */
        private static class Proxy implements com.solvotec.im.aidl.MsgBoxAidlInterface {
            /**
             * Binder of the remote stub; every call goes through it and asBinder returns it.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            @Override
            public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException {
                // Both parcels come from a pool and are returned in the finally block, so they are
                // released even when transact or readException throws.
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeInt(anInt);
                    _data.writeLong(aLong);
                    // Encoded as 1 or 0 to match the stub's non-zero check.
                    _data.writeInt(((aBoolean) ? (1) : (0)));
                    _data.writeFloat(aFloat);
                    _data.writeDouble(aDouble);
                    _data.writeString(aString);
                    // Flags 0 makes this a two-way call, so the calling thread waits until the
                    // service method has finished.
                    mRemote.transact(Stub.TRANSACTION_basicTypes, _data, _reply, 0);
                    // Rethrows here any exception the service side recorded in the reply; a clean
                    // reply lets the method return normally.
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void ensureConnect(java.lang.String mClientID, java.lang.String mUserName, java.lang.String mToken, java.lang.String mDeviceId, java.lang.String mIpAddress) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // The five strings are written in parameter order, which the stub's five
                    // readString calls follow.
                    _data.writeString(mClientID);
                    _data.writeString(mUserName);
                    _data.writeString(mToken);
                    _data.writeString(mDeviceId);
                    _data.writeString(mIpAddress);
                    mRemote.transact(Stub.TRANSACTION_ensureConnect, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void sendMessage(com.solvotec.im.aidl.TNMessage message, java.lang.String topic) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A null message is sent as a single 0 so the stub recreates null; otherwise 1
                    // precedes the message fields.
                    if ((message != null)) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    // The topic goes after the message, so it is read only after TNMessage has
                    // consumed its nine fields.
                    _data.writeString(topic);
                    mRemote.transact(Stub.TRANSACTION_sendMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public boolean isConnect() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                // Assigned only inside the try; if transact or readException throws, the exception
                // leaves the method and this value is never returned.
                boolean _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    mRemote.transact(Stub.TRANSACTION_isConnect, _data, _reply, 0);
                    _reply.readException();
                    // The service's boolean comes back as an int; non-zero means true.
                    _result = (0 != _reply.readInt());
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public void getOfflineMsg(java.lang.String fromId, java.lang.String toId, int fromSeqId, int type, int nums) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(fromId);
                    _data.writeString(toId);
                    // The ints are written as fromSeqId, type, nums, the order the stub reads
                    // them.
                    _data.writeInt(fromSeqId);
                    _data.writeInt(type);
                    _data.writeInt(nums);
                    mRemote.transact(Stub.TRANSACTION_getOfflineMsg, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void destroyTMTP() throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Carries only the interface token; the service acts on the transaction code
                    // alone.
                    mRemote.transact(Stub.TRANSACTION_destroyTMTP, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Transaction codes are offsets from FIRST_CALL_TRANSACTION in declaration order; both
         * processes must agree on them, so inserting or reordering a method changes every later
         * code.
         */
        static final int TRANSACTION_basicTypes = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_ensureConnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_sendMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_isConnect = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getOfflineMsg = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_destroyTMTP = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
    }

    /**
     * Demonstrates some basic types that you can use as parameters
     * and return values in AIDL.
     */
    public void basicTypes(int anInt, long aLong, boolean aBoolean, float aFloat, double aDouble, java.lang.String aString) throws android.os.RemoteException;

    /**
     * 以给定的用户与地址连接IM(已在连接时忽略)
     */
    public void ensureConnect(java.lang.String mClientID, java.lang.String mUserName, java.lang.String mToken, java.lang.String mDeviceId, java.lang.String mIpAddress) throws android.os.RemoteException;

    /**
     * Sends one message under the given topic; a null message is carried through as null to the
     * service.
     */
    public void sendMessage(com.solvotec.im.aidl.TNMessage message, java.lang.String topic) throws android.os.RemoteException;

    /**
     * Blocks until the service reports its connection state.
     */
    public boolean isConnect() throws android.os.RemoteException;

    /**
     * 拉取 fromId 与 toId 之间 type 类型、序号 fromSeqId 之前的 nums 条离线消息
     */
    public void getOfflineMsg(java.lang.String fromId, java.lang.String toId, int fromSeqId, int type, int nums) throws android.os.RemoteException;

    /**
     * 断开IM并清除用户
     */
    public void destroyTMTP() throws android.os.RemoteException;
}
