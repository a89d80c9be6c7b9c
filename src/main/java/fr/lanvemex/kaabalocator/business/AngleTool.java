/*
 * Angle helpers in degrees: normalizeAngle360 brings any angle into [0, 360) by first folding it
 * into [-180, 180] and then adding 360 to negatives. tangenteSameQuadrant uses it to choose
 * between an angle and its opposite.
 */
package fr.lanvemex.kaabalocator.business;

/**
 * AngleTool.java
 * 
 * Azimuth Tool :
 * - Normalization
 * - Compute tangente
 */
public class AngleTool {

	/**
	 * Normalization a angle between -180 and +180 to value between 0 and +360
	 */
	public static float normalizeAngle360(float azimuth) {
		// Each pass moves one full turn, so 725 becomes 365 and then 5; NaN fails both tests and
		// is returned unchanged.
		while (azimuth > 180) {
			azimuth = azimuth - 360;
		}
		while (azimuth < -180) {
			azimuth = azimuth + 360;
		}

		if (azimuth < 0)
			azimuth = azimuth + 360;
		return azimuth;
	}

	/**
	 * Normalization a angle between -180 and +180 to value between 0 and +360
	 */
	public static Double normalizeAngle360(Double azimuth) {
		while (azimuth > 180) {
			azimuth = azimuth - 360;
		}
		while (azimuth < -180) {
			azimuth = azimuth + 360;
		}

		if (azimuth < 0)
			azimuth = azimuth + 360;
		return azimuth;
	}

	/**
	 * Compute tangente from ref Angle <br>
	 * 
	 * <b>tangenteSameQuadrant(0,180) => 0</b><br>
	 * <b>tangenteSameQuadrant(270,90) => 270</b><br>
	 * <b>tangenteSameQuadrant(270,320) => 140</b><br>
	 */
	public static float tangenteSameQuadrant(float refAngle, float angle) {
		// Up to 90 keeps angle, otherwise the opposite is used: for (270, 320), the difference -50
		// normalizes to 310, so 500 normalizes to 140.
		if (normalizeAngle360(refAngle - angle) <= 90)
			return angle;
		else
			return normalizeAngle360(angle + 180);
	}

	/*
	 * Compute tangente from ref Angle
	 */
	public static float tangenteSameQuadrant(double refAngle, double angle) {
		return tangenteSameQuadrant((float) refAngle, (float) angle);
	}
}
