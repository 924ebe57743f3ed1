package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' UiSettings: the stand-in map has no controls to show or hide.
 */
public class UiSettings {

    public void setMyLocationButtonEnabled(boolean enabled) {
    }

    public void setZoomControlsEnabled(boolean enabled) {
    }
}
