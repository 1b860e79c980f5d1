package com.calralor.Activity;

import android.app.Application;

import com.calralor.CrossRefLocalDatabase.CrossRefDB;

import java.io.File;

import org.solovyev.android.checkout.Billing;

/**
 * Keeps the application instance for CrossRefDB and the one Checkout billing for the purchase
 * screen.
 */
public class MyApplication extends Application {
    private static MyApplication instance;
    private Billing billing;

    public static MyApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The database lives at an absolute path, whose folder must exist before it opens.
        new File(CrossRefDB.strFullDbPath).getParentFile().mkdirs();
    }

    public Billing getBilling() {
        if (billing == null) {
            billing = new Billing(this, new Billing.DefaultConfiguration() {
                @Override
                public String getPublicKey() {
                    // No key is held, so no purchase verifies.
                    return "none";
                }
            });
        }
        return billing;
    }
}
