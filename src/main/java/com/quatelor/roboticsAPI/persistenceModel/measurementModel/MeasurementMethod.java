package com.quatelor.roboticsAPI.persistenceModel.measurementModel;

/**
 * The procedure by which a frame was measured; stored by name with the measurement.
 */
public enum MeasurementMethod
{
    /** Values entered by hand. */
    Numeric,
    /** Origin, a point on the X axis and a point in the XY plane. */
    ThreePoint,
    /** One point approached in four orientations. */
    FourPoint
}
