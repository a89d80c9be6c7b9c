/*
 * Holds one magnetic field model shared process-wide, null until some caller assigns it.
 */
package fr.lanvemex.kaabalocator.business;

import android.hardware.GeomagneticField;

public class GeoMagnetic {

	/** Datas concerning the local Earth's magnetic field. Place it in a static variable to not recompute at each time */
	public static GeomagneticField geomagneticField = null;
	
}
