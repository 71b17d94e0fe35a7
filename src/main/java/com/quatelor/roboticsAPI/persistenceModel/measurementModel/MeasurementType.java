package com.quatelor.roboticsAPI.persistenceModel.measurementModel;

/**
 * The part of a frame's transformation which a measurement determines.
 */
public enum MeasurementType
{
    /** The orientation (A, B, C). */
    Rotation,
    /** The position (X, Y, Z). */
    Translation
}
