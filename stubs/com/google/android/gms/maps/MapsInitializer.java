package com.google.android.gms.maps;

import android.content.Context;

/** Stand-in for Google Maps (a renderer that needs Google Play services, not rebuilt here). */
public final class MapsInitializer {
    public enum Renderer {
        LATEST, LEGACY
    }

    public static int initialize(Context context, Renderer renderer, OnMapsSdkInitializedCallback callback) {
        callback.onMapsSdkInitialized(renderer);
        return 0;
    }
}
