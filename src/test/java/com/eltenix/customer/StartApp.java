package com.eltenix.customer;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenix.customer.search.FlatAdCollector;
import com.eltenix.customer.stubs.FlatAdSearchServer;
import com.eltenix.customer.stubs.PlayBillingService;
import com.eltenix.customer.ui.activity.search.SearchActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.time.Duration;
import java.util.concurrent.Callable;

import static org.robolectric.Shadows.shadowOf;

/**
 * The app's start, with Robolectric as its host: runs the search server replacement, binds the
 * billing stand-in, launches SearchActivity, lets the first page load, prints the rows shown and
 * saves a screenshot to target/start.png. Kept out of the test run: mvn test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

    @Test
    public void start() throws Exception {
        // The server must be up before the activity is set up, because the first page is requested
        // while the activity starts.
        FlatAdSearchServer server = startHost();
        SearchActivity activity = Robolectric.setupActivity(SearchActivity.class);
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The adapter count includes the footer, so ad rows exist only when the count
                // exceeds the footer count.
                return list.getAdapter().getCount() > list.getFooterViewsCount();
            }
        });
        // Gives background work started by the first page time to finish, then runs its posted
        // callbacks on the main looper.
        Thread.sleep(1000);
        shadowOf(Looper.getMainLooper()).idle();
        for (int i = 0; i < list.getChildCount(); i++) {
            View row = list.getChildAt(i);
            // Only ad rows have an address view, so the footer is skipped.
            if (row.findViewById(R.id.address) != null) {
                System.out.println(text(row, R.id.address) + " | " + text(row, R.id.price) + " | "
                        + text(row, R.id.room) + " | " + text(row, R.id.agent));
            }
        }
        View screen = activity.getWindow().getDecorView();
        // The decor view must already be laid out; a zero width or height makes createBitmap
        // throw.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: target/start.png");
        server.stop();
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /**
     * The host's part before the app starts: a new process with no ads collected, the search server
     * replacement running and the billing stand-in bound.
     */
    public static FlatAdSearchServer startHost() throws Exception {
        // Clears the collector singleton so each run starts as a new process would: page 0, no
        // ads, more data available.
        Field instance = FlatAdCollector.class.getDeclaredField("instance");
        instance.setAccessible(true);
        instance.set(null, null);
        bindBillingService();
        return startSearchServer();
    }

    /**
     * Runs the search server replacement at the app's search URL.
     */
    public static FlatAdSearchServer startSearchServer() throws IOException {
        Application application = RuntimeEnvironment.getApplication();
        // The server listens at the very URL the app reads from search_url, so the app itself is
        // unchanged.
        FlatAdSearchServer server = new FlatAdSearchServer(URI.create(application.getString(R.string.search_url)));
        server.start();
        return server;
    }

    /**
     * Binds the billing stand-in where Checkout looks for Google Play's billing service.
     */
    private static void bindBillingService() {
        Application application = RuntimeEnvironment.getApplication();
        // Robolectric answers a bindService only for an intent with exactly this action and
        // package.
        Intent intent = new Intent("com.android.vending.billing.InAppBillingService.BIND");
        intent.setPackage("com.android.vending");
        shadowOf(application).setComponentNameAndServiceForBindServiceForIntent(intent,
                new ComponentName("com.android.vending", "InAppBillingService"), new PlayBillingService(application));
    }

    /**
     * Runs the main looper until the condition holds, while background tasks finish.
     */
    public static void waitFor(Callable<Boolean> condition) throws Exception {
        // Ten seconds at most, then the wait fails.
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("Timed out waiting");
            }
            Thread.sleep(20);
            // Advances the main looper's clock 500 ms per round, so delayed posts run without
            // waiting in real time.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
        }
    }
}
