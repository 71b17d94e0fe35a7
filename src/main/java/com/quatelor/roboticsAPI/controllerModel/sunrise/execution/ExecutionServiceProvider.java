/*
 * Creates one SunriseControllerExecutionService per controller name on first request and caches
 * it. Each service is built from the capabilities of the resource registered under that name. A
 * lookup takes the read lock; on a miss it switches to the write lock and checks again, so
 * concurrent callers share a single service per name. Creation builds the service, runs the init
 * hook, stores it, rebuilds the snapshot and then runs the created hook, all under the write lock.
 * dispose empties the map under the lock and disposes the removed services afterwards.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.resource.ResourceNotRegisteredException;
import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISSRExecutor;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseConnection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.ISunriseTools;
import com.quatelor.roboticsAPI.deviceModel.IControllerDevice;
import com.quatelor.roboticsAPI.deviceModel.IDeviceList;
import com.quatelor.roboticsAPI.safetyModel.IControllerSafety;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ExecutionServiceProvider implements IExecutionServiceProvider
{
    private static final Logger LOG = LoggerFactory.getLogger(ExecutionServiceProvider.class);
    /**
     * Keyed by controller name; every read and write of this map happens while holding _rwl.
     */
    private final Map<String, SunriseControllerExecutionService> _executionServices = new HashMap<>();
    private final IResourceManager _resourceManager;
    private final ReadWriteLock _rwl = new ReentrantReadWriteLock();
    /**
     * Immutable copy rebuilt on each creation, so readers can iterate it without holding the lock;
     * empty until the first service is created.
     */
    private Collection<SunriseControllerExecutionService> _executionServicesSnapshot = Collections.emptyList();

    public ExecutionServiceProvider(IResourceManager resourceManager)
    {
        _resourceManager = resourceManager;
    }

    /**
     * Maps a device to its controller through the IControllerDevice capability, then uses the
     * name-based lookup.
     */
    protected SunriseControllerExecutionService getControllerExecutionService(final IResource device)
    {
        return getControllerExecutionService(device.getCapability(IControllerDevice.class).getControllerName());
    }

    @Override
    public final SunriseControllerExecutionService getControllerExecutionService(final String controllerName)
    {
        _rwl.readLock().lock();
        SunriseControllerExecutionService executionService = _executionServices.get(controllerName);

        if (executionService == null)
        {
            // A read lock can't be upgraded, so release it before taking the write lock and check again
            _rwl.readLock().unlock();

            // Another thread may create the service between the read unlock and this lock, which
            // is why the map is checked again before creating.
            _rwl.writeLock().lock();
            try
            {
                executionService = _executionServices.get(controllerName);
                if (executionService == null)
                {
                    // A name with no registered resource throws ResourceNotRegisteredException
                    // here, which is rethrown as IllegalStateException with the original as its
                    // cause.
                    ICapabilityContainer controllerCapabilities = _resourceManager.getResource(controllerName);

                    executionService = createExecutionService(controllerName, controllerCapabilities);
                }
            }
            catch (ResourceNotRegisteredException e)
            {
                throw new IllegalStateException(
                        "Can't ceate execution service for non existing resource " + controllerName, e);
            }
            finally
            {
                // The write lock is released in finally, so an exception during creation leaves
                // nothing stored and no lock held.
                _rwl.writeLock().unlock();
            }
        }
        else
        {
            // Hit path: the read lock is released without ever taking the write lock.
            _rwl.readLock().unlock();
        }

        return executionService;
    }

    private SunriseControllerExecutionService createExecutionService(final String controllerName,
            final ICapabilityContainer controller)
    {
        LOG.debug("Creating execution service for controller {}.", controllerName);
        // Each collaborator is taken from the controller's capability container. The pausable flag
        // comes from shouldBePausable, which returns false unless a subclass overrides it.
        SunriseControllerExecutionService executionService = new SunriseControllerExecutionService(controllerName,
                controller.getCapability(ControllerParameterSet.class), controller.getCapability(IDeviceList.class),
                controller.getCapability(ISSRExecutor.class), controller.getCapability(ISPRExecutor.class),
                controller.getCapability(IControllerSafety.class), controller.getCapability(ISunriseTools.class),
                controller.getCapability(ISunriseConnection.class), shouldBePausable());

        // Runs before the service is put into the map, and under the write lock, so no lookup can
        // return a service that has not been initialized.
        initExecutionService(executionService);

        _executionServices.put(controllerName, executionService);
        // A fresh unmodifiable copy is built on each creation, so a collection already handed out
        // by getAllExecutionServices never changes later.
        _executionServicesSnapshot = Collections.unmodifiableCollection(new ArrayList<SunriseControllerExecutionService>(
                _executionServices.values()));

        // Hook runs after the map and the snapshot are updated, and still under the write lock.
        onServiceCreatedAndRegistered(executionService);
        return executionService;
    }

    protected void onServiceCreatedAndRegistered(SunriseControllerExecutionService executionService)
    {
    }

    protected boolean shouldBePausable()
    {
        return false;
    }

    protected void initExecutionService(SunriseControllerExecutionService service)
    {
    }

    @Override
    public Collection<SunriseControllerExecutionService> getAllExecutionServices()
    {
        // The read lock only makes this read wait for any creation in progress; the returned
        // collection is immutable and can be used without the lock.
        _rwl.readLock().lock();
        try
        {
            return _executionServicesSnapshot;
        }
        finally
        {
            _rwl.readLock().unlock();
        }
    }

    public void dispose()
    {
        List<SunriseControllerExecutionService> copiedExecutionServices;
        _rwl.writeLock().lock();
        try
        {
            copiedExecutionServices = new ArrayList<SunriseControllerExecutionService>(_executionServices.values());
            _executionServices.clear();
        }
        finally
        {
            _rwl.writeLock().unlock();
        }

        // Services are disposed after the write lock is released, so the lock is not held while
        // each one disposes itself.
        for (SunriseControllerExecutionService execService : copiedExecutionServices)
            execService.dispose();

    }
}
