// Stands for the Baidu location SDK's com.baidu.location.LocationClient, on the platform's
// LocationManager: start() and requestLocation() each give one fix to the listeners on the main
// thread (the newest known position, else the next one the providers report), with the address
// from android.location.Geocoder when asked for and available. Coordinates stay in the
// platform's WGS84; no datum conversion.
package com.baidu.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    private final Context context;
    private final LocationManager locationManager;
    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private LocationClientOption option = new LocationClientOption();
    private boolean started;
    private boolean waiting;

    private final LocationListener updates = new LocationListener() {
        @Override
        public void onLocationChanged(Location location) {
            if (waiting) {
                waiting = false;
                stopUpdates();
                deliver(location);
            }
        }

        @Override
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }

        @Override
        public void onProviderEnabled(String provider) {
        }

        @Override
        public void onProviderDisabled(String provider) {
        }
    };

    public LocationClient(Context context) {
        this.context = context;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void unRegisterLocationListener(BDLocationListener listener) {
        listeners.remove(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
        waiting = false;
        stopUpdates();
    }

    /** Asks for one fix; it arrives later on the main thread. */
    public int requestLocation() {
        if (!started) {
            return 1;
        }
        try {
            Location best = null;
            for (String provider : providers()) {
                Location last = locationManager.getLastKnownLocation(provider);
                if (last != null && (best == null || last.getTime() > best.getTime())) {
                    best = last;
                }
            }
            if (best != null) {
                final Location fix = best;
                main.post(new Runnable() {
                    @Override
                    public void run() {
                        deliver(fix);
                    }
                });
            } else if (!waiting) {
                waiting = true;
                for (String provider : providers()) {
                    locationManager.requestLocationUpdates(provider, 0, 0, updates, Looper.getMainLooper());
                }
            }
        } catch (SecurityException e) {
            final BDLocation failed = new BDLocation();
            failed.locType = BDLocation.TypeServerError;
            main.post(new Runnable() {
                @Override
                public void run() {
                    notifyListeners(failed);
                }
            });
        }
        return 0;
    }

    private List<String> providers() {
        List<String> result = new ArrayList<>();
        for (String provider : locationManager.getAllProviders()) {
            if (LocationManager.GPS_PROVIDER.equals(provider) && !option.openGps) {
                continue;
            }
            result.add(provider);
        }
        return result;
    }

    private void stopUpdates() {
        try {
            locationManager.removeUpdates(updates);
        } catch (SecurityException ignored) {
            // nothing was registered
        }
    }

    private void deliver(Location location) {
        if (!started) {
            return;
        }
        BDLocation result = new BDLocation();
        // Every provider other than GPS, passive and fused ones included, is reported as
        // TypeNetWorkLocation, whereas the SDK also has types for cached and offline fixes, which
        // this stub never gives.
        result.locType = LocationManager.GPS_PROVIDER.equals(location.getProvider())
                ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        result.latitude = location.getLatitude();
        result.longitude = location.getLongitude();
        // The time the fix is handed out, as the SDK reports its positioning time.
        result.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault()).format(new Date());
        if (option.needAddress && Geocoder.isPresent()) {
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(result.latitude, result.longitude, 1);
                if (addresses != null && !addresses.isEmpty()) {
                    Address address = addresses.get(0);
                    result.city = address.getLocality();
                    result.district = address.getSubLocality();
                    result.street = address.getThoroughfare();
                    result.addrStr = address.getMaxAddressLineIndex() >= 0 ? address.getAddressLine(0)
                            : join(address.getAdminArea(), result.city, result.district, result.street);
                }
            } catch (Exception ignored) {
                // no address
            }
        }
        notifyListeners(result);
    }

    private static String join(String... parts) {
        StringBuilder sb = new StringBuilder();
        for (String part : parts) {
            if (part != null) sb.append(part);
        }
        return sb.toString();
    }

    private void notifyListeners(BDLocation location) {
        for (BDLocationListener listener : new ArrayList<>(listeners)) {
            listener.onReceiveLocation(location);
        }
    }
}
