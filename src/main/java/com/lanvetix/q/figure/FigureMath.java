/*
 * Static float math helpers for figure geometry, with angles in degrees, that hand square root and
 * trigonometry to a platform subclass instance; init must run before getDistance, getAngle, sin or
 * cos are called.
 */
package com.lanvetix.q.figure;

import com.lanvetix.platform.PFigureMath;
import com.lanvetix.q.QObject;

public abstract class FigureMath extends QObject {

	/**
	 * Factor between degrees and radians: getAngle multiplies by it, while sin and cos divide by
	 * it.
	 */
	private static final float DEG_PER_RAD = 57.3f;

	private static FigureMath instance_;

	static FigureMath getPlatformInstance() {
		return new PFigureMath();
	}

	static void init() {
		instance_ = getPlatformInstance();
	}

	protected abstract double sqrt_(double x);

	protected abstract double sin_(double x);

	protected abstract double cos_(double x);

	protected abstract double atan2_(double y, double x);

	public static float abs(float x) {
		return x < 0 ? -x : x;
	}

	public static float getDistance(float x, float y) {
		return (float) (instance_.sqrt_(x * x + y * y));
	}

	public static float getAngle(float x, float y) {
		return DEG_PER_RAD * (float) instance_.atan2_(y, x);
	}

	public static float sin(float deg) {
		return (float) instance_.sin_(deg / DEG_PER_RAD);
	}

	public static float cos(float deg) {
		return (float) instance_.cos_(deg / DEG_PER_RAD);
	}

	public static float min(float x, float y) {
		return x < y ? x : y;
	}

	public static float max(float x, float y) {
		return x > y ? x : y;
	}
}
