/*
 * Runtime step that pauses the calling thread for a fixed number of milliseconds.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.threading.ThreadInterruptedException;

class WaitItem extends RuntimeItem {
    private final int _sleepMillis;

    WaitItem(final int sleepMillis) {
        _sleepMillis = sleepMillis;
    }

    @Override
    public void execute() {
        try {
            Thread.sleep(_sleepMillis);
        }
        catch (final InterruptedException e) {
            // execute cannot throw the checked InterruptedException, so the interruption is handed
            // to ThreadInterruptedException instead of being swallowed.
            ThreadInterruptedException.interruptAndThrow(e);
        }
    }
}
