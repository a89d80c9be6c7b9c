/*
 * Base for the rule sets: it forwards position and date to PrayTime and keeps the Resources from
 * which subclasses load fullname and usingBy.
 */
package fr.lanvemex.kaabalocator.business.praytime.impl;

import android.content.res.Resources;

import fr.lanvemex.kaabalocator.business.praytime.PrayTime;

import java.util.Date;

public abstract class School extends PrayTime {

	protected String fullname;
	protected String usingBy;

	protected Resources res;
	
	public School(Resources res, Double latitude, Double longitude, Date computeDate) {
		super(latitude, longitude, computeDate);
		this.res = res;
	}
}
