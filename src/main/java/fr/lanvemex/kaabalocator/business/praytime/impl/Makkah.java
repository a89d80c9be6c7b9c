/*
 * Makkah rule set: Fajr at 18.5 degrees, and Asr at shadow factor 2, so it comes later than in the
 * other sets. Dhuhr and Maghrib add about one minute to solar noon and sunset.
 */
package fr.lanvemex.kaabalocator.business.praytime.impl;

import android.content.res.Resources;

import fr.lanvemex.kaabalocator.R;

import java.util.Date;

public class Makkah extends School {
	public Makkah(Resources res, Double latitude, Double longitude, Date computeDate) {
		super(res, latitude, longitude, computeDate);

		// Init attributes:
		fullname = res.getString(R.string.school_Makkah_name);
		usingBy = res.getString(R.string.school_Makkah_region);
	}

	@Override
	public Double fajr() {
		return zenith() - hourAngle(18.5);
	}

	@Override
	public Double dhuhr() {
		return zenith() + 0.0166667;
	}

	@Override
	public Double asr() {
		return zenith() + asrHourOffset(2.0);
	}

	@Override
	public Double maghrib() {
		return sunSet() + 0.0166667;
	}

	@Override
	public Double isha() {
		// Isha is a fixed 90 minutes after Maghrib, with no depression angle involved.
		return maghrib() + 1.5;
	}
}
