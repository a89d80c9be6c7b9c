/*
 * Karachi rule set: Fajr and Isha both at 18 degrees of depression, and Asr at shadow factor 1.
 * Dhuhr and Maghrib add 0.0166667 hours, about one minute, to solar noon and sunset; the display
 * texts are loaded from resources.
 */
package fr.lanvemex.kaabalocator.business.praytime.impl;

import android.content.res.Resources;

import fr.lanvemex.kaabalocator.R;

import java.util.Date;

public class Karachi extends School {
	public Karachi(Resources res, Double latitude, Double longitude, Date computeDate) {
		super(res, latitude, longitude, computeDate);

		// Init attributes:
		fullname = res.getString(R.string.school_Karachi_name);
		usingBy = res.getString(R.string.school_Karachi_region);
	}

	@Override
	public Double fajr() {
		return zenith() - hourAngle(18.0);
	}

	@Override
	public Double dhuhr() {
		return zenith() + 0.0166667;
	}

	@Override
	public Double asr() {
		return zenith() + asrHourOffset(1.0);
	}

	@Override
	public Double maghrib() {
		return sunSet() + 0.0166667;
	}

	@Override
	public Double isha() {
		return zenith() + hourAngle(18.0);
	}
}
