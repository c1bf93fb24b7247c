/*
 * Computes the direction in degrees from point 1 to point 2 given as latitude and longitude, using
 * spherical trigonometry on colatitudes.
 */
package com.belrimex.util;

public class LocationUtil {
	public static double getAngleFromLoc(double latitude1, double longitude1, double latitude2,
			double longitude2) {

		// 根据余弦定理计算两个经纬度连线对应夹角的余弦
		double cosColats, sinColats, cosDeltaLng;
		cosColats = (Math.cos(Math.toRadians(90 - latitude2)) * Math.cos(Math.toRadians(90 - latitude1)));
		sinColats = (Math.sin(Math.toRadians(90 - latitude2)) * Math.sin(Math.toRadians(90 - latitude1)));
		cosDeltaLng = Math.cos(Math.toRadians(longitude2 - longitude1));
		// sin_c is the sine of the central angle between the points; for identical points it is 0,
		// and the division below gives NaN.
		double sin_c = Math.sqrt(1 - Math.pow(cosColats + sinColats * cosDeltaLng, 2));
		// 根据正弦定理计算夹角
		double sinColat2 = Math.sin(Math.toRadians(90 - latitude2));
		double sinDeltaLng = Math.sin(Math.toRadians(longitude2 - longitude1));
		double sinAngle = sinColat2 * sinDeltaLng / sin_c;
		double angleRadians = Math.asin(sinAngle);
		// 弧度转换为角度
		double angle = 180 * angleRadians / Math.PI;
		double angle1 = 0;

		// Equal latitudes, or equal longitudes with point 2 not to the north, fall through to the
		// last branch.
		if (longitude1 <= longitude2 && latitude1 < latitude2) {
			// asin returns -90..90, so the branches move the angle into its quadrant; for example
			// (0,0) to (1,0) gives asin(0) = 0, due north.
			angle1 = angle;
		} else if (longitude1 > longitude2 && latitude1 < latitude2) {
			// Point 2 is west here, so the angle is negative, and adding 360 maps it into
			// 270..360.
			angle1 = angle + 360;
		} else if (longitude1 > longitude2 && latitude1 > latitude2) {
			angle1 = 180 - angle;
		} else {
			// (0,0) to (-1,0) lands here, giving 180 - 0 = 180, due south.
			angle1 = 180 - angle;
		}
		return angle1;
	}

}
