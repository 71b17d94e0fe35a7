package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import java.util.concurrent.CountDownLatch;

/**
 * Executor used when there is no device; pausing and blocking have nothing to wait for.
 */
class NoDeviceExecutor extends DeviceExecutor {

    /**
     * Creates an executor that has no device.
     * 
     * @param context
     *            the executor context
     */
    NoDeviceExecutor(Context context) {
        super(context);
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder()
                .append(this.getClass().getSimpleName())
                .append("-")
                .append(Integer.toHexString(hashCode()));
        return sb.toString();
    }

    @Override
    public void startPause(CountDownLatch pauseCompleted) {
        // Nothing to do. Just inform.
        pauseCompleted.countDown();
    }

    @Override
    void waitIfExecutionBlocked() {
        // no device that could be stopped
    }
}
