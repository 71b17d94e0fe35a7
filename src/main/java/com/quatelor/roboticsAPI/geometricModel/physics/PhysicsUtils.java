package com.quatelor.roboticsAPI.geometricModel.physics;

import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.math.IRotation;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MathUtils;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;

import java.util.List;

/**
 * Static utility methods for geometric model physical operations
 * 
 */
public final class PhysicsUtils {

	private PhysicsUtils() {
		/*
		 * utility class with only static method
		 */
	}

	/**
	 * Calculates the total loadData for a given root frame.
	 * 
	 * @param reference
	 *            root frame for which the total loadData should be calculated
	 * @return total loadData with respect to the given root frame
	 */
	public static LoadData calculateLoadData(ObjectFrame reference) {
		final LoadData data = new LoadData();
		// objects.remove below needs this list to support removal.
		final List<SceneGraphObject> objects = reference.getOwner().allObjects();

		// exclude the owner of the reference frame
		objects.remove(reference.getOwner());

		// Objects are folded one at a time into data, starting from a fresh LoadData. Each step
		// merges the load accumulated so far with one more object.
		for (final SceneGraphObject obj : objects) {
			if (obj instanceof PhysicalObject) {
				calculateLoadData(reference, (PhysicalObject) obj, data);
			}
		}
		return data;
	}

	/**
	 * Calculates the total loadData by adding the given <i>obj</i> to an existing loadData
	 * 
	 * @param reference
	 *            reference frame for which the total loadData is calculated
	 * @param obj
	 *            object to add to load
	 * @param data
	 *            existing loadData to which <i>obj</i> is added
	 */
	private static void calculateLoadData(AbstractFrame reference, PhysicalObject obj, LoadData data) {

		/*
		 * Get the current data
		 */
		final double mass1 = data.getMass();
		// The old mass and COM are captured before data is overwritten below. They describe the
		// load accumulated so far and are what the combination formulas need.
		final ITransformation com1 = data.getCenterOfMass();
		final double mass2 = obj.getLoadData().getMass();

		// Objects whose mass is within 0.001 of zero add no mass, COM or inertia. This also keeps
		// combinedCenterOfMass from dividing by a zero total while the accumulated mass is still
		// zero.
		if (!MathUtils.equal(mass2, 0.0, 0.001)) {
			/*
			 * Get referenced object mass data
			 */
			final ITransformation com2 = reference.transformationTo(obj.getRootFrame()).compose(
					obj.getLoadData().getCenterOfMass());

			/*
			 * Calculate the total COM by combining the COM information of the current data with the information from the given
			 * object
			 */
			final Vector newComTranslation = combinedCenterOfMass(mass1, com1.getTranslation(), mass2, com2.getTranslation());

			/*
			 * Update the geometric model LoadData with the calculated mass.
			 */

			data.setMass(mass1 + mass2);

			/*
			 * Compute the total inertia with respect to the global COM
			 */
			final InertiaTensor tensor1InCom1 = InertiaTensor.of(data.getInertia(), com1.getRotation());
			final InertiaTensor tensor2InCom2 = InertiaTensor.of(obj.getLoadData().getInertia(), com2.getRotation());
			// data.getInertia() above must still return the old inertia, so setInertia may only
			// run after the tensors are joined.
			final InertiaTensor newComTensor = InertiaTensor.joinTensors(mass1, com1.getTranslation(), tensor1InCom1, mass2,
					com2.getTranslation(), tensor2InCom2);

			/*
			 * Update the geometric model LoadData with the calculated inertia, which is represented in the center of mass.
			 */
			data.setInertia(newComTensor.getInertia());

			/*
			 * Set the new COM
			 */
			final IRotation newComRotation = newComTensor.getRotation();
			// The COM rotation is taken from the joined tensor, so the stored inertia values are
			// expressed in that rotated frame.
			data.setCenterOfMass(MatrixTransformation.of(newComTranslation, newComRotation));

		}
	}

	/**
	 * Combines two center of mass translation vectors.
	 * 
	 * @param mass1
	 *            mass of the first element
	 * @param com1
	 *            translation of the center of mass of the first element
	 * @param mass2
	 *            mass of the second element
	 * @param com2
	 *            center of mass of the second element
	 * @return mass weighted combined center of mass translation
	 */
	public static Vector combinedCenterOfMass(final double mass1, final Vector com1, final double mass2, final Vector com2) {
		// Mass-weighted average, e.g. mass 2 at x=0 and mass 1 at x=3 gives x=1. The masses must
		// not sum to zero.
		return com1.multiply(mass1).add(com2.multiply(mass2)).multiply(1/(mass1 + mass2));
	}

	/**
	 * Returns {x, y, z, alpha, beta, gamma} with angles in radians.
	 */
	public static double[] convertToEulerArrayRad(ITransformation trans) {
		final XyzAbcTransformation eulerTransformation = XyzAbcTransformation.of(trans);
		final double[] transformation =
		{
				eulerTransformation.getX(), eulerTransformation.getY(), eulerTransformation.getZ(),
				eulerTransformation.getAlphaRad(), eulerTransformation.getBetaRad(), eulerTransformation.getGammaRad()
		};		
		
		return transformation;
	}
	
	/**
	 * Same layout as convertToEulerArrayRad; only the three angles are converted to degrees, the
	 * translation is unchanged.
	 */
	public static double[] convertToEulerArrayDeg(ITransformation trans) {
		final XyzAbcTransformation eulerTransformation = XyzAbcTransformation.of(trans);
		final double[] transformation =
		{
				eulerTransformation.getX(), eulerTransformation.getY(), eulerTransformation.getZ(),
				Math.toDegrees(eulerTransformation.getAlphaRad()), 
				Math.toDegrees(eulerTransformation.getBetaRad()), 
				Math.toDegrees(eulerTransformation.getGammaRad())
		};		
		
		return transformation;
	}
	
	
	/**
	 * Layout of 10 values: [0] mass, [1..3] COM translation, [4..6] COM angles in radians, [7..9]
	 * JX, JY, JZ.
	 */
	public static double[] convertToArrayRad(LoadData loadData) {
		final double[] result = new double[10];

		result[0] = loadData.getMass();

		final double[] cmTransformation = convertToEulerArrayRad(loadData.getCenterOfMass());
		System.arraycopy(cmTransformation, 0, result, 1, cmTransformation.length);

		final Inertia inertia = loadData.getInertia();
		result[7] = inertia.getJX();
		result[8] = inertia.getJY();
		result[9] = inertia.getJZ();

		return result;
	}

	/**
	 * Same 10-value layout as convertToArrayRad, but with the COM angles in degrees.
	 */
	public static double[] convertToArrayDeg(LoadData loadData) {
		final double[] result = new double[10];

		result[0] = loadData.getMass();

		final double[] cmTranslation = convertToEulerArrayDeg(loadData.getCenterOfMass());
		System.arraycopy(cmTranslation, 0, result, 1, cmTranslation.length);

		final Inertia inertia = loadData.getInertia();
		result[7] = inertia.getJX();
		result[8] = inertia.getJY();
		result[9] = inertia.getJZ();

		return result;
	}	
}
