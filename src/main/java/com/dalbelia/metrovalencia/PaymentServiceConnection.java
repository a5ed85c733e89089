/*
 * Tracks the in-app billing service binding for MainActivity. On connect it stores the service
 * interface in billingService and calls hideDonateButton; on disconnect it sets billingService
 * back to null.
 */
package com.dalbelia.metrovalencia;

import android.content.ComponentName;
import android.content.ServiceConnection;
import android.os.IBinder;

import com.android.vending.billing.IInAppBillingService;

final class PaymentServiceConnection implements ServiceConnection {
    final MainActivity activity;
    PaymentServiceConnection(MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onServiceDisconnected(ComponentName componentName) {
        activity.billingService = null;
    }

    @Override
    public void onServiceConnected(ComponentName componentName, IBinder iBinder) {
        activity.billingService = IInAppBillingService.Stub.asInterface(iBinder);
        activity.hideDonateButton();
    }
}
