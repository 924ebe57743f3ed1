/*
 * Hosts the search screen in one container. It starts with the ad list and swaps in a fresh map or
 * list fragment each time the switch button is pressed. mapShown tracks which view is up and picks
 * the button's label, which always names the other view.
 */
package com.eltenix.customer.ui.activity.search;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Button;

import com.eltenix.customer.R;
import com.eltenix.customer.ui.activity.search.fragment.FlatAdListFragment;
import com.eltenix.customer.ui.activity.search.fragment.map.FlatAdMapFragment;

public class SearchActivity extends FragmentActivity {

    private boolean mapShown;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        final Button switchView = (Button) findViewById(R.id.switchView);
        switchView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mapShown = !mapShown;
                switchView.setText(mapShown ? R.string.list : R.string.map);
                // A new fragment is built on every switch, and replace drops the old one from the
                // container.
                showFragment(mapShown ? new FlatAdMapFragment() : new FlatAdListFragment());
            }
        });
        showFragment(new FlatAdListFragment());
    }

    private void showFragment(Fragment fragment) {
        getSupportFragmentManager().beginTransaction().replace(R.id.container, fragment).commit();
    }
}
