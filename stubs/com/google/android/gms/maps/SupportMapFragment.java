package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

/**
 * Stand-in for Google Maps (a renderer that needs Google Play services, not rebuilt here): a
 * plain placeholder box, and one GoogleMap per fragment handed to every getMapAsync callback.
 */
public class SupportMapFragment extends Fragment {
    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView placeholder = new TextView(inflater.getContext());
        placeholder.setText("Map");
        placeholder.setGravity(Gravity.CENTER);
        placeholder.setTextColor(Color.BLACK);
        placeholder.setBackgroundColor(0xFFC8E6C9);
        return placeholder;
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        // Calls back synchronously; the library calls back later, on the main thread.
        callback.onMapReady(map);
    }
}
