/*
 * Computes the sun's declination and the equation of time for one date in the constructor, then
 * turns them into local clock times as decimal hours. zenith gives local solar noon, hourAngle and
 * asrHourOffset give offsets from it, and subclasses combine these into five prayer times.
 * Latitude, longitude and declinaison are held in radians, and the default time zone is read once
 * at construction.
 */
package fr.lanvemex.kaabalocator.business.praytime;

import fr.lanvemex.kaabalocator.business.AngleTool;

import java.util.Calendar;
import java.util.Date;
import java.util.TimeZone;

/**
 * PrayTime.java<br>
 * <br>
 * Calcul des heures de priere a partir de la position du soleil.
 */
public abstract class PrayTime {

	protected Double latitude;
	protected Double longitude;
	protected Double declinaison;
	protected Double equationOfTime;
	protected Date computeDate;
	protected TimeZone timeZone;

	/**
	 * Donne la date Julienne du jour (en jours depuis le 01/01/2000 a midi)
	 */
	private Double dateToJulian(Date dt) {
		// Counts days from noon on 1 January 2000 to local midnight of the date, so results end in
		// .5: 2 January 2000 gives 0.5.
		Calendar cal = Calendar.getInstance();

		// On recupere la date du premier janvier 2000 a midi
		cal.set(2000, 0, 1, 12, 0, 0);
		Date first2000 = cal.getTime();
		cal.setTime(dt);
		cal.set(Calendar.HOUR_OF_DAY, 0);
		cal.set(Calendar.MINUTE, 0);
		cal.set(Calendar.SECOND, 0);
		cal.set(Calendar.MILLISECOND, 0);
		Date rightNow = cal.getTime();

		// getTime me retourne les millisecondes depuis le 01/01/1970 :
		return ((rightNow.getTime() - first2000.getTime()) / 1000.0) / 3600.0 / 24.0;
	}

	/**
	 * Constructor
	 */
	public PrayTime(Double latitude, Double longitude, Date computeDate) {
		// Conversion
		this.latitude = Math.toRadians(latitude);
		this.longitude = Math.toRadians(longitude);
		// zenith reads computeDate to test daylight saving time. The solar terms that follow
		// advance in degrees per day, are reduced to one turn, and are divided by 15 to give
		// hours.
		this.computeDate = computeDate;

		// Le programme utilise les heures du fuseau UTC pour calculer les heures
		// uniquement. Pour ensuite prendre l'heure locale dans la forme :
		// hours = utc +/- timezoneoffset +/- DSToffset
		// On recupere ici le timezone du pays ou la classe est instancie :
		timeZone = TimeZone.getDefault();

		// Compute
		Double dateJulienne = dateToJulian(computeDate);

		// mean solar anomaly (radians)
		Double g = Math.toRadians(AngleTool.normalizeAngle360(357.529 + 0.98560028 * dateJulienne));

		// mean solar longitude (radians)
		Double q = Math.toRadians(AngleTool.normalizeAngle360(280.459 + 0.98564736
				* dateJulienne));

		// ecliptic longitude
		Double L = Math.toRadians(AngleTool.normalizeAngle360(Math.toDegrees(q) + (1.915 * Math.sin(g)) + (0.020 * Math.sin(2 * g))));

		// equator-related obliquity
		Double e = Math.toRadians(23.439 - (0.00000036 * dateJulienne));

		// right ascension in hours
		Double rightAscension = AngleTool.normalizeAngle360(Math.toDegrees(Math
				.atan2(Math.cos(e) * Math.sin(L), Math.cos(L)))) / 15;

		// Declinaison
		declinaison = Math.asin(Math.sin(e) * Math.sin(L));

		// equation du temps (en heures)
		equationOfTime = (Math.toDegrees(q) / 15) - rightAscension;
	}

	/**
	 * Convertit une heure decimale en date (sur le jour courant du systeme)
	 */
	public Date doubleToDate(Double heure) {
		// Only the hour and minute are set, so the day is today's system date, not computeDate,
		// and seconds are kept. 13.75 gives 13:45, and the lenient Calendar rolls 25.0 into the
		// next day.
		Calendar cal = Calendar.getInstance();
		cal.set(Calendar.HOUR_OF_DAY, (int) Math.floor(heure));
		cal.set(Calendar.MINUTE, (int) ((heure - Math.floor(heure)) * 60.0 + 1e-9));
		return cal.getTime();
	}

	/**
	 * local hour angle
	 * 
	 * @param alpha
	 *            the target angle below the sunset in degrees (i.e. angle of +90 means sun 90 degrees below horizon)
	 * @return time as double hours in [0,12]
	 */
	protected Double hourAngle(Double alpha) {
		// Solves cos H = (-sin alpha - sin lat sin decl) / (cos lat cos decl), then divides by 15
		// to get hours. If the sun never reaches that depression, the ratio leaves [-1, 1] and
		// acos returns NaN.
		return Math.toDegrees(Math.acos(
				(-Math.sin(Math.toRadians(alpha))
						- Math.sin(latitude) * Math.sin(declinaison))
						/ (Math.cos(latitude) * Math.cos(declinaison)))) / 15;
	}

	/**
	 * atan(1 / (t + tan(|lat - decl|))) is the sun's altitude when a shadow equals t lengths plus
	 * the noon shadow; the hour-angle formula turns that altitude into hours after noon.
	 */
	protected Double asrHourOffset(Double t) {
		// t = facteur de longueur de l'ombre
		return Math
				.toDegrees(Math.acos((Math.sin(Math.atan(1
						/ (t + Math.tan(Math.abs(latitude - declinaison))))) - Math
						.sin(latitude) * Math.sin(declinaison))
						/ (Math.cos(latitude) * Math.cos(declinaison)))) / 15;
	}

	/**
	 * Rend l'heure locale du temps zenithal
	 * 
	 * @return le temps zenithal en heures decimales
	 */
	public Double zenith() {
		// On obtient le fuseau horaire en milliseconde et on le transforme en heures (exemple, Londres 0 -> 0 heures, GMT+2 ->
		// 7200000/1000/3600 = 2 heures)
		double timezoneOffset = timeZone.getRawOffset();

		// Ajout du decalage de l'heure d'ete si la date y est
		if (timeZone.inDaylightTime(computeDate)) {
			// Both offsets are in milliseconds, and dividing by 3600000 gives hours; each degree
			// of longitude then shifts noon by 4 minutes.
			timezoneOffset = timezoneOffset + timeZone.getDSTSavings();
		}

		// Midi local corrige du decalage de la longitude (en heures) et de l'equation du temps
		Double localNoon = 12 + (timezoneOffset / 1000 / 3600) - (Math.toDegrees(longitude) / 15) - equationOfTime;

		// Si le resultat est negatif, on ajoute 24h
		if (localNoon < 0) {
			// Only negative values wrap; values above 24 are returned as they are.
			localNoon = localNoon + 24;
		}

		return localNoon;
	}

	public Double sunRise() {
		// A depression of 0.833 degrees marks both sunrise and sunset.
		return zenith() - hourAngle(0.833);
	}

	public Double sunSet() {
		return zenith() + hourAngle(0.833);
	}

	public abstract Double fajr();

	public abstract Double dhuhr();

	public abstract Double asr();

	public abstract Double maghrib();

	public abstract Double isha();
}
