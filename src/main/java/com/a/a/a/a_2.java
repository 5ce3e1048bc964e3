package com.a.a.a;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;
import android.os.RemoteException;

/**
 * The store's in-app billing service as the app binds it (action
 * com.android.vending.billing.InAppBillingService.BIND). Every answer is a Bundle whose
 * RESPONSE_CODE is 0 on success.
 */
public interface a_2 extends IInterface {

    /** Owned items of a type: INAPP_PURCHASE_ITEM_LIST, INAPP_PURCHASE_DATA_LIST, INAPP_DATA_SIGNATURE_LIST. */
    Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** A buy intent for a product: BUY_INTENT, a PendingIntent; RESPONSE_CODE 7 when it is owned already. */
    Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /** The binder side: a service extends this; a client turns the binder it gets into the interface with a(IBinder). */
    abstract class a_3 extends Binder implements a_2 {
        private static final String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";
        static final int TRANSACTION_GET_PURCHASES = IBinder.FIRST_CALL_TRANSACTION + 3;
        static final int TRANSACTION_GET_BUY_INTENT = IBinder.FIRST_CALL_TRANSACTION + 2;

        public a_3() {
            attachInterface(this, DESCRIPTOR);
        }

        public static a_2 a(IBinder obj) {
            if (obj == null) return null;
            IInterface local = obj.queryLocalInterface(DESCRIPTOR);
            if (local instanceof a_2) return (a_2) local;
            return new Proxy(obj);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        @Override
        protected boolean onTransact(int code, Parcel data, Parcel reply, int flags) throws RemoteException {
            Bundle result;
            if (code == TRANSACTION_GET_PURCHASES) {
                data.enforceInterface(DESCRIPTOR);
                result = a(data.readInt(), data.readString(), data.readString(), data.readString());
            } else if (code == TRANSACTION_GET_BUY_INTENT) {
                data.enforceInterface(DESCRIPTOR);
                result = a(data.readInt(), data.readString(), data.readString(), data.readString(), data.readString());
            } else {
                return super.onTransact(code, data, reply, flags);
            }
            reply.writeNoException();
            reply.writeInt(result != null ? 1 : 0);
            if (result != null) result.writeToParcel(reply, 0);
            return true;
        }

        private static class Proxy implements a_2 {
            private final IBinder remote;

            Proxy(IBinder remote) {
                this.remote = remote;
            }

            @Override
            public IBinder asBinder() {
                return remote;
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException {
                return call(TRANSACTION_GET_PURCHASES, apiVersion, packageName, type, continuationToken);
            }

            @Override
            public Bundle a(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException {
                return call(TRANSACTION_GET_BUY_INTENT, apiVersion, packageName, sku, type, developerPayload);
            }

            private Bundle call(int code, int apiVersion, String... args) throws RemoteException {
                Parcel data = Parcel.obtain();
                Parcel reply = Parcel.obtain();
                try {
                    data.writeInterfaceToken(DESCRIPTOR);
                    data.writeInt(apiVersion);
                    for (String arg : args) data.writeString(arg);
                    remote.transact(code, data, reply, 0);
                    reply.readException();
                    return reply.readInt() != 0 ? Bundle.CREATOR.createFromParcel(reply) : null;
                } finally {
                    reply.recycle();
                    data.recycle();
                }
            }
        }
    }
}
