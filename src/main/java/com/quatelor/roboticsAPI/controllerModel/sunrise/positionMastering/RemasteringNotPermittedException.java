/*
 * Position mastering failure for a single axis that may not be remastered; the axis number is kept
 * in the exception and repeated in its message.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.positionMastering;

public class RemasteringNotPermittedException extends PositionMasteringException {

    private static final long serialVersionUID = 7980273975538735982L;

    private final int _axisId;

    public RemasteringNotPermittedException(final int axisId) {
        super("Remastering not permitted for axis " + axisId);
        _axisId = axisId;
    }

    public int getAxisId() {
        return _axisId;
    }
}
