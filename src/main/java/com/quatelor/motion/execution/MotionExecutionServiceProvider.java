package com.quatelor.motion.execution;

import com.quatelor.capabilities.ICapabilityContainer;
import com.quatelor.device.IControllerDevice;
import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.resource.ResourceNotRegisteredException;
import com.quatelor.threading.IDisposable;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.locks.ReadWriteLock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

/**
 * Creates one execution service per controller name on first request and caches it. The read/write
 * lock guards the map, the snapshot and the disposed flag. After dispose, asking for a service
 * that is not cached throws.
 */
public class MotionExecutionServiceProvider implements IMotionExecutionServiceProvider {

	private final Map<String, IMotionExecutionService> _executionServices = new HashMap<>();
	/**
	 * Immutable copy, rebuilt on every insert, so getAllExecutionServices never exposes the live
	 * map.
	 */
	private Collection<IMotionExecutionService> _executionServicesSnapshot = Collections.emptyList();
	private final IResourceManager _resourceManager;
	private final ReadWriteLock _rwl = new ReentrantReadWriteLock();
	private boolean _disposed;

	public MotionExecutionServiceProvider(IResourceManager resourceManager) {
		_resourceManager = resourceManager;
	}

	/**
	 * The device must carry the IControllerDevice capability; its controller name selects the
	 * service.
	 */
	protected IMotionExecutionService getControllerExecutionService(IResource device) {
		return getControllerExecutionService(
				((IControllerDevice) device.getCapability(IControllerDevice.class)).getControllerName());
	}

	@Override
	public final IMotionExecutionService getControllerExecutionService(String controllerName) {
		_rwl.readLock().lock();
		IMotionExecutionService executionService = _executionServices.get(controllerName);
		if (null == executionService) {
			// The read lock must be released before taking the write lock, because
			// ReentrantReadWriteLock cannot upgrade a read lock; trying would deadlock.
			_rwl.readLock().unlock();
			// _disposed is read here without holding any lock. Once disposed, the map is empty, so
			// every request ends here and throws.
			if (_disposed) {
				throw new IllegalStateException(getClass().getSimpleName() + " is already disposed");
			} else {
				_rwl.writeLock().lock();
				try {
					// lazy: execution service is created when it is requested for the first time
					executionService = _executionServices.get(controllerName);
					if (executionService == null) {
						ICapabilityContainer controller = _resourceManager.getResource(controllerName);
						executionService = createExecutionService(controllerName, controller);
					}
				} catch (ResourceNotRegisteredException e) {
					throw new IllegalStateException(
							"Can't create execution service for non existing resource " + controllerName, e);
				} finally {
					_rwl.writeLock().unlock();
				}
			}
		} else {
			_rwl.readLock().unlock();
		}
		return executionService;
	}

	/**
	 * Must be called with the write lock held. Hooks run inside the lock, so they must not call
	 * back into this provider's locking methods from another thread and wait on it.
	 */
	private IMotionExecutionService createExecutionService(String controllerName, ICapabilityContainer controller) {
		IMotionExecutionServiceFactory serviceFactory = (IMotionExecutionServiceFactory) controller
				.getCapability(IMotionExecutionServiceFactory.class);
		IMotionExecutionService executionService = serviceFactory.createExecutionService(shouldBePausable());
		// Initialization runs before the service is registered, so other threads never see a
		// half-configured service.
		initExecutionService(executionService);
		_executionServices.put(controllerName, executionService);
		_executionServicesSnapshot = Collections
				.unmodifiableCollection(new ArrayList<IMotionExecutionService>(_executionServices.values()));
		onServiceCreatedAndRegistered(executionService);
		return executionService;
	}

	/**
	 * Gets called when a completely initialized execution service was created by this provider and registered for
	 * later access.
	 * 
	 * @param executionService
	 *            The created execution service.
	 * @see #initExecutionService
	 */
	protected void onServiceCreatedAndRegistered(IMotionExecutionService executionService) {
	}

	/**
	 * Hook that determines whether the {@link IMotionExecutionService} get created as pausable / interruptable.
	 * @return <code>{@code true}</code> if the service should be pausable, <br><code>{@code false}</code> otherwise.
	 */
	protected boolean shouldBePausable() {
		return false;
	}

	/**
	 * Hook to be used to initialize the execution service.<br>
	 *  Could be used to configure the IMotionErrorHandler for each 
	 * execution service instance.
	 *  
	 * @param service execution service to initialize
	 */
	protected void initExecutionService(IMotionExecutionService service) {
	}

	@Override
	public Collection<IMotionExecutionService> getAllExecutionServices() {
		_rwl.readLock().lock();
		try {
			// The snapshot is replaced, never modified, so it can be returned as is.
			return _executionServicesSnapshot;
		} finally {
			_rwl.readLock().unlock();
		}
	}

	public void dispose() {
		_rwl.writeLock().lock();
		List<IMotionExecutionService> copiedExecutionServices;
		try {
			if (_disposed) {
				return;
			}

			copiedExecutionServices = new ArrayList<>(_executionServices.values());
			_executionServices.clear();
			_executionServicesSnapshot = Collections.emptyList();
		} finally {
			// Set in finally, so the provider counts as disposed even if copying fails.
			_disposed = true;
			_rwl.writeLock().unlock();
		}

		// services are disposed outside of the lock
		for (IMotionExecutionService execService : copiedExecutionServices) {
			if (execService instanceof IDisposable) {
				((IDisposable) execService).dispose();
			}
		}
	}

}
