/*
 * Keeps the running Application in a static field so any code can reach it through get(). It also
 * builds one Checkout for the whole process, listing a single in-app product: the PREMIUM one
 * named by the details screen. get() returns null until onCreate has run.
 */
package com.eltenix.customer;

import android.app.Application;

import com.eltenix.customer.ui.activity.details.FlatAdDetailsActivity;

import org.solovyev.android.checkout.Billing;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Products;

import java.util.Collections;

public class EltenixApplication extends Application {

    private static EltenixApplication instance;

    private Checkout checkout;

    public static EltenixApplication get() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // Set before billing is built, so get() is non-null for the rest of the process.
        instance = this;
        Billing billing = new Billing(this, new Billing.DefaultConfiguration() {
            @Override
            public String getPublicKey() {
                // The app's Google Play key is not part of this source: this placeholder is no
                // key, so no purchase verifies.
                return "no-key";
            }
        });
        // Checkout.forApplication ties billing to the application's lifetime; the product list
        // names exactly one IN_APP SKU.
        checkout = Checkout.forApplication(billing, Products.create().add(ProductTypes.IN_APP,
                Collections.singletonList(FlatAdDetailsActivity.PREMIUM)));
    }

    public Checkout getCheckout() {
        return checkout;
    }
}
