/*
 * Presents several pausable execution services as one recovery by asking each service's own
 * recovery in iteration order. Strategy changes fan out to every service whose recovery can be
 * overridden. Device-specific queries stop at the first service that answers without an
 * IllegalStateException, while the global queries combine all services.
 */
package com.quatelor.motion.execution.internal;

import com.quatelor.roboticsAPI.controllerModel.recovery.IRecovery;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategy;
import com.quatelor.roboticsAPI.controllerModel.recovery.IRecoveryStrategyFactory;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.IOverridableRecovery;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Aggregates information about the recovery of multiple {@link IPausableExecutionService}s.
 *
 */
public final class TaskExecutionServiceRecovery implements IRecovery, IOverridableRecovery {

    private static final Logger LOG = LoggerFactory.getLogger(TaskExecutionServiceRecovery.class);

    private Collection<IPausableExecutionService> _execServices;


    /**
     * Constructor.
     * 
     * @param execServices
     *            all execution services
     */
    public TaskExecutionServiceRecovery(final Collection<IPausableExecutionService> execServices) {
        // Callers get an unmodifiable view, so the service set cannot be changed through this
        // class.
        _execServices = Collections.unmodifiableCollection(execServices);
    }

    @Override
    public void setStrategy(final IRecoveryStrategyFactory newStrategy) {
        for (IPausableExecutionService execService : getAllExecutionServices()) {
            IRecovery recovery = execService.getRecovery();
            // Recoveries that cannot be overridden are skipped without notice, so with mixed
            // recovery types the new strategy reaches only some of the services.
            if (recovery instanceof IOverridableRecovery) {
                IOverridableRecovery converted = (IOverridableRecovery) recovery;
                converted.setStrategy(newStrategy);
            }
        }
    }

    @Override
    public boolean isRecoveryRequired(final String deviceName) {
        for (IPausableExecutionService execService : getAllExecutionServices()) {
            try {
                // The first service that does not throw decides the answer, even when that answer
                // is false. An IllegalStateException is taken to mean the device is not registered
                // there, and the loop moves on to the next service.
                return execService.getRecovery().isRecoveryRequired(deviceName);
            } catch (final IllegalStateException ex) {
                LOG.debug("device is not registered {}", ex);
            }
        }
        // Reached when the collection is empty or every service threw.
        return false;
    }

    @Override
    public boolean isRecoveryRequired() {
        for (IPausableExecutionService execService : getAllExecutionServices()) {
            if (execService.getRecovery().isRecoveryRequired()) {
                return true;
            }
        }
        return false;
    }

    @Override
    public IRecoveryStrategy getRecoveryStrategy(final String deviceName) {
        for (IPausableExecutionService execService : getAllExecutionServices()) {
            try {
                // Uses the same lookup order as isRecoveryRequired(String), and returns null when
                // no service knows the device.
                return execService.getRecovery().getRecoveryStrategy(deviceName);
            } catch (final IllegalStateException ex) {
                LOG.debug("device is not registered {}", ex);
            }
        }
        return null;
    }

    @Override
    public Map<String, IRecoveryStrategy> getRecoveriesForAllDevices() {
        Map<String, IRecoveryStrategy> allStrategies = new HashMap<>();
        for (IPausableExecutionService execService : getAllExecutionServices()) {
            // With HashMap.putAll, a device name reported by several services keeps the strategy
            // of the service iterated last.
            allStrategies.putAll(execService.getRecovery().getRecoveriesForAllDevices());
        }
        return allStrategies;
    }

    private Collection<IPausableExecutionService> getAllExecutionServices() {
        return Collections.unmodifiableCollection(_execServices);
    }

}
