/*
 * Checks the search screen end to end against the search server replacement. It covers the paged
 * list with its loading and error footers, the map with its markers, a page load interrupted by a
 * view switch, and the photo strip that opens a pager. Each test begins with startHost, so the ad
 * singleton is empty and page 0 is next. tearDown stops whichever server is current, which some
 * tests replace. Helpers poll through waitFor, counting rows without footers, finding marker
 * labels by their price text, and reading footers from the HeaderViewListAdapter.
 */
package com.eltenix.customer.ui.activity.search;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.HeaderViewListAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.eltenix.customer.R;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.search.FlatAdCollector;
import com.eltenix.customer.stubs.FlatAdSearchServer;
import com.eltenix.customer.ui.activity.image.ScreenSlidePagerActivity;
import com.eltenix.customer.ui.activity.search.fragment.FlatAdListFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import static com.eltenix.customer.StartApp.startHost;
import static com.eltenix.customer.StartApp.startSearchServer;
import static com.eltenix.customer.StartApp.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class SearchActivityTest {

    private FlatAdSearchServer server;
    private SearchActivity activity;

    @Before
    public void setUp() throws Exception {
        server = startHost();
        activity = Robolectric.setupActivity(SearchActivity.class);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void listShowsRowsAndPagesUntilNoPageIsLeft() throws Exception {
        final ListView list = waitForRows(5);
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("ул. Немиги 5", text(row, R.id.address));
        assertEquals("150$", text(row, R.id.price));
        assertEquals("1-комнатная квартира", text(row, R.id.room));
        assertEquals("агент", text(row, R.id.agent));
        // Agent ads are marked by red agent text; row 1 is an owner's ad and reads "не агент".
        assertEquals(Color.RED, ((TextView) row.findViewById(R.id.agent)).getCurrentTextColor());
        row = list.getAdapter().getView(3, null, list);
        assertEquals("комната", text(row, R.id.room));
        assertEquals("не агент", text(list.getAdapter().getView(1, null, list), R.id.agent));
        // Row 3 has no description, so its view is hidden rather than left blank; row 2's long
        // text is cut and ends with three dots.
        assertEquals(View.GONE, row.findViewById(R.id.description).getVisibility());
        assertTrue(text(list.getAdapter().getView(2, null, list), R.id.description).endsWith("..."));
        // While more pages remain, the footer is a ProgressBar.
        assertTrue(footer(list) instanceof ProgressBar);

        // Selecting the second-to-last adapter position scrolls near the end, which is followed by
        // the next page load. The expected counts follow pages of five up to the final four, 24 in
        // all.
        for (int count : new int[]{10, 15, 20, 24}) {
            list.setSelection(list.getAdapter().getCount() - 2);
            waitForRows(count);
        }
        // With no page left, the footer is removed altogether.
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void listShowsErrorFooterAndRefreshRetries() throws Exception {
        // With the server down, the first load fails and the footer becomes a Button.
        server.stop();
        final ListView list = (ListView) activity.findViewById(android.R.id.list);
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return footer(list) instanceof Button;
            }
        });
        View errorFooter = footer(list);
        ((FlatAdListFragment) activity.getSupportFragmentManager().findFragmentById(R.id.container))
                .setDataLoadingException(new IOException("second error"));
        // A second error while the error footer is showing must not add another footer; the same
        // view stays in place.
        assertEquals(1, list.getFooterViewsCount());
        assertEquals(errorFooter, footer(list));

        // The server restarts before the click so the retry can succeed. The footer returns to a
        // ProgressBar at once, before the page arrives.
        server = startSearchServer();
        errorFooter.performClick();
        assertTrue(footer(list) instanceof ProgressBar);
        waitForRows(5);
    }

    @Test
    public void mapShowsMarkersOfAdsWithCoordinatesAndOpensDetails() throws Exception {
        waitForRows(5);
        final Button switchView = (Button) activity.findViewById(R.id.switchView);
        switchView.performClick();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The map keeps loading pages until hasMore is false. Of the 24 ads, 18 end up
                // with a marker label, which the test finds by its price text.
                return !FlatAdCollector.getInstance().moreDataAvailable() && markerRows().size() == 18;
            }
        });
        assertEquals(24, FlatAdCollector.getInstance().getFlatAds().size());
        assertEquals("Список", switchView.getText().toString());
        TextView agentRow = markerRows().get(0);
        assertEquals("ул. Немиги 5\nцена: 150$", agentRow.getText().toString());
        // Agent ads use the red marker hue and owner ads the orange one, compared to within one
        // degree.
        assertEquals(BitmapDescriptorFactory.HUE_RED, hue(agentRow), 1);
        TextView ownerRow = markerRows().get(1);
        assertEquals("ул. Сурганова 12\nцена: 180$", ownerRow.getText().toString());
        assertEquals(BitmapDescriptorFactory.HUE_ORANGE, hue(ownerRow), 1);

        // Clicking a marker label starts the details screen with the ad serialized under the
        // flatAd extra.
        ownerRow.performClick();
        Intent details = shadowOf(activity).getNextStartedActivity();
        assertEquals("ул. Сурганова 12", ((FlatAd) details.getSerializableExtra("flatAd")).getAddress());

        // Back on the list, all 24 ads collected while the map was up are shown, and the button
        // again names the map.
        switchView.performClick();
        waitForRows(24);
        assertEquals("Карта", switchView.getText().toString());
    }

    @Test
    public void switchingToMapWhileAPageLoadsKeepsTheAppRunning() throws Exception {
        server.stop();
        // The real server is swapped for a bare socket on the same port. It accepts the page
        // request but sends no answer, so the load stays in flight while the view switches to the
        // map.
        ServerSocket slowServer = new ServerSocket(URI.create(activity.getString(R.string.search_url)).getPort());
        slowServer.setSoTimeout(10000);
        // Three seconds of main-looper time let the list send its first page request; accept gives
        // up after the ten-second timeout.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        Socket pageRequest = slowServer.accept();
        activity.findViewById(R.id.switchView).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Closing the listening socket frees the port for the replacement server, which serves the
        // map's later requests.
        slowServer.close();
        server = startSearchServer();
        // The held request gets a 500, so that load fails after the list fragment has been
        // replaced. The test passes only if the map still reaches all 18 markers.
        pageRequest.getOutputStream().write("HTTP/1.1 500 Server Error\r\nContent-Length: 0\r\n\r\n".getBytes());
        pageRequest.close();
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return markerRows().size() == 18;
            }
        });
    }

    @Test
    public void photoStripOpensPagerOfBigImages() throws Exception {
        ListView list = waitForRows(5);
        list.getChildAt(0).findViewById(R.id.images).performClick();
        Intent intent = shadowOf(activity).getNextStartedActivity();
        List<String> images = intent.getStringArrayListExtra("images");
        // The pager receives a static map image first, then the ad's two photos.
        assertEquals(3, images.size());
        assertTrue(images.get(0).contains("staticmap"));
        assertTrue(images.get(1).endsWith("/photos/green.png"));
        assertTrue(images.get(2).endsWith("/photos/blue.png"));

        ScreenSlidePagerActivity pager = Robolectric.buildActivity(ScreenSlidePagerActivity.class, intent).setup().get();
        final android.support.v4.view.ViewPager viewPager = (android.support.v4.view.ViewPager) pager.findViewById(R.id.pager);
        assertEquals(3, viewPager.getAdapter().getCount());
        // Loaded pages must match the count exactly, so an extra loaded page fails the wait just
        // as a missing one does.
        waitForLoadedPages(viewPager, 1);
        viewPager.setCurrentItem(2);
        waitForLoadedPages(viewPager, 2);
    }

    private void waitForLoadedPages(final ViewGroup viewPager, final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                int loaded = 0;
                for (int i = 0; i < viewPager.getChildCount(); i++) {
                    ImageView image = (ImageView) viewPager.getChildAt(i).findViewById(R.id.image);
                    // A page counts as loaded only when its ImageView holds a BitmapDrawable; any
                    // other drawable, or none, does not count.
                    if (image.getDrawable() instanceof BitmapDrawable) {
                        loaded++;
                    }
                }
                return loaded == count;
            }
        });
    }

    private ListView waitForRows(final int count) throws Exception {
        waitFor(new Callable<Boolean>() {
            @Override
            public Boolean call() {
                ListView list = (ListView) activity.findViewById(android.R.id.list);
                // Rows are counted without the footer, and the wait also needs laid-out children
                // so that getChildAt works on the returned list. The list is looked up on each
                // poll because switching views replaces the fragment.
                return list != null && list.getAdapter().getCount() - list.getFooterViewsCount() == count && list.getChildCount() > 0;
            }
        });
        return (ListView) activity.findViewById(android.R.id.list);
    }

    private List<TextView> markerRows() {
        ArrayList<View> rows = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(rows, "цена: ", View.FIND_VIEWS_WITH_TEXT);
        List<TextView> result = new ArrayList<>();
        for (View row : rows) {
            result.add((TextView) row);
        }
        return result;
    }

    private static float hue(TextView row) {
        float[] hsv = new float[3];
        // Only hsv[0], the hue in degrees from 0 to 360, is compared, so the colour's saturation
        // and brightness do not matter.
        Color.colorToHSV(row.getCurrentTextColor(), hsv);
        return hsv[0];
    }

    private static View footer(ListView list) {
        // Returns null when no footer is attached, which the instanceof checks treat as neither
        // spinner nor button.
        if (list.getFooterViewsCount() == 0) {
            return null;
        }
        // With footers attached, ListView wraps its adapter in a HeaderViewListAdapter, and the
        // footer sits at the last position.
        HeaderViewListAdapter adapter = (HeaderViewListAdapter) list.getAdapter();
        return adapter.getView(adapter.getCount() - 1, null, list);
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
