/*
 * Shows one location on a map with a single titled marker. newInstance puts the position, title
 * and snippet into the fragment arguments, and onViewCreated reads them back, marks a first
 * creation and asks for the map. onMapReady then adds the marker and animates the camera to it at
 * zoom 14.
 */
package com.seldera.reverselookupfree;

import android.os.Bundle;
import android.view.View;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

/**
 * Fragment for showing a map.
 */
public class PageMapFragment extends SupportMapFragment implements OnMapReadyCallback {

    private GoogleMap mMap;
    /**
     * Set to true only when onViewCreated runs without saved state, that is, on the first
     * creation.
     */
    private boolean needsInit = false;
    /**
     * Null when no position was given; onViewCreated rebuilds it from the arguments.
     */
    private LatLng latLon;
    private Marker marker;
    private String desc;
    private String title;
    private Marker myMarker;


    /**
     * Arguments are held in plain fields and in the fragment's arguments, from which a recreated
     * fragment restores them. A null latLon makes the map fall back to 0,0.
     */
    public static PageMapFragment newInstance(LatLng latlon, String title, String snippet) {
        PageMapFragment f = new PageMapFragment();
        f.latLon = latlon;
        f.desc = snippet;

        f.title = title;
        Bundle args = new Bundle();
        if (latlon != null) {
            args.putDoubleArray("latLon", new double[]{latlon.latitude, latlon.longitude});
        }
        args.putString("title", title);
        args.putString("snippet", snippet);
        f.setArguments(args);

        return f;
    }
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        double[] position = getArguments().getDoubleArray("latLon");
        latLon = position == null ? null : new LatLng(position[0], position[1]);
        title = getArguments().getString("title");
        desc = getArguments().getString("snippet");
        if (savedInstanceState == null) {
            // First creation of this fragment.
            needsInit = true;
        }
        // The map arrives later through onMapReady on this fragment.
        getMapAsync(this);

    }
    @Override
    public void onMapReady(GoogleMap map) {
        // A local copy, so the fallback below leaves the field null.
        LatLng latLon = this.latLon;
        if (latLon == null) {
            latLon = new LatLng(0,0);  // this is just a dummy place (if it's zero, we really have no location)
        }

        if (needsInit) {
            CameraUpdateFactory.newLatLng(latLon);
            CameraUpdateFactory.zoomTo(15);
        }
        Marker myMarker = map.addMarker(new MarkerOptions()
                .position(latLon)
                .title(title)
                .snippet(desc));
        // The camera is centred on the marker's position, which is 0,0 when no location was given.
        map.animateCamera(CameraUpdateFactory.newLatLngZoom(myMarker.getPosition(), 14));



    }


    /**
     * Title and snippet are string resource ids resolved with getString, so the fragment must be
     * attached when this is called.
     */
    private void addMarker(GoogleMap map, double lat, double lng,
                           int title, int snippet) {
        map.addMarker(new MarkerOptions()
                .position(new LatLng(lat, lng))
                .title(getString(title))
                .snippet(getString(snippet)));
    }
}
