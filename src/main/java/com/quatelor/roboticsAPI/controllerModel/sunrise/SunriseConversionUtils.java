/*
 * Static helpers that flatten geometric values and load data into double arrays in a fixed order
 * for the controller.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;

public final class SunriseConversionUtils {

	private SunriseConversionUtils() {
		// prevents instantiation of this utility class
	}

	/**
	 * The order is x, y, z, then alpha, beta, gamma in radians, taken after converting to an
	 * XyzAbcTransformation.
	 */
	public static double[] toArrayRad(final ITransformation trans) {
		final XyzAbcTransformation eulerTransformation = XyzAbcTransformation.of(trans);
		return new double[] {
				eulerTransformation.getX(), eulerTransformation.getY(), eulerTransformation.getZ(),
				eulerTransformation.getAlphaRad(), eulerTransformation.getBetaRad(), eulerTransformation.getGammaRad()
		};
	}

	public static double[] toArrayRad(final LoadData loadData) {
		// The layout is [0] mass, [1..6] the six center-of-mass values from toArrayRad, and [7..9]
		// inertia JX, JY, JZ.
		final double[] result = new double[10];
		result[0] = loadData.getMass();
		final double[] cmTransformation = toArrayRad(loadData.getCenterOfMass());
		System.arraycopy(cmTransformation, 0, result, 1, cmTransformation.length);
		final Inertia inertia = loadData.getInertia();
		result[7] = inertia.getJX();
		result[8] = inertia.getJY();
		result[9] = inertia.getJZ();
		return result;
	}

	public static double[] toArray(final Vector vector) {
		return new double[]{
				vector.getX(), vector.getY(), vector.getZ()
		};
	}
}
