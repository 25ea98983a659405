package ui.calls;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.seldera.reverselookupfree.Common;
import com.google.android.gms.maps.model.LatLng;

import maps.BaseMapFragment;
import maps.CameraUpdates;
import maps.MapController;
import maps.MapReadyCallback;
import maps.MapsSetup;
import maps.RendererCallback;

import markers.MarkerSettings;

public class MapFragment extends BaseMapFragment implements MapReadyCallback, RendererCallback {
    private final Context appContext = Common.getContext();
    private LatLng position;
    private String title;
    private String snippet;

    /**
     * This builds a separate fragment but registers the calling instance for the renderer
     * callback.
     */
    public MapFragment newInstance(final LatLng position, String title, String snippet) {
        final MapFragment frag = new MapFragment();
        frag.position = position;
        frag.snippet = snippet;
        frag.title = title;
        MapsSetup.initialize(appContext, MapsSetup.Renderer.LATEST, this);
        return frag;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The map is requested only after the view exists; onMapReady receives the controller.
        getMapAsync(this);
    }

    @Override
    public void onMapsSdkInitialized(MapsSetup.Renderer renderer) {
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
    public void onMapReady(MapController map) {

        LatLng pos;
        // Without a stored position, the marker is placed at 0,0.
        if (position != null) {
            pos = position;
        } else {
            pos = new LatLng(0,0);
        }
        MarkerSettings marker= new MarkerSettings().position(pos).title(title).snippet(snippet);

        // The camera centres on the added marker's position at zoom level 14.
        map.moveCamera(CameraUpdates.forPosition(map.addMarker(marker).getPosition(), 14));
    }
}
