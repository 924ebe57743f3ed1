/*
 * Exercises FlatAdCollector against the search server replacement started by startHost, which
 * first clears the singleton, so each test begins at page 0 with no ads. The expected counts
 * reflect that server's data: pages of five, five, five, five and four ads, 24 in all, with
 * hasMore false on the last page.
 */
package com.eltenix.customer.search;

import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.stubs.FlatAdSearchServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.util.List;

import static com.eltenix.customer.StartApp.startHost;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

@RunWith(RobolectricTestRunner.class)
public class FlatAdCollectorTest {

    @Test
    public void pagesInOrderUntilServerHasNoMore() throws Exception {
        FlatAdSearchServer server = startHost();
        FlatAdCollector collector = FlatAdCollector.getInstance();
        try {
            List<FlatAd> first = collector.loadNextPage();
            List<FlatAd> second = collector.loadNextPage();
            assertEquals("ул. Немиги 5", first.get(0).getAddress());
            assertEquals("ул. Притыцкого 62", second.get(1).getAddress());
            // Two pages of five give ten ads, and the second page's fifth ad is the shared list's
            // tenth, showing that pages are appended in order.
            assertEquals(10, collector.getFlatAds().size());
            assertEquals(second.get(4), collector.getFlatAds().get(9));
            assertTrue(collector.moreDataAvailable());

            collector.loadNextPage();
            collector.loadNextPage();
            assertEquals(4, collector.loadNextPage().size());
            assertFalse(collector.moreDataAvailable());
            // After hasMore turns false, a further call adds nothing, so the total stays at 24.
            assertTrue(collector.loadNextPage().isEmpty());
            assertEquals(24, collector.getFlatAds().size());
        } finally {
            server.stop();
        }
    }

    @Test
    public void deadServerGivesIOException() throws Exception {
        // Stopping the server at once makes the first request fail. The collector must then keep
        // moreDataAvailable true and its list empty, so the load can be retried.
        startHost().stop();
        try {
            FlatAdCollector.getInstance().loadNextPage();
            fail();
        } catch (IOException expected) {
            assertTrue(FlatAdCollector.getInstance().moreDataAvailable());
            assertTrue(FlatAdCollector.getInstance().getFlatAds().isEmpty());
        }
    }
}
