/*
 * Map page that shows one marker with a title and snippet and centres the camera on it at zoom 14.
 * newInstance stores the values both in fields and in the arguments; onViewCreated restores them
 * from the arguments and requests the map; onMapReady then places the marker. It also asks the
 * Maps SDK for the latest renderer and logs which renderer was chosen.
 */
package ui.calls;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.seldera.reverselookupfree.Common;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.OnMapsSdkInitializedCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

public class MapFragment extends SupportMapFragment implements OnMapReadyCallback, OnMapsSdkInitializedCallback {
    private final Context appContext = Common.getContext();
    private LatLng position;
    private String title;
    private String snippet;

    /**
     * This is an instance method: it creates a new fragment, but the instance it is called on is
     * the one registered below for the renderer callback.
     */
    public MapFragment newInstance(final LatLng position, String title, String snippet) {
        final MapFragment frag = new MapFragment();
        frag.position = position;
        frag.snippet = snippet;
        frag.title = title;
        // Kept in the arguments too, so a page that the system recreates shows the same marker.
        Bundle args = new Bundle();
        if (position != null) {
            // The position is stored as [latitude, longitude] only when present, and onViewCreated
            // reads it back in that order.
            args.putDoubleArray("position", new double[]{position.latitude, position.longitude});
        }
        args.putString("title", title);
        args.putString("snippet", snippet);
        frag.setArguments(args);
        // The latest renderer is requested, and onMapsSdkInitialized on this instance logs which
        // renderer the SDK actually uses.
        MapsInitializer.initialize(appContext, MapsInitializer.Renderer.LATEST, this);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        double[] latLng = getArguments().getDoubleArray("position");
        // Without a stored position the field becomes null, and onMapReady falls back to (0, 0).
        position = latLng == null ? null : new LatLng(latLng[0], latLng[1]);
        title = getArguments().getString("title");
        snippet = getArguments().getString("snippet");
        // The map is requested only after the fields are restored, so onMapReady sees them.
        getMapAsync(this);
    }

    @Override
    public void onMapsSdkInitialized(MapsInitializer.Renderer renderer) {
        switch (renderer) {
            case LATEST:
                Log.d("Missed Calls", "The latest version of the maps renderer is used.");
                break;
            case LEGACY:
                Log.d("Missed Calls", "The legacy version of the maps renderer is used.");
                break;
            default:
                break;
        }
    }

    @Override
    public void onMapReady(GoogleMap map) {

        LatLng pos;
        if (position != null) {
            pos = position;
        } else {
            // Without a position the marker is placed at latitude 0, longitude 0.
            pos = new LatLng(0,0);
        }
        MarkerOptions marker= new MarkerOptions().position(pos).title(title).snippet(snippet);

        // The camera is centred on the added marker's position at zoom level 14.
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(map.addMarker(marker).getPosition(), 14));
    }
}
