// Stand-in for Google Play services LocationServices: positions come from Android's LocationManager.
package com.google.android.gms.location;

public class LocationServices {
    public static final String API = "LocationServices.API";
    public static final FusedLocationProviderApi FusedLocationApi = new FusedLocationProviderApi();
}
