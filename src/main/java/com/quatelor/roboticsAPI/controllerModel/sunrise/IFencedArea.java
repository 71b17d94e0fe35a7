package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.common.concurrent.IWaitToken;

import java.util.concurrent.TimeUnit;

/**
 * Models a fenced area that can be entered only when the gate is open, and to block exit when the gate is closed.
 * 
 * 
 */
public interface IFencedArea {
  
    /**
     * The gate has only these two states; await takes one of them as its target.
     */
    public static enum GateState {
        OPEN, CLOSED
    }
  
    /**
     * Opens the gate.
     */
    public void openGate();
  
    /**
     * Closes the gate.
     */
    public IWaitToken closeGate();
  
    /**
     * Waits for the gate to be open and enters the area.
     * 
     * @throws InterruptedException
     *             if the current thread is interrupted while waiting. The {@link Thread#isInterrupted()} flag will be
     *             cleared as normal.
     */
    public void enterArea() throws InterruptedException;
  
    /**
     * Leaves the area.
     */
    public void leaveArea();
  
    /**
     * Waits for the gate to be in the selected state.
     * 
     * @param state
     *            state to which to wait
     * @throws InterruptedException
     *             if the current thread is interrupted while waiting. The {@link Thread#isInterrupted()} flag will be
     *             cleared as normal.
     */
    public void await(final GateState state) throws InterruptedException;
  
    /**
     * Waits for the gate to be in the selected state with timeout.
     * 
     * @param state
     *            state to which to wait
     * @throws InterruptedException
     *             if the current thread is interrupted while waiting. The {@link Thread#isInterrupted()} flag will be
     *             cleared as normal.
     * @return whether or not the gate got in the desired state within the timeout
     */
    public boolean await(final GateState state, long timeout, TimeUnit unit) throws InterruptedException;

  
    /**
     * A snapshot that may already be out of date when it returns if another thread opens or closes
     * the gate.
     */
    public boolean isGateClosed();

    /**
     * Ends the use of this area; its effect on threads still waiting is left to the
     * implementation.
     */
    public void dispose();
}
