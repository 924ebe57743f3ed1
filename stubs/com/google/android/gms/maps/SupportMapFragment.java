package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ScrollView;

/**
 * Stand-in for Google Maps' SupportMapFragment, which is not served here: its view draws no map,
 * only one row for each marker added to its GoogleMap.
 */
public class SupportMapFragment extends Fragment {

    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        LinearLayout markerRows = new LinearLayout(inflater.getContext());
        markerRows.setOrientation(LinearLayout.VERTICAL);
        map = new GoogleMap(markerRows);
        ScrollView view = new ScrollView(inflater.getContext());
        view.addView(markerRows);
        return view;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back at once, null before onCreateView; Maps waits.
        callback.onMapReady(map);
    }
}
