package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.common.events.IEventListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;

/**
 * Interface for the callbacks in the primitive.
 */
public interface IPrimitiveCallback extends IEventListener {
    /**
     * Informs the execution container that the wrapped SPR will be replaced by the given new SPR.<br>
     * <strong>Remarks: the implementation of this method must return as soon as possible without extra time consuming
     * operations or synchronization.</strong>
     * 
     * @param oldSPR
     *            the old wrapped SPR
     * @param newSPR
     *            the SPR that will replace the old wrapped SPR
     */
    public void beforeSprReplacement(SPR oldSPR, SPR newSPR);
  
    /**
     * Informs the execution container that the state of the wrapped SPR was changed successfully. This method is called
     * <strong>after</strong> the state of the wrapped SPR was changed to the given state.<br>
     * <strong>Remarks: the implementation of this method must return as soon as possible without extra time consuming
     * operations or synchronization.</strong>
     * 
     * @param state
     *            the current state
     */
    public void afterStateChanged(ExecutionState state);
  }
