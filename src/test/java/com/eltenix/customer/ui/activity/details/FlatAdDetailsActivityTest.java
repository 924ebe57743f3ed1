/*
 * Drives the ad details screen the way a user reaches it. setUp starts the host, opens the search
 * list, waits for the first row, clicks it and keeps the Intent that the click starts. Each test
 * builds FlatAdDetailsActivity from that Intent, so every test shows the first ad. The tests check
 * the text shown and the dial intent from the phone field. They also check that, past a view count
 * kept in shared preferences, the phone is hidden behind a purchase handled through Checkout and
 * the billing service bound by startHost.
 */
package com.eltenix.customer.ui.activity.details;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.widget.Button;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenix.customer.R;
import com.eltenix.customer.stubs.FlatAdSearchServer;
import com.eltenix.customer.ui.activity.search.SearchActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.util.concurrent.Callable;

import static com.eltenix.customer.StartApp.startHost;
import static com.eltenix.customer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class FlatAdDetailsActivityTest {

    private FlatAdSearchServer server;
    private Intent details;

    @Before
    public void setUp() throws Exception {
        server = startHost();
        final SearchActivity search = Robolectric.setupActivity(SearchActivity.class);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) search.findViewById(android.R.id.list);
                // The click is tried only once rows beyond the footer exist; the wait repeats
                // until a started activity has been recorded.
                if (list.getAdapter().getCount() > list.getFooterViewsCount()) {
                    list.performItemClick(list.getChildAt(0), 0, 0);
                    details = shadowOf(search).getNextStartedActivity();
                }
                return details != null;
            }
        });
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void showsAdAndDialsPhoneWithinFreeViews() {
        FlatAdDetailsActivity activity = openDetails();
        assertEquals("Сдам 1-комнатную квартиру по адресу г. Минск ул. Немиги 5, агент", text(activity, R.id.title));
        assertEquals("150$", text(activity, R.id.price));
        assertEquals("Уютная квартира в центре, рядом метро.", text(activity, R.id.description));
        assertEquals("(агент)", text(activity, R.id.agent));
        assertEquals("+375291000000", text(activity, R.id.phone));

        // Within the free views, tapping the number opens the dialer with a tel: URI rather than
        // calling directly.
        activity.findViewById(R.id.phone).performClick();
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+375291000000", dial.getDataString());
    }

    @Test
    public void phoneIsBehindUnpaidPurchaseFromSixteenthView() throws Exception {
        // The stored count starts at 14. The next opening is still within the free views and shows
        // the number, while the opening after it shows the prompt instead.
        RuntimeEnvironment.getApplication().getSharedPreferences("eltenixDetails", Context.MODE_PRIVATE)
                .edit().putInt("adDetailsViewCount", 14).commit();
        assertEquals("+375291000000", text(openDetails(), R.id.phone));

        final FlatAdDetailsActivity activity = openDetails();
        assertEquals("Показать", text(activity, R.id.phone));
        // Waits for billing setup to finish, seen as the activity's Purchase log line, before
        // clicking, so the screen already knows premium is not owned.
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowLog.getLogsForTag("Purchase").toString().contains("Purschasing supported. Premium: false");
            }
        });
        activity.findViewById(R.id.phone).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return ShadowAlertDialog.getLatestAlertDialog() != null;
            }
        });
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Требуется оплата", shadowOf(dialog).getTitle().toString());
        assertTrue(shadowOf(dialog).getMessage().toString().contains("Оплатите $1.99 чтобы продолжить"));

        // Accepting the dialog starts the purchase flow, observed as an IntentSender request. No
        // purchase completes, so the phone stays hidden.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(activity).getLastIntentSenderRequest() != null;
            }
        });
        assertEquals("Показать", text(activity, R.id.phone));
    }

    private FlatAdDetailsActivity openDetails() {
        // setup() runs create, start and resume, so the views are ready before their text is read.
        return Robolectric.buildActivity(FlatAdDetailsActivity.class, details).setup().get();
    }

    private static String text(FlatAdDetailsActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
