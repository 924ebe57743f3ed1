/*
 * Shows one flat advertisement passed in the launching intent under the key "flatAd", and decides
 * whether its phone number is revealed. Each creation increments a persisted view counter; while
 * the counter is within the free quota, the phone button shows the number and dials it. Past the
 * quota, the button opens a payment dialog, and the in-app billing inventory decides through
 * updatePremium whether the number is unlocked. The free-quota flag is set before billing starts,
 * so any inventory or purchase callback sees it.
 */
package com.eltenix.customer.ui.activity.details;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.Spanned;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.eltenix.customer.EltenixApplication;
import com.eltenix.customer.R;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.ui.image.ImageLoader;
import com.eltenix.customer.ui.image.ImageViewPopulator;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;

import org.solovyev.android.checkout.ActivityCheckout;
import org.solovyev.android.checkout.BillingRequests;
import org.solovyev.android.checkout.Checkout;
import org.solovyev.android.checkout.Inventory;
import org.solovyev.android.checkout.ProductTypes;
import org.solovyev.android.checkout.Purchase;
import org.solovyev.android.checkout.RequestListener;
import org.solovyev.android.checkout.ResponseCodes;
import org.solovyev.android.checkout.Sku;

public class FlatAdDetailsActivity extends Activity {

    /**
     * Stored in a private preferences file, so the view count survives restarts.
     */
    private static final String PREFERENCES_NAME = "eltenixDetails";
    private static final String AD_DETAILS_VIEW_COUNT = "adDetailsViewCount";
    /**
     * Views numbered 1 to 15 are free; the 16th and later need the premium purchase.
     */
    private static final int AD_DETAILS_VIEW_FREE_QUOTA = 15;

    public static final boolean GRANT_PREMIUM_IF_BILLING_NOT_SUPPORTED = true;

    public static final String PREMIUM = "premium";

    /**
     * Built at construction, but only begun by start() in initCheckout and ended in onDestroy.
     */
    private final ActivityCheckout checkout = Checkout.forActivity(this, EltenixApplication.get().getCheckout());

    private Inventory inventory;

    /**
     * Once true for this screen, premium updates are ignored and the phone button stays as it is.
     */
    private boolean insideFreeViewQuota;

    /**
     * Filled from the inventory, so it stays null until the product list loads; the payment dialog
     * then shows no price.
     */
    private String premiumPrice;

    /**
     * Starts false to match the purchase button shown past the quota, so a later false result
     * changes nothing.
     */
    private boolean premium = false;

    private int adDetailsViewCount;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_flat_ad_details);

        // The ad is read again from the intent whenever it is needed, by getFlatAd.
        final FlatAd flatAd = (FlatAd) getIntent().getSerializableExtra("flatAd");

        TextView view = (TextView) findViewById(R.id.title);
        final String agentString = getAgentString(flatAd);
        view.setText(generateTitle(flatAd, agentString));

        view = (TextView) findViewById(R.id.price);
        view.setText(Integer.toString(flatAd.getPrice()) + "$");

        view = (TextView) findViewById(R.id.date);
        // Dates are formatted in Russian medium style regardless of the device locale.
        DateFormat dateFormat = SimpleDateFormat.getDateInstance(DateFormat.MEDIUM, new Locale("ru"));
        view.setText(dateFormat.format(flatAd.getDate()));

        ImageLoader imageLoader = new ImageLoader(ImageLoader.buildOptions(getApplicationContext()));
        ImageViewPopulator imageViewPopulator = new ImageViewPopulator(imageLoader);
        imageViewPopulator.populateViewWithImages(getWindow().getDecorView().getRootView(), flatAd);

        view = (TextView) findViewById(R.id.description);
        view.setText(flatAd.getDescription());

        Button button = (Button) findViewById(R.id.phone);
        button.setText("Показать");

        view = ((TextView) findViewById(R.id.agent));
        // The agent marker is HTML markup, so it goes through Html.fromHtml to render its colour.
        view.setText(Html.fromHtml("(" + agentString + ")"));

        // Must run before initCheckout so the quota flag is already set when billing callbacks
        // reach updatePremium.
        updateInsideViewFreeQuota(isInsideViewFreeQuota());

        initCheckout();
    }

    /**
     * Dials whatever text the clicked button currently shows.
     */
    public void callPhone(View view) {
        Intent intent = new Intent(Intent.ACTION_DIAL);
        String uri = "tel:" + ((Button) view).getText();
        intent.setData(Uri.parse(uri));
        startActivity(intent);
    }

    private String getAgentString(FlatAd flatAd) {
        if (flatAd.isAgent()) {
            return "<font color='#ff0000'>агент</font>";
        } else {
            return "<font color='#ff6600'>не агент</font>";
        }
    }

    /**
     * The title is built as HTML because the agent marker appended at the end carries a font
     * colour.
     */
    private Spanned generateTitle(FlatAd flatAd, String agentString) {

        final StringBuilder builder = new StringBuilder();
        builder.append("Сдам ");
        builder.append(flatAd.getRoom());
        builder.append("-комнатную квартиру по адресу ");


        // Only the city value "minsk" is replaced by a display name; any other city value is shown
        // as stored.
        if ("minsk".equals(flatAd.getCity())) {
            builder.append("г. Минск");
        } else
            builder.append(flatAd.getCity());

        builder.append(" ").append(flatAd.getAddress());
        builder.append(", ").append(agentString);

        Spanned title = Html.fromHtml(builder.toString());
        return title;
    }

    private void initCheckout() {
        // The purchase flow is created right after start so that purchases made from the dialog
        // have a listener for their result.
        checkout.start();

        checkout.createPurchaseFlow(new PurchaseListener());

        // The loaded inventory reports whether the premium item is owned and its price.
        inventory = checkout.loadInventory();
        inventory.whenLoaded(new InventoryLoadedListener());
    }

    @Override
    protected void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes billing results to the checkout so the purchase flow can finish and call
        // PurchaseListener.
        checkout.onActivityResult(requestCode, resultCode, data);
    }


    @Override
    protected void onDestroy() {
        checkout.stop();
        super.onDestroy();
    }

    /**
     * Sets the button once per creation from the quota check and remembers the result for
     * updatePremium.
     */
    private void updateInsideViewFreeQuota(boolean insideViewFreeQuota) {
        if (insideViewFreeQuota) {
            makePhoneButton();
        } else {
            makePurchaseAndShowButton();
        }
        this.insideFreeViewQuota = insideViewFreeQuota;
    }

    /**
     * Acts only past the free quota and only when the value changes, so repeated inventory loads
     * don't rebuild the button; for example, with the count at 16 and premium already false, a
     * false result is only logged.
     */
    private void updatePremium(boolean value) {
        if (!insideFreeViewQuota) {
            if (value == premium) {
                Log.d("adDetails", "Premium will not be updated. Current value " + premium);
            } else {
                if (value) {
                    makePhoneButton();
                } else {
                    makePurchaseAndShowButton();
                }
                this.premium = value;
            }
        }
    }

    private void makePhoneButton() {
        Log.d("adDetails", "Make phone button");
        final FlatAd flatAd = getFlatAd();
        Button button = (Button) findViewById(R.id.phone);
        // The button's label becomes the number itself, and clicks dial the number held by the ad.
        button.setText(flatAd.getPhone());
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL);
                String uri = "tel:" + flatAd.getPhone();
                intent.setData(Uri.parse(uri));
                startActivity(intent);
            }
        });
    }

    private void makePurchaseAndShowButton() {
        Log.d("adDetails", "Make purschase and show button");
        final FlatAd flatAd = getFlatAd();
        Button button = (Button) findViewById(R.id.phone);
        // Clicking waits until billing is ready, then asks for payment of the premium item; a
        // negative answer just closes the dialog.
        button.setText("Показать");
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                checkout.whenReady(new Checkout.ListenerAdapter() {
                    @Override
                    public void onReady(final BillingRequests requests) {
                        new AlertDialog.Builder(FlatAdDetailsActivity.this)
                                .setTitle("Требуется оплата")
                                .setMessage("Ознакомительный период пользования программой закончился. " +
                                        "Оплатите " + (premiumPrice != null ? premiumPrice : "") + " чтобы продолжить")
                                .setIcon(android.R.drawable.ic_dialog_alert)
                                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                                    public void onClick(DialogInterface dialog, int whichButton) {
                                        requests.purchase(ProductTypes.IN_APP, PREMIUM, null, checkout.getPurchaseFlow());
                                    }
                                }).setNegativeButton(android.R.string.no, null).show();

                    }
                });
            }
        });
    }

    private FlatAd getFlatAd() {
        return (FlatAd) getIntent().getSerializableExtra("flatAd");
    }

    /**
     * Increments the stored count as a side effect, so calling it twice would use up two views.
     */
    private boolean isInsideViewFreeQuota() {
        adDetailsViewCount = incAndGetAdDetailsViewCount();

        final boolean insideViewFreeQuota;
        // The comparison is inclusive: a count of 15 is still free, 16 is not.
        if (adDetailsViewCount <= AD_DETAILS_VIEW_FREE_QUOTA) {
            insideViewFreeQuota = true;
            Log.d("adDetails", adDetailsViewCount + " is inside free view quota " + AD_DETAILS_VIEW_FREE_QUOTA);
        } else {
            insideViewFreeQuota = false;
            Log.d("adDetails", adDetailsViewCount + " is outside of free view quota " + AD_DETAILS_VIEW_FREE_QUOTA);
        }

        return insideViewFreeQuota;
    }

    /**
     * Handles the result of the premium purchase flow.
     */
    private class PurchaseListener extends BaseRequestListener<Purchase> {

        @Override
        public void onSuccess(Purchase purchase) {
            onPurchased();
            Toast.makeText(FlatAdDetailsActivity.this, R.string.thankYouForPurschase, Toast.LENGTH_SHORT).show();
        }

        /**
         * Unlocks the phone at once and reloads the inventory so the stored price and ownership
         * are current.
         */
        private void onPurchased() {
            Log.e("Purchase", "Purschased successfully");
            updatePremium(true);

            inventory.load().whenLoaded(new InventoryLoadedListener());
        }


        @Override
        public void onError(int response, Exception e) {
            // An already-owned item counts as purchased, so a repeat purchase attempt unlocks the
            // number instead of showing an error.
            if (response == ResponseCodes.ITEM_ALREADY_OWNED) {
                onPurchased();
            } else {
                super.onError(response, e);
            }
        }
    }

    /**
     * Default error handling for billing requests: a long toast and a logged stack trace.
     */
    private abstract class BaseRequestListener<R> implements RequestListener<R> {

        @Override
        public void onError(int response, Exception e) {
            Toast.makeText(FlatAdDetailsActivity.this, "Ошибка совершения покупки", Toast.LENGTH_LONG).show();
            Log.e("Purchase", "Purschase error", e);
        }

    }

    private class InventoryLoadedListener implements Inventory.Listener {
        @Override
        public void onLoaded(Inventory.Products products) {
            final Inventory.Product product = products.get(ProductTypes.IN_APP);
            final boolean premium;
            // When in-app billing is unsupported on the device, premium is granted, so the number
            // is shown.
            if (product.supported) {
                premium = checkPremiumValue(product);
                Log.i("Purchase", "Purschasing supported. Premium: " + premium);
            } else {
                premium = true;
                Log.i("Purchase", "Purschasing not supported. Premium: " + premium);
            }
            updatePremium(premium);
        }

        /**
         * Looks for the SKU whose id is "premium", records its price, and reports true only if a
         * purchase of it is in the PURCHASED state; if no such SKU is listed, the result is false.
         */
        private boolean checkPremiumValue(Inventory.Product product) {
            boolean purchased = false;
            for (Sku sku : product.getSkus()) {
                if (PREMIUM.equals(sku.id)) {
                    premiumPrice = sku.price;
                    Purchase purchase = product.getPurchaseInState(sku, Purchase.State.PURCHASED);
                    purchased = purchase != null;
                    break;
                }
            }

            return purchased;
        }
    }


    /**
     * Reads the stored count with 0 as the default, so the first view yields 1, then writes the
     * new value back.
     */
    private int incAndGetAdDetailsViewCount() {
        final SharedPreferences sharedPreferences = getSharedPreferences(PREFERENCES_NAME, MODE_PRIVATE);

        int adDetailsViewCount = sharedPreferences.getInt(AD_DETAILS_VIEW_COUNT, 0);
        adDetailsViewCount++;

        final SharedPreferences.Editor editor = sharedPreferences.edit();
        editor.putInt(AD_DETAILS_VIEW_COUNT, adDetailsViewCount);
        // commit writes synchronously, so the count is stored before the quota check uses it.
        editor.commit();

        return adDetailsViewCount;
    }

}
