/*
 * Provides a device's safety state and sends the safety workpiece load to the controller. The two
 * overridden hooks build a state from a safety query (parameters 0 and 5) or apply a named change
 * event to the previous state. setSafetyWorkpiece turns load data into ten range-checked integers:
 * mass in grams, the center-of-mass translation rounded, its angles in whole degrees, and inertias
 * scaled by 1000. A null workpiece sends ten zeros instead, and the list goes out in one
 * safety-command SSR.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.geometricModel.LoadData;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SSRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.safetyModel.DeviceSafetyState;
import com.quatelor.roboticsAPI.safetyModel.EnablingDeviceState;
import com.quatelor.roboticsAPI.safetyModel.IDeviceSafety;
import com.quatelor.roboticsAPI.safetyModel.SafetyStopType;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * The {@link IDeviceSafety DeviceSafety} implementation for Sunrise.
 */
public class SunriseDeviceSafety extends SunriseSafetyStateProvider<DeviceSafetyState> implements IDeviceSafety {

	private static final Logger LOG = LoggerFactory.getLogger(SunriseDeviceSafety.class);

	/**
	 * Also used to scale the inertia values, not just the mass.
	 */
	private static final double KG_TO_G = 1e3;

	/**
	 * All limits below are inclusive. Mass must also be above zero.
	 */
	private static final int MAX_WORKPIECE_MASS = 2_000_000; // unit: g
	private static final int MIN_WORKPIECE_COM_TRANSLATION = -10_000;
	private static final int MAX_WORKPIECE_COM_TRANSLATION = 10_000;
	/**
	 * Angles are checked in whole degrees, so negative angles are rejected; for example, -90°
	 * fails.
	 */
	private static final int MIN_WORKPIECE_COM_ROTATION = 0;
	private static final int MAX_WORKPIECE_COM_ROTATION = 359;
	private static final int MAX_WORKPIECE_INERTIA_PER_AXIS = 1_000_000;

	private final String _deviceName;

	/*----------------------------------------*
	 * Constructor *
	 *----------------------------------------*/

	public SunriseDeviceSafety(final String deviceName, final ISunriseConnection connection, final ISSRExecutor ssrExecutor) {
		super(connection, ssrExecutor);
		// Assigned only after super() returns, and initSafetyState is called after that, once the
		// name is set.
		_deviceName = deviceName;
		initSafetyState();
	}


	/*----------------------------------------*
	 * Abstract implementations *
	 *----------------------------------------*/

	@Override
	protected DeviceSafetyState requestSafetyState() {
		LOG.debug("Sending request for getting safety state of {}", _deviceName);
		return getDeviceSafetyState();
	}

	@Override
	protected DeviceSafetyState createNewSafetyState(final String name, final int value, final DeviceSafetyState oldSafetyState) {
		final DeviceSafetyState newSafetyState;

		// Event names match case-insensitively, and the value is read as a stop type or an
		// enabling-device state. Any other name returns the old state object unchanged.
		if ("StopRequestChanged".equalsIgnoreCase(name)) {
			final SafetyStopType stopType = SafetyStopType.fromInt(value);
			newSafetyState = DeviceSafetyState.withSafetyStop(oldSafetyState, stopType);
		} else if ("VoEnableStateChanged".equalsIgnoreCase(name)) {
			final EnablingDeviceState enablingDeviceState = EnablingDeviceState.fromInt(value);
			newSafetyState = DeviceSafetyState.withEnablingDeviceState(oldSafetyState, enablingDeviceState);
		} else {
			return oldSafetyState;
		}

		return newSafetyState;
	}

	/*----------------------------------------*
	 * Information request utility methods *
	 *----------------------------------------*/

	private DeviceSafetyState getDeviceSafetyState() {
		final Message responseSafety = getSunriseSafetyState(_deviceName);

		// The stop type is parameter 0 and the enabling-device state is parameter 5 of the safety
		// response.
		final SafetyStopType safetyStop = SafetyStopType.fromInt(responseSafety.getParamInt(0));
		final EnablingDeviceState enablingDeviceState = EnablingDeviceState.fromInt(responseSafety.getParamInt(5));

		return new DeviceSafetyState(safetyStop, enablingDeviceState);
	}

	/*-----------------------------------------------------------------------------------*
	 * Safety workpiece *
	 *-----------------------------------------------------------------------------------*/

	@Override
	public void setSafetyWorkpiece(final PhysicalObject wp) {
		final List<Integer> workpieceLoadDataProperties = new ArrayList<>();
		if (wp != null) {
			workpieceLoadDataProperties.addAll(validateAndExtractLoadDataProperties(wp.getLoadData()));
		} else {
			// The zero list skips validation, which matters because a zero mass would fail
			// validateAndExtractMass.
			final Integer[] zeroParameters = new Integer[10];
			Arrays.fill(zeroParameters, 0);
			workpieceLoadDataProperties.addAll(Arrays.asList(zeroParameters));
		}
		// Validation errors are thrown before any SSR is sent, so an invalid workpiece changes
		// nothing on the controller.
		SSRUtilities.execSafetyCommandSSR(SSRFactory.createSetSafetyWorkpieceSSR(workpieceLoadDataProperties), getSsrExecutor());
	}

	private static List<Integer> validateAndExtractLoadDataProperties(final LoadData loadData) {
		// The order is mass, x, y, z, alpha, beta, gamma, jx, jy, jz, the same ten entries as the
		// zero list.
		final List<Integer> workpieceLoadDataProperties = new ArrayList<>(10);
		workpieceLoadDataProperties.add(validateAndExtractMass(loadData));
		final Transformation centerOfMass = loadData.getCenterOfMass();
		workpieceLoadDataProperties.addAll(validateAndExtractCoMTranslations(centerOfMass));
		workpieceLoadDataProperties.addAll(validateAndExtractCoMRotations(centerOfMass));
		final Inertia inertia = loadData.getInertia();
		workpieceLoadDataProperties.addAll(validateAndExtractInertiaProperties(inertia));
		return workpieceLoadDataProperties;
	}

	private static int validateAndExtractMass(final LoadData loadData) {
		// Example: 1.5 kg gives 1500 g. The range is 1 to 2,000,000 g, so anything under 0.5 g
		// rounds to 0 and is rejected.
		final int mass = (int) Math.round(loadData.getMass() * KG_TO_G);
		if (mass > 0 && mass <= MAX_WORKPIECE_MASS) {
			return mass;
		}
		throw new IllegalArgumentException("Workpiece mass is out of range.");
	}

	private static List<Integer> validateAndExtractCoMTranslations(final Transformation centerOfMass) {
		final List<Integer> comTranslations = new ArrayList<>(3);
		// Each value is rounded before the check. Example: 10000.4 becomes 10000 and is accepted,
		// while 10000.5 becomes 10001 and is rejected.
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getX())));
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getY())));
		comTranslations.add(validateCoMTranslation((int) Math.round(centerOfMass.getZ())));
		return comTranslations;
	}

	private static int validateCoMTranslation(final int translation) {
		if (translation >= MIN_WORKPIECE_COM_TRANSLATION && translation <= MAX_WORKPIECE_COM_TRANSLATION) {
			return translation;
		}
		throw new IllegalArgumentException("A translational coordinate of the workpiece's center of mass is out of range.");
	}

	private static List<Integer> validateAndExtractCoMRotations(final Transformation centerOfMass) {
		// Radians are converted to degrees and rounded. Example: π/2 gives 90, while 359.6° rounds
		// to 360 and is rejected.
		final int alpha = (int) Math.round(Math.toDegrees(centerOfMass.getAlphaRad()));
		final int beta = (int) Math.round(Math.toDegrees(centerOfMass.getBetaRad()));
		final int gamma = (int) Math.round(Math.toDegrees(centerOfMass.getGammaRad()));
		final List<Integer> comRotations = new ArrayList<>(3);
		comRotations.add(validateCoMRotation(alpha));
		comRotations.add(validateCoMRotation(beta));
		comRotations.add(validateCoMRotation(gamma));
		return comRotations;
	}

	private static int validateCoMRotation(final int rotation) {
		if (rotation >= MIN_WORKPIECE_COM_ROTATION && rotation <= MAX_WORKPIECE_COM_ROTATION) {
			return rotation;
		}
		throw new IllegalArgumentException("A rotatory coordinate of the workpiece's center of mass is out of range.");
	}

	private static List<Integer> validateAndExtractInertiaProperties(final Inertia inertia) {
		final List<Integer> inertias = new ArrayList<>(3);
		// Each value is scaled by 1000 and rounded. Example: 0.0123 gives 12, and the accepted
		// range is 0 to 1,000,000.
		inertias.add(validateInertia((int) Math.round(inertia.getJX() * KG_TO_G)));
		inertias.add(validateInertia((int) Math.round(inertia.getJY() * KG_TO_G)));
		inertias.add(validateInertia((int) Math.round(inertia.getJZ() * KG_TO_G)));
		return inertias;
	}

	private static int validateInertia(final int inertia) {
		if (inertia >= 0 && inertia <= MAX_WORKPIECE_INERTIA_PER_AXIS) {
			return inertia;
		}
		throw new IllegalArgumentException("Workpiece inertia vector element is out of range.");
	}
}
