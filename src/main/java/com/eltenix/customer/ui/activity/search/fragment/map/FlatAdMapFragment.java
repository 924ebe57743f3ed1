/*
 * Shows the collector's ads as map markers and pulls further pages through MapDataLoadingTask, one
 * task at a time, while the limits allow. When the map is ready, the camera goes to a fixed point
 * and every ad the collector holds is drawn again. After that a loop runs: each finished task adds
 * its page's markers and tries to schedule the next one. Loading stops after ten tries per search
 * code, once the collector holds 80 ads, or once the marker count reaches 100. Tapping a marker's
 * info window finds its ad by position and address and opens the details screen.
 */
package com.eltenix.customer.ui.activity.search.fragment.map;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.eltenix.customer.domain.FlatAd;
import com.eltenix.customer.search.FlatAdCollector;
import com.eltenix.customer.ui.activity.details.FlatAdDetailsActivity;

import java.util.List;

public class FlatAdMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    /**
     * Counts scheduling checks per search code, not successful loads.
     */
    private static final int MAX_DATA_LOADING_COUNT = 10;
    /**
     * Compared with the collector's total ad count, which includes ads that have no coordinates
     * and so get no marker.
     */
    private static final int MAX_FLAT_AD_COUNT = 80;
    private int MAX_MARKER_COUNT = 100;
    private String searchParameterCode;
    private int markerCount;
    private GoogleMap map;
    private int dataLoadingCount;
    private MapDataLoadingTask mapDataLoadingTask;
    /**
     * onCreateView asks for the map again each time the view is recreated. The first ready map
     * jumps to the start position; later ones animate there.
     */
    private boolean firstShow = true;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = super.onCreateView(inflater, container, savedInstanceState);
        getMapAsync(this);
        return rootView;
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        Log.d("Map", "On map ready");
        map = googleMap;
        map.getUiSettings().setMyLocationButtonEnabled(false);
        map.getUiSettings().setZoomControlsEnabled(true);
        MapsInitializer.initialize(getActivity());
        map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
            @Override
            public void onInfoWindowClick(Marker marker) {
                Intent intent = new Intent(getActivity().getApplicationContext(), FlatAdDetailsActivity.class);
                intent.putExtra("flatAd", findFlatAdForMarker(marker));
                getActivity().startActivity(intent);
            }
        });
        CameraUpdate cu = CameraUpdateFactory.newLatLngZoom(new LatLng(53.9, 27.56), 10);
        if (firstShow) {
            map.moveCamera(cu);
            firstShow = false;
        } else {
            map.animateCamera(cu);
        }

        showMarkers();
    }

    private FlatAd findFlatAdForMarker(Marker marker) {
        for (FlatAd flatAd : FlatAdCollector.getInstance().getFlatAds()) {
            // An ad matches only on exact double equality of both coordinates and an equal
            // address. Ads without coordinates are skipped, since they never get a marker. If two
            // ads share a position and an address, the first in collector order wins; if none
            // matches, an IllegalArgumentException is thrown.
            if (flatAd.getLon() == null || flatAd.getLon().doubleValue() != marker.getPosition().longitude || flatAd.getLat() == null || flatAd.getLat().doubleValue() != marker.getPosition().latitude || !flatAd.getAddress().equals(marker.getTitle())) {
                continue;
            }
            return flatAd;
        }
        throw new IllegalArgumentException("Can't find flat ad for marker " + marker.getTitle() + ", " + marker.getPosition());
    }

    private void showMarkers() {
        String newSearchParameterCode = FlatAdCollector.getInstance().getSearchParameterCode();
        // Every ad the collector holds is added again below, so old markers and the marker count
        // are always reset. A changed search code means the collector holds a new result set, so
        // the page requests are counted afresh too; the first call always does, since
        // searchParameterCode starts as null.
        map.clear();
        Log.d("Map", "Map clear");
        markerCount = 0;
        if (!newSearchParameterCode.equals(searchParameterCode)) {
            dataLoadingCount = 0;
        }
        searchParameterCode = newSearchParameterCode;
        // Re-adds every ad the collector holds.
        addFlatAds(FlatAdCollector.getInstance().getFlatAds());

        mayBeScheduleDataLoading();
    }

    /**
     * Called from MapDataLoadingTask.onPostExecute on the main thread. The task field is cleared
     * first so that the check below may start the next task.
     */
    void flatAdLoadingFinished(List<FlatAd> flatAds) {
        mapDataLoadingTask = null;
        addFlatAds(flatAds);
        mayBeScheduleDataLoading();
    }

    private void mayBeScheduleDataLoading() {
        // The counter goes up on every check, even when no task is started, so each call uses up
        // one of the ten tries. While a task runs, none is started: it schedules the next one.
        if (dataLoadingCount++ < MAX_DATA_LOADING_COUNT
                && FlatAdCollector.getInstance().getFlatAds().size() < MAX_FLAT_AD_COUNT
                && markerCount < MAX_MARKER_COUNT
                && mapDataLoadingTask == null) {
            // The started task reports back through flatAdLoadingFinished, which runs this check
            // again; that is how the loop keeps going.
            mapDataLoadingTask = new MapDataLoadingTask(this);
            mapDataLoadingTask.execute();
        }
    }

    /**
     * Ads without coordinates are skipped and not counted. The count is checked only after it is
     * incremented, so the loop stops once it passes MAX_MARKER_COUNT, which allows up to 101
     * markers in one run.
     */
    private void addFlatAds(List<FlatAd> flatAds) {
        for (FlatAd flatAd : flatAds) {
            MarkerOptions markerOptions = mayBeCreateMarkerOptions(flatAd);
            if (markerOptions == null) {
                continue;
            }
            map.addMarker(markerOptions);
            markerCount++;
            if (markerCount > MAX_MARKER_COUNT) {
                break;
            }
        }
    }

    /**
     * Returns null when either coordinate is missing. Agents get red markers and others orange,
     * the same colours the list rows use.
     */
    private MarkerOptions mayBeCreateMarkerOptions(FlatAd flatAd) {
        if (flatAd.getLat() != null && flatAd.getLon() != null) {
            return new MarkerOptions()
                    .position(new LatLng(flatAd.getLat(), flatAd.getLon()))
                    .title(flatAd.getAddress())
                    .snippet("цена: " + flatAd.getPrice() + "$")
                    .icon(BitmapDescriptorFactory.defaultMarker(flatAd.isAgent() ? BitmapDescriptorFactory.HUE_RED : BitmapDescriptorFactory.HUE_ORANGE));
        }
        return null;
    }
}
