/*
 * Computes the distance and bearing from a given Location to a fixed target point built once in
 * the constructor. The getters return null until compute has run with a non-null location.
 */
package fr.lanvemex.kaabalocator.business;

import android.location.Location;

/**
 * KaabaLocator.java
 */
public class KaabaLocator {

	/** {@link Location} of the KAABA Mecca */
	private Location kaabaLocation;

	/** Distance between user and KAABA (in km) */
	private Double distance;

	/** Azimuth from the device to the KAABA (in degrees) */
	private Double azimuth;

	/**
	 * Constructor
	 */
	public KaabaLocator() {
		// Constants:
		kaabaLocation = new Location("Const");
		kaabaLocation.setAccuracy(1);
		kaabaLocation.setAltitude(300);
		kaabaLocation.setLatitude(21.422491978104);

		kaabaLocation.setLongitude(39.82618701919);
	}

	/**
	 * Compute the distance and the azimuth between you and the KAABA
	 * 
	 * @param l
	 *            your {@link Location}
	 */
	public void compute(Location l) {
		// A null location keeps the earlier results. distanceTo gives metres, so 1 234 567 m
		// becomes 1234.567 km; bearingTo gives degrees east of true north and can be negative.
		if (l != null) {
			// Distance en KM :
			distance = l.distanceTo(kaabaLocation) / 1000.0;

			// Angle to the Kaaba (see Compass):
			azimuth = (double) l.bearingTo(kaabaLocation);
		}
	}

	/**
	 * Return distance between you and the KAABA
	 * 
	 * @return distance (in km)
	 */
	public Double getDistance() {
		return distance;
	}

	/**
	 * Return azimuth between you and the KAABA
	 * 
	 * @return azimuth (degrees)
	 */
	public Double getAzimuth() {
		return azimuth;
	}

}
