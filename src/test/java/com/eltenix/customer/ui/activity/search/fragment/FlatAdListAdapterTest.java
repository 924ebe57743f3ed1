/*
 * Feeds FlatAdListAdapter five ads that differ only in their description and checks how the row
 * shortens it. Long text with spaces is cut before the 100-character limit and gets three dots.
 * Text with no space is cut hard at 100 with no dots. Text of exactly 100 characters is shown
 * whole, and an empty description hides its view.
 */
package com.eltenix.customer.ui.activity.search.fragment;

import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.eltenix.customer.R;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.domain.Image;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;

import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class FlatAdListAdapterTest {

    /**
     * Fifteen six-character units make 90 characters, so in cutAtSpace the last space within the
     * first hundred is at index 95.
     */
    private static final String WORDS = "слово слово слово слово слово слово слово слово слово слово слово слово слово слово слово ";

    @Test
    public void descriptionIsCutAtLastSpaceBeforeHundredCharacters() {
        String cutAtSpace = WORDS + "конец описания за сотым символом";
        // Cutting WORDS to 89 characters puts the comma at index 89 and spaces at 90 and 99; the
        // expected text stops before the comma, at 89 characters.
        String cutAtComma = WORDS.substring(0, 89) + ", описание после запятой, за сотым символом";
        // Holds 120 characters with no space at all; the expected row text is its first hundred
        // characters with no dots.
        String noSpace = new String(new char[120]).replace('\0', 'x');
        String hundred = noSpace.substring(0, 100);

        FlatAdListAdapter adapter = new FlatAdListAdapter(RuntimeEnvironment.getApplication());
        adapter.addFlatAds(Arrays.asList(flatAd(cutAtSpace), flatAd(cutAtComma), flatAd(noSpace), flatAd(hundred), flatAd("")));
        ListView parent = new ListView(RuntimeEnvironment.getApplication());

        assertEquals(cutAtSpace.substring(0, 95) + "...", description(adapter.getView(0, null, parent)).getText().toString());
        assertEquals(cutAtComma.substring(0, 89) + "...", description(adapter.getView(1, null, parent)).getText().toString());
        assertEquals(hundred, description(adapter.getView(2, null, parent)).getText().toString());
        View row = adapter.getView(3, null, parent);
        assertEquals(hundred, description(row).getText().toString());
        // Reusing row 3's view for the empty description hides the view, and reusing it again for
        // row 3 shows it, so a recycled view must reset visibility both ways.
        assertEquals(View.GONE, description(adapter.getView(4, row, parent)).getVisibility());
        assertEquals(View.VISIBLE, description(adapter.getView(3, row, parent)).getVisibility());
    }

    private static TextView description(View row) {
        return (TextView) row.findViewById(R.id.description);
    }

    private static FlatAd flatAd(String description) {
        return new FlatAd("minsk", "ул. Немиги 5", "2", 200, false, "+375291000000", description, new Date(),
                null, null, new ArrayList<Image>());
    }
}
