/*
 * Takes one snapshot of the device's last known position at construction, asking the network
 * provider before GPS, and reports its latitude and longitude, or 0 for both when no provider had
 * a position.
 */
package com.veltabex.inquirer;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

public class GPSTracker
{
    private boolean canGetLocation = false;
    private Location location;

    public GPSTracker(Context context)
    {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // The first enabled provider that returns a non-null last location wins, and later
        // providers cannot replace it; canGetLocation becomes true when any provider is enabled,
        // even if none had a location.
        for (String provider : new String[] { LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER }) {
            if (locationManager.isProviderEnabled(provider)) {
                canGetLocation = true;
                if (location == null) {
                    location = locationManager.getLastKnownLocation(provider);
                }
            }
        }
    }

    public boolean canGetLocation()
    {
        return canGetLocation;
    }

    public double getLatitude()
    {
        return location == null ? 0 : location.getLatitude();
    }

    public double getLongitude()
    {
        return location == null ? 0 : location.getLongitude();
    }
}
