/*
 * Written out as the aidl tool writes it, from:
 * interface MsgCenterAidlInterface {
 *     String getUserId();
 *     String getUserName();
 *     String getToken();
 *     String getDeviceId();
 *     String getImIpAddress();
 *     void receiveMessage(in TNMessage message);
 *     void receiveOfflineMessage(in List<TNMessage> messages);
 *     void messageSendSuccess(String msgId, int type, long seqId);
 *     void messageSendFailure(String msgId, int type);
 * }
 */
package com.solvotec.im.aidl;

/**
 * 消息中心(绑定消息盒子的应用)向消息盒子提供的接口：登录用户与IM地址，接收消息与发送结果
 */
public interface MsgCenterAidlInterface extends android.os.IInterface {
    /**
     * Local-side IPC implementation stub class.
     */
    public static abstract class Stub extends android.os.Binder implements com.solvotec.im.aidl.MsgCenterAidlInterface {
        /**
         * Token both sides must share: the proxy writes it at the start of every call, onTransact
         * checks it, and INTERFACE_TRANSACTION answers with it.
         */
        private static final java.lang.String DESCRIPTOR = "com.solvotec.im.aidl.MsgCenterAidlInterface";

        /**
         * Construct the stub at attach it to the interface.
         */
        public Stub() {
            // Attaching under the descriptor lets queryLocalInterface find this object when the
            // caller is in the same process.
            this.attachInterface(this, DESCRIPTOR);
        }

        /**
         * Cast an IBinder object into an com.solvotec.im.aidl.MsgCenterAidlInterface interface,
         * generating a proxy if needed.
         */
        public static com.solvotec.im.aidl.MsgCenterAidlInterface asInterface(android.os.IBinder obj) {
            // Returns null for a null binder, so the caller must handle that before making calls.
            if ((obj == null)) {
                return null;
            }
            // A same-process binder yields the Stub itself, whose methods are then called directly
            // with no parceling; a remote one yields null here.
            android.os.IInterface iin = obj.queryLocalInterface(DESCRIPTOR);
            if (((iin != null) && (iin instanceof com.solvotec.im.aidl.MsgCenterAidlInterface))) {
                return ((com.solvotec.im.aidl.MsgCenterAidlInterface) iin);
            }
            // Otherwise calls are wrapped in a Proxy that marshals them over the binder.
            return new com.solvotec.im.aidl.MsgCenterAidlInterface.Stub.Proxy(obj);
        }

        @Override
        public android.os.IBinder asBinder() {
            // The stub serves as its own binder.
            return this;
        }

        @Override
        public boolean onTransact(int code, android.os.Parcel data, android.os.Parcel reply, int flags) throws android.os.RemoteException {
            // Every case reads arguments in the same order the Proxy writes them and writes
            // results after writeNoException, since the proxy reads the exception header first.
            switch (code) {
                case INTERFACE_TRANSACTION: {
                    reply.writeString(DESCRIPTOR);
                    return true;
                }
                case TRANSACTION_getUserId: {
                    data.enforceInterface(DESCRIPTOR);
                    // The five getters share one shape: token check, call, success header, then
                    // the string, which may be null.
                    java.lang.String _result = this.getUserId();
                    reply.writeNoException();
                    // A null string written here reads back as null in the proxy.
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getUserName: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getUserName();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getToken: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getToken();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getDeviceId: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getDeviceId();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_getImIpAddress: {
                    data.enforceInterface(DESCRIPTOR);
                    java.lang.String _result = this.getImIpAddress();
                    reply.writeNoException();
                    reply.writeString(_result);
                    return true;
                }
                case TRANSACTION_receiveMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    com.solvotec.im.aidl.TNMessage _arg0;
                    if ((0 != data.readInt())) {
                        // Present only when the leading int is non-zero; a 0 gives the
                        // implementation a null message.
                        _arg0 = com.solvotec.im.aidl.TNMessage.CREATOR.createFromParcel(data);
                    } else {
                        _arg0 = null;
                    }
                    this.receiveMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_receiveOfflineMessage: {
                    data.enforceInterface(DESCRIPTOR);
                    java.util.List<com.solvotec.im.aidl.TNMessage> _arg0;
                    // Rebuilds the list from a count followed by each element through
                    // TNMessage.CREATOR, so the elements are new objects built by the TNMessage
                    // parcel constructor.
                    _arg0 = data.createTypedArrayList(com.solvotec.im.aidl.TNMessage.CREATOR);
                    this.receiveOfflineMessage(_arg0);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_messageSendSuccess: {
                    data.enforceInterface(DESCRIPTOR);
                    // Read as message id, type, then the long sequence id; the long must stay a
                    // long on both sides or the parcel positions drift.
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    long _arg2 = data.readLong();
                    this.messageSendSuccess(_arg0, _arg1, _arg2);
                    reply.writeNoException();
                    return true;
                }
                case TRANSACTION_messageSendFailure: {
                    data.enforceInterface(DESCRIPTOR);
                    // Failure carries only the message id and type, no sequence id.
                    java.lang.String _arg0 = data.readString();
                    int _arg1 = data.readInt();
                    this.messageSendFailure(_arg0, _arg1);
                    reply.writeNoException();
                    return true;
                }
            }
            // Codes not listed here go to Binder's default, which handles framework codes and
            // otherwise returns false.
            return super.onTransact(code, data, reply, flags);
        }

        /**
         * Remote half of the interface, used by a process that holds only a binder to the message
         * center.
         */
        private static class Proxy implements com.solvotec.im.aidl.MsgCenterAidlInterface {
            /**
             * The remote binder all calls are sent through.
             */
            private android.os.IBinder mRemote;

            Proxy(android.os.IBinder remote) {
                mRemote = remote;
            }

            @Override
            public android.os.IBinder asBinder() {
                return mRemote;
            }

            /**
             * Shared body of the five no-argument getters: it sends only the token under the given
             * code and reads one string back, so any getter added this way must have a stub case
             * that writes exactly one string after writeNoException.
             */
            private java.lang.String readString(int code) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                java.lang.String _result;
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // A blocking two-way call; the thread waits for the message center's getter to
                    // return.
                    mRemote.transact(code, _data, _reply, 0);
                    // Throws here any exception recorded by the remote side, before the string is
                    // read.
                    _reply.readException();
                    _result = _reply.readString();
                } finally {
                    // Parcels are pooled; the finally block returns both even when the call
                    // throws, and they must not be touched afterward.
                    _reply.recycle();
                    _data.recycle();
                }
                return _result;
            }

            @Override
            public java.lang.String getUserId() throws android.os.RemoteException {
                // Each getter differs only in the transaction code, which selects the stub case.
                return readString(Stub.TRANSACTION_getUserId);
            }

            @Override
            public java.lang.String getUserName() throws android.os.RemoteException {
                return readString(Stub.TRANSACTION_getUserName);
            }

            @Override
            public java.lang.String getToken() throws android.os.RemoteException {
                return readString(Stub.TRANSACTION_getToken);
            }

            @Override
            public java.lang.String getDeviceId() throws android.os.RemoteException {
                return readString(Stub.TRANSACTION_getDeviceId);
            }

            @Override
            public java.lang.String getImIpAddress() throws android.os.RemoteException {
                return readString(Stub.TRANSACTION_getImIpAddress);
            }

            @Override
            public void receiveMessage(com.solvotec.im.aidl.TNMessage message) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes 1 then the message's nine fields, or a lone 0 for null, matching the
                    // stub's check.
                    if ((message != null)) {
                        _data.writeInt(1);
                        message.writeToParcel(_data, 0);
                    } else {
                        _data.writeInt(0);
                    }
                    mRemote.transact(Stub.TRANSACTION_receiveMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void receiveOfflineMessage(java.util.List<com.solvotec.im.aidl.TNMessage> messages) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Writes the element count and then each message through writeToParcel, the
                    // layout createTypedArrayList reads on the other side.
                    _data.writeTypedList(messages);
                    mRemote.transact(Stub.TRANSACTION_receiveOfflineMessage, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void messageSendSuccess(java.lang.String msgId, int type, long seqId) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    // Order is id, type, sequence id; seqId is written as a long to match readLong
                    // in the stub.
                    _data.writeString(msgId);
                    _data.writeInt(type);
                    _data.writeLong(seqId);
                    mRemote.transact(Stub.TRANSACTION_messageSendSuccess, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }

            @Override
            public void messageSendFailure(java.lang.String msgId, int type) throws android.os.RemoteException {
                android.os.Parcel _data = android.os.Parcel.obtain();
                android.os.Parcel _reply = android.os.Parcel.obtain();
                try {
                    _data.writeInterfaceToken(DESCRIPTOR);
                    _data.writeString(msgId);
                    // The type is written after msgId, the order the stub's readString then
                    // readInt expect.
                    _data.writeInt(type);
                    mRemote.transact(Stub.TRANSACTION_messageSendFailure, _data, _reply, 0);
                    _reply.readException();
                } finally {
                    _reply.recycle();
                    _data.recycle();
                }
            }
        }

        /**
         * Codes follow declaration order from FIRST_CALL_TRANSACTION; the message center and the
         * message box must be built against the same order or calls land on the wrong case.
         */
        static final int TRANSACTION_getUserId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 0);
        static final int TRANSACTION_getUserName = (android.os.IBinder.FIRST_CALL_TRANSACTION + 1);
        static final int TRANSACTION_getToken = (android.os.IBinder.FIRST_CALL_TRANSACTION + 2);
        static final int TRANSACTION_getDeviceId = (android.os.IBinder.FIRST_CALL_TRANSACTION + 3);
        static final int TRANSACTION_getImIpAddress = (android.os.IBinder.FIRST_CALL_TRANSACTION + 4);
        static final int TRANSACTION_receiveMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 5);
        static final int TRANSACTION_receiveOfflineMessage = (android.os.IBinder.FIRST_CALL_TRANSACTION + 6);
        static final int TRANSACTION_messageSendSuccess = (android.os.IBinder.FIRST_CALL_TRANSACTION + 7);
        static final int TRANSACTION_messageSendFailure = (android.os.IBinder.FIRST_CALL_TRANSACTION + 8);
    }

    /**
     * 登录用户的id，即IM的clientId
     */
    public java.lang.String getUserId() throws android.os.RemoteException;

    /**
     * Like the other getters, a null return reaches the caller as null.
     */
    public java.lang.String getUserName() throws android.os.RemoteException;

    /**
     * 登录IM的口令
     */
    public java.lang.String getToken() throws android.os.RemoteException;

    public java.lang.String getDeviceId() throws android.os.RemoteException;

    /**
     * IM服务地址，ip:port
     */
    public java.lang.String getImIpAddress() throws android.os.RemoteException;

    /**
     * Delivers one message; null is allowed on the wire and arrives as null.
     */
    public void receiveMessage(com.solvotec.im.aidl.TNMessage message) throws android.os.RemoteException;

    /**
     * Delivers a batch in one call; the list is rebuilt element by element on the receiving side.
     */
    public void receiveOfflineMessage(java.util.List<com.solvotec.im.aidl.TNMessage> messages) throws android.os.RemoteException;

    /**
     * 消息已被服务端接收，seqId 为其序号
     */
    public void messageSendSuccess(java.lang.String msgId, int type, long seqId) throws android.os.RemoteException;

    /**
     * 消息重发次数用尽仍未被服务端接收
     */
    public void messageSendFailure(java.lang.String msgId, int type) throws android.os.RemoteException;
}
