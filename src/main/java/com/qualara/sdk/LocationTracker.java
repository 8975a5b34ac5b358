package com.qualara.sdk;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Looper;

/** Keeps the device's latest location from the GPS and network providers, for the ad requests. */
public final class LocationTracker implements LocationListener {
	public static final LocationTracker instance = new LocationTracker();

	private static final String[] PROVIDERS = { LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER };

	private static volatile boolean running = false;
	private volatile Location lastLocation;

	private LocationTracker() {
	}

	/** True only where the app may read the location and a provider is on. */
	public static boolean isAvailable(Context c) {
		// Either fine or coarse permission is enough; only when both are missing is the tracker
		// unavailable.
		if (c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED
				&& c.checkCallingOrSelfPermission(Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
			return false;
		}
		LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				return true;
			}
		}
		return false;
	}

	public static boolean isRunning() {
		return running;
	}

	/** Takes the newest known location, then listens for updates from every provider that is on. */
	public void start(Context c) {
		LocationManager manager = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		for (String provider : PROVIDERS) {
			if (manager.isProviderEnabled(provider)) {
				Location known = manager.getLastKnownLocation(provider);
				// Keeps the newest of the providers' last fixes by fix time; a provider with no
				// fix is skipped.
				if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
					lastLocation = known;
				}
				// At most every 60000 ms and 100 m, delivered on the main looper, so the caller's
				// thread needs no looper.
				manager.requestLocationUpdates(provider, 60000, 100, this, Looper.getMainLooper());
			}
		}
		// Set even when no provider was on, so isRunning tells only that start was called.
		running = true;
	}

	public Location getLastLocation() {
		return lastLocation;
	}

	@Override
	public void onLocationChanged(Location location) {
		// Takes every update as it comes, without the time check that start uses.
		lastLocation = location;
	}
}
