package com.android.vending.billing;

import android.os.Binder;
import android.os.Bundle;
import android.os.IBinder;
import android.os.IInterface;
import android.os.RemoteException;

import java.util.ArrayList;

/**
 * Stand-in for the store's billing service (not to be had here), with only the calls the app
 * makes. Any binder (null included) that is not a local implementation gets the unpaid store:
 * nothing is owned and no purchase can start. Only a test's own Stub may answer otherwise.
 */
public interface IInAppBillingService extends IInterface {

    String DESCRIPTOR = "com.android.vending.billing.IInAppBillingService";

    /** RESPONSE_CODE 0 and INAPP_PURCHASE_ITEM_LIST with the owned product ids. */
    Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) throws RemoteException;

    /** RESPONSE_CODE, and BUY_INTENT (a PendingIntent) when it is 0. */
    Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) throws RemoteException;

    /**
     * Unlike an AIDL-generated stub, it has no onTransact override, so calls that come through the
     * binder from another process never reach its methods.
     */
    abstract class Stub extends Binder implements IInAppBillingService {

        public Stub() {
            attachInterface(this, DESCRIPTOR);
        }

        @Override
        public IBinder asBinder() {
            return this;
        }

        public static IInAppBillingService asInterface(IBinder binder) {
            IInterface local = binder == null ? null : binder.queryLocalInterface(DESCRIPTOR);
            if (local instanceof IInAppBillingService) {
                return (IInAppBillingService) local;
            }
            // A generated asInterface gives null for a null binder and a remote proxy otherwise.
            return new Unpaid();
        }
    }

    /** The store here: no purchases, and a purchase answers BILLING_UNAVAILABLE (3). */
    final class Unpaid implements IInAppBillingService {
        @Override
        public Bundle getPurchases(int apiVersion, String packageName, String type, String continuationToken) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 0);
            bundle.putStringArrayList("INAPP_PURCHASE_ITEM_LIST", new ArrayList<String>());
            return bundle;
        }

        @Override
        public Bundle getBuyIntent(int apiVersion, String packageName, String sku, String type, String developerPayload) {
            Bundle bundle = new Bundle();
            bundle.putInt("RESPONSE_CODE", 3);
            return bundle;
        }

        @Override
        public IBinder asBinder() {
            return null;
        }
    }
}
