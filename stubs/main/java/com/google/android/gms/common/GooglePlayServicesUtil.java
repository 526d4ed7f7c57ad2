/*
 * Stand-in for Google Play services (GooglePlayServicesUtil). Play services are part of the
 * host device, which this project does not rebuild: the stand-in reports them available.
 */
package com.google.android.gms.common;

import android.content.Context;

public class GooglePlayServicesUtil {

	public static int isGooglePlayServicesAvailable(Context context) {
		return ConnectionResult.SUCCESS;
	}
}
