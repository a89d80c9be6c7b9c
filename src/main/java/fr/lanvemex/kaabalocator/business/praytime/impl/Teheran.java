/*
 * Tehran rule set: Fajr at 17.7 degrees and Isha at 14 degrees, with Asr at shadow factor 1. Dhuhr
 * falls exactly at solar noon, and Maghrib when the sun is 4 degrees below the horizon.
 */
package fr.lanvemex.kaabalocator.business.praytime.impl;

import android.content.res.Resources;

import fr.lanvemex.kaabalocator.R;

import java.util.Date;

public class Teheran extends School {
	public Teheran(Resources res, Double latitude, Double longitude, Date computeDate) {
		super(res, latitude, longitude, computeDate);

		// Init attributes:
		fullname = res.getString(R.string.school_Tehran_name);
		usingBy = res.getString(R.string.school_Tehran_region);
	}

	@Override
	public Double fajr() {
		return zenith() - hourAngle(17.7);
	}

	@Override
	public Double dhuhr() {
		return zenith();
	}

	@Override
	public Double asr() {
		return zenith() + asrHourOffset(1.0);
	}

	@Override
	public Double maghrib() {
		return zenith() + hourAngle(4.0);
	}

	@Override
	public Double isha() {
		return zenith() + hourAngle(14.0);
	}
}
