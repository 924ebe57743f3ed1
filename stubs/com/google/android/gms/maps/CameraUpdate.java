package com.google.android.gms.maps;

/**
 * Stand-in for Google Maps' CameraUpdate: the stand-in map has no camera to move.
 */
public class CameraUpdate {
}
