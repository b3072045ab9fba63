/*
 * Shows the configured library locations as markers on a Google map, and opens directions to a
 * branch when its info window is tapped. onCreateView inflates the MapView, forwards the saved
 * state and asks for the map asynchronously. The ready callback adds one marker per branch, wires
 * the analytics and directions listeners, and positions the camera once the map has loaded. The
 * lifecycle overrides pass fragment events on to the MapView, which needs them to create, pause,
 * resume and free the map.
 */
package app.locations;

import app.config.LibraryBranch;
import app.init.AnalyticsEvents;
import app.init.LocationsConfig;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationsMapFragment extends Fragment {

    /**
     * Set in onMapReady and null until that asynchronous callback has run, so only the map
     * callbacks use it.
     */
    GoogleMap googleMap;
    MapView mapView;

    /**
     * Open up directions between two points
     * @param currentPoint The starting point; null starts from the device's own position
     * @param destinationPoint The destination point coordinates
     */
    private void openDirections(LatLng currentPoint, LatLng destinationPoint) {
        // With a start of (40.5, -74.25) this yields saddr=40.5,-74.25& and the daddr part follows
        // it; a null start gives an empty prefix.
        String start = currentPoint == null ? "" : "saddr=" + Double.toString(currentPoint.latitude) + "," + Double.toString(currentPoint.longitude) + "&";
        String uri = "http://maps.google.com/maps?" + start +
                "daddr=" + Double.toString(destinationPoint.latitude) + "," + Double.toString(destinationPoint.longitude);
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("LocationsMap");

        View view = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_locations_map, container, false);

        mapView = (MapView) view.findViewById(com.stacksdiscovery.jplib.R.id.locations_map);
        // MapView must receive onCreate with the fragment's saved state before the map is
        // requested, matching the lifecycle forwarding below.
        mapView.onCreate(savedInstanceState);

        if (mapView != null) {
            mapView.getMapAsync(new OnMapReadyCallback() {
                @Override
                public void onMapReady(GoogleMap map) {
                    googleMap = map;

                    // Add locations as markers
                    for (LibraryBranch location : LocationsConfig.getItems()) {
                        // The marker title holds the branch name, which the click listener later
                        // sends to analytics; the snippet shows address, phone and hours on
                        // separate lines.
                        String locationInfo = location.getPhysicalAddress() + "\n Phone: " +
                                location.getPhoneNumber() + " \n" +
                                location.getHoursDetails();

                        googleMap.addMarker(new MarkerOptions()
                                .title(location.getName())
                                .snippet(locationInfo)
                                .position(new LatLng(location.getLatitude(), location.getLongitude()))
                        );
                    }

                    // Track if a location was viewed (by its marker)
                    googleMap.setOnMarkerClickListener(new GoogleMap.OnMarkerClickListener() {
                        @Override
                        public boolean onMarkerClick(Marker marker) {
                            AnalyticsEvents.trackLocationViewed(marker.getTitle());
                            return false;   // Still want the default behavior
                        }
                    });

                    // Open up the directions on the callout
                    googleMap.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                        @Override
                        public void onInfoWindowClick(Marker marker) {
                            // Passing null as the start leaves saddr out of the link, and the
                            // destination is the tapped marker's position.
                            openDirections(null, marker.getPosition());
                        }
                    });

                    // Switch on a map UI setting
                    googleMap.getUiSettings().setZoomControlsEnabled(true);

                    MapsInitializer.initialize(getActivity());

                    // Move the camera once the map has loaded
                    googleMap.setOnMapLoadedCallback(new GoogleMap.OnMapLoadedCallback() {
                        // newLatLngBounds with padding needs the map view to have been laid out,
                        // so camera moves wait for the loaded callback rather than running in
                        // onMapReady.
                        @Override
                        public void onMapLoaded() {

                            // Center over a single marker by its position
                            if (LocationsConfig.getItems().size() == 1) {
                                // A single branch has no area to fit, so the camera centers on it
                                // at zoom level 14.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(
                                        new LatLng(LocationsConfig.getItems().get(0).getLatitude(),
                                        LocationsConfig.getItems().get(0).getLongitude()), 14.0f)
                                );

                            } else {
                                // Try to center over all the current locations
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                for (LibraryBranch location : LocationsConfig.getItems()) {
                                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                }

                                // Bounds that hold every location
                                LatLngBounds bounds = builder.build();
                                // The 30 is padding in pixels kept between the outermost markers
                                // and the map edges.
                                googleMap.moveCamera(CameraUpdateFactory.newLatLngBounds(bounds, 30));
                            }
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mapView.onDestroy();
    }

    @Override
    public void onPause() {
        super.onPause();
        mapView.onPause();
    }

    @Override
    public void onResume() {
        // MapView.onResume runs before super.onResume, the reverse of pause, destroy and low
        // memory, where the fragment is notified first.
        mapView.onResume();
        super.onResume();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mapView.onLowMemory();
    }
}
