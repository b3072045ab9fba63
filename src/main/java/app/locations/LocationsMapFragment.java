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

import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public class LocationsMapFragment extends Fragment {

    /**
     * Stays null until the map callback below has run.
     */
    a1.c_2 googleMap;
    MapView mapView;

    /**
     * Open up directions between two points
     * @param currentPoint The starting point
     * @param destinationPoint The destination point coordinates
     */
    private void openDirections(LatLng currentPoint, LatLng destinationPoint) {
        // Double.toString always writes a dot as the decimal separator, so the url does not change
        // with the device locale.
        String uri = "http://maps.google.com/maps?saddr=" + Double.toString(currentPoint.latitude) + "," + Double.toString(currentPoint.longitude) +
                "&daddr=" + Double.toString(destinationPoint.latitude) + "," + Double.toString(destinationPoint.longitude);
        startActivity(new Intent(Intent.ACTION_VIEW,
                Uri.parse(uri)));
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        AnalyticsEvents.trackEvent("LocationsMap");

        View view = inflater.inflate(com.stacksdiscovery.jplib.R.layout.fragment_locations_map, container, false);

        mapView = (MapView) view.findViewById(com.stacksdiscovery.jplib.R.id.locations_map);
        mapView.b(savedInstanceState);

        if (mapView != null) {
            mapView.a(new a1.d_2() {
                @Override
                public void a(a1.c_2 map) {
                    // Kept in a field so the nested listeners below all act on this same map.
                    googleMap = map;

                    // Add locations as markers
                    for (LibraryBranch location : LocationsConfig.getItems()) {
                        // Address, phone and hours go on separate lines of the marker text.
                        String locationInfo = location.getPhysicalAddress() + "\n Phone: " +
                                location.getPhoneNumber() + " \n" +
                                location.getHoursDetails();

                        googleMap.a(new c1.d_2()
                                .w(location.getName())
                                .v(locationInfo)
                                .u(new LatLng(location.getLatitude(), location.getLongitude()))
                        );
                    }

                    // Track if a location was viewed (by its marker)
                    googleMap.f(new a1.c_2.c_3() {
                        @Override
                        public boolean a(c1.c_2 marker) {
                            AnalyticsEvents.trackLocationViewed(marker.b());
                            return false;   // Still want the default behavior
                        }
                    });

                    // Open up the directions on the callout
                    googleMap.d(new a1.c_2.a_2() {
                        @Override
                        public void a(c1.c_2 marker) {
                            openDirections(marker.a(), marker.a());
                        }
                    });

                    // Switch on a map UI setting
                    googleMap.b().a(true);

                    MapsInitializer.initialize(W0());

                    // Move the camera once the map has loaded
                    googleMap.e(new a1.c_2.b_2() {
                        @Override
                        public void d() {

                            // Center over a single marker by its position
                            if (LocationsConfig.getItems().size() == 1) {
                                googleMap.c(a1.b_2.b(
                                        new LatLng(LocationsConfig.getItems().get(0).getLatitude(),
                                        LocationsConfig.getItems().get(0).getLongitude()), 14.0f)
                                );

                            } else {
                                // Try to center over all the current locations
                                LatLngBounds.Builder builder = new LatLngBounds.Builder();
                                // Every location is included, so the built bounds cover all
                                // markers.
                                for (LibraryBranch location : LocationsConfig.getItems()) {
                                    builder.include(new LatLng(location.getLatitude(), location.getLongitude()));
                                }

                                // Bounds that hold every location
                                LatLngBounds bounds = builder.build();
                                googleMap.c(a1.b_2.a(bounds, 30));
                            }
                        }
                    });
                }
            });
        }
        return view;
    }

    @Override
    public void V1() {
        super.V1();
        mapView.c();
    }

    @Override
    public void g2() {
        super.g2();
        mapView.e();
    }

    /**
     * Here the map view call comes before the superclass call; the other overrides call the
     * superclass first.
     */
    @Override
    public void l2() {
        mapView.f();
        super.l2();
    }

    @Override
    public void onLowMemory() {
        // Low memory is passed on to the map view as well.
        super.onLowMemory();
        mapView.d();
    }
}
