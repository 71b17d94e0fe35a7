/*
 * Runs one application and its auto-start background tasks against one shared device context, from
 * the command line to teardown. main builds and initializes the context, then runTasks wraps each
 * task class in a TaskRun, runs the application on the calling thread and the background tasks on
 * their own threads, and stops and disposes them however the application ends. Each TaskRun owns
 * its services and its list of injectable objects, while the authorization capability, the task
 * manager and the set of running tasks are shared by all tasks. A task's fields are filled before
 * initialize is called.
 */
package com.quatelor.roboticsAPI.applicationModel;

import com.quatelor.authorization.provider.AuthorizationServiceStandIn;
import com.quatelor.motion.execution.IMotionExecutionService;
import com.quatelor.motion.execution.IMotionExecutionServiceProvider;
import com.quatelor.motion.execution.TaskMotionExecutionService;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.RoboticsAPILazyDeviceContext;
import com.quatelor.roboticsAPI.applicationModel.tasks.UseRoboticsAPIContext;
import com.quatelor.roboticsAPI.authorizationModel.AuthorizationServiceCapability;
import com.quatelor.roboticsAPI.authorizationModel.IAuthorizationServiceCapability;
import com.quatelor.roboticsAPI.controllerModel.recovery.RecoveryEngine;
import com.quatelor.roboticsAPI.controllerModel.sunrise.RecordingService;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ResumeMode;
import com.quatelor.roboticsAPI.controllerModel.sunrise.safety.SafetyConfigurationActivation;
import com.quatelor.roboticsAPI.deviceModel.Device;
import com.quatelor.roboticsAPI.executionModel.IPausableExecutionService;
import com.quatelor.roboticsAPI.executionModel.IPauseListener;
import com.quatelor.roboticsAPI.safetyModel.ISafetyConfigurationActivation;
import com.quatelor.roboticsAPI.sensorModel.IDataRecorder;
import com.quatelor.sunrise.common.task.categories.BackgroundTaskCategory;
import com.quatelor.task.IRoboticsAPITask;
import com.quatelor.task.ITaskLogger;
import com.quatelor.task.ITaskManager;
import com.quatelor.threading.TaskContext;
import com.quatelor.threading.ThreadInterruptedException;
import com.quatelor.util.ResolveUtil;

import java.io.File;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Starts an application as the controller's application runtime does: it creates the context from
 * the application's configuration, initializes the controllers, gives each task its
 * {@link TaskContext} with a {@link TaskMotionExecutionService} and a {@link RecordingService},
 * fills the task's {@link Inject} fields and calls {@code initialize}, {@code run} and
 * {@code dispose} in that context.
 * <p>
 * Arguments: the class name of the application, then optionally the configuration file (a name
 * ending in {@code .xml}) and the class names of background tasks. The background tasks whose
 * {@link BackgroundTaskCategory} says {@code autoStart} are started before the application, each on
 * its own thread, and stopped when the application has ended.
 */
public final class ApplicationRunner
{
    private static final Logger LOG = LoggerFactory.getLogger(ApplicationRunner.class);

    /**
     * The implementations of the injectable interfaces that no other object of a task provides.
     */
    private static final Map<Class<?>, Class<?>> IMPLEMENTATIONS = Map.of(IApplicationOverrideControl.class,
            RoboticsAPIOverrideControl.class, ISafetyConfigurationActivation.class,
            SafetyConfigurationActivation.class);

    /**
     * The context built in main; every TaskRun registers engines in it and takes the default
     * controller and its devices from it.
     */
    private final RoboticsAPILazyDeviceContext _context;
    /**
     * The role switching of all tasks, over the host's sign-in service, for which a stand-in is given.
     */
    private final IAuthorizationServiceCapability _authorization = new AuthorizationServiceCapability(
            new AuthorizationServiceStandIn());
    /**
     * Tasks whose run is in progress; a copy-on-write set lets the task manager iterate while
     * tasks on other threads add or remove themselves, and adding the same TaskRun twice keeps one
     * entry.
     */
    private final Set<TaskRun> _tasks = new CopyOnWriteArraySet<>();

    /**
     * Offers to every task the functions that the running tasks implement.
     */
    private final ITaskManager _taskManager = type -> {
        // Returns the task of the first running TaskRun, in iteration order, whose task is an
        // instance of the type; a task that has not started or has ended is not found.
        for (final TaskRun run : _tasks)
        {
            if (type.isInstance(run._task))
            {
                return run._task;
            }
        }
        // Reached when no running task implements the type, including when the set is empty.
        throw new IllegalArgumentException("No running task offers " + type.getName());
    };

    private ApplicationRunner(final RoboticsAPILazyDeviceContext context)
    {
        _context = context;
    }

    public static void main(final String[] args) throws Exception
    {
        // args[0] must be present; it names the application class.
        final Class<?> applicationClass = ResolveUtil.loadClass(ApplicationRunner.class, args[0]);
        String configFile = null;
        final List<Class<?>> backgroundTasks = new ArrayList<>();
        // Every later argument ending in .xml replaces the config file, so the last one wins; any
        // other is loaded as a background task class. Example: App a.xml Bg1 b.xml gives config
        // b.xml and background tasks [Bg1].
        for (int i = 1; i < args.length; i++)
        {
            if (args[i].endsWith(".xml"))
            {
                configFile = args[i];
            }
            else
            {
                backgroundTasks.add(ResolveUtil.loadClass(ApplicationRunner.class, args[i]));
            }
        }
        final UseRoboticsAPIContext use = applicationClass.getAnnotation(UseRoboticsAPIContext.class);
        // An explicit file comes first; otherwise the resource named by the application's
        // UseRoboticsAPIContext annotation, or the default file name when the class lacks that
        // annotation.
        final RoboticsAPILazyDeviceContext context = configFile != null
                ? RoboticsAPILazyDeviceContext.createFromFile_3(applicationClass, new File(configFile))
                : RoboticsAPILazyDeviceContext.createFromResource_3(applicationClass,
                        use != null ? use.configFileUrl() : RoboticsAPIContext.DEFAULT_FILE_NAME);
        try
        {
            // Controllers are initialized before any TaskRun is built, so task construction works
            // against initialized controllers.
            context.initializeControllers();
            new ApplicationRunner(context).runTasks(applicationClass, backgroundTasks);
        }
        finally
        {
            // Runs even when initializing the controllers or running the tasks throws.
            context.dispose();
        }
    }

    private void runTasks(final Class<?> applicationClass, final List<Class<?>> backgroundTasks) throws Exception
    {
        // The application's TaskRun is built first, so the ApplicationEngine it registers is
        // already in the context when background TaskRuns look it up and inject its data and
        // control.
        final TaskRun application = new TaskRun(applicationClass);
        final List<TaskRun> started = new ArrayList<>();
        try
        {
            for (final Class<?> type : backgroundTasks)
            {
                final BackgroundTaskCategory category = type.getAnnotation(BackgroundTaskCategory.class);
                // Background classes without the annotation or with autoStart false are loaded but
                // never started; only started ones enter the list that the finally block stops and
                // disposes.
                if (category != null && category.autoStart())
                {
                    final TaskRun background = new TaskRun(type);
                    // Added before start, so it is stopped and disposed in the finally block even
                    // if starting fails.
                    started.add(background);
                    background.start();
                }
            }
            // The application runs on the calling thread, which TaskRun.run records so the motion
            // error callback can interrupt it.
            application.run();
        }
        catch (final Exception e)
        {
            // When the motion service reported an error, the callback already logged it and
            // interrupted this thread, so the exception that ended run is swallowed; any other
            // failure is rethrown after cleanup.
            if (!application._endedByError)
            {
                throw e;
            }
        }
        finally
        {
            // Clears this thread's interrupt flag, which the error callback may have set;
            // otherwise the join in stop would throw InterruptedException at once and the cleanup
            // below would be skipped.
            Thread.interrupted();
            // Background tasks are stopped before the application is disposed, and disposed after
            // it.
            for (final TaskRun background : started)
            {
                background.stop();
            }
            application.dispose();
            for (final TaskRun background : started)
            {
                background.dispose();
            }
        }
    }

    /**
     * One task with its context and services.
     */
    private final class TaskRun implements IPauseListener
    {
        /**
         * The context that construction, initialize, run, dispose and state callbacks are switched
         * into, holding this task's specific services.
         */
        private final TaskContext _taskContext;
        private final TaskMotionExecutionService _motionService;
        private final RecordingService _recordingService;
        /**
         * Candidates for injection, matched in insertion order; resolve appends what it creates so
         * later requests for a matching type reuse it.
         */
        private final List<Object> _injectables = new ArrayList<>();
        private final IRoboticsAPITask _task;
        /**
         * The thread running the task, set by start for a background task and by run; read by the
         * motion error callback and by stop.
         */
        private volatile Thread _thread;
        /**
         * Set by the motion error callback and read by runTasks after run returns or throws;
         * volatile because the two may be on different threads.
         */
        private volatile boolean _endedByError;

        TaskRun(final Class<?> type) throws Exception
        {
            _taskContext = new TaskContext(type.getSimpleName());
            // Everything built in this block, the task instance included, is created with the
            // task's context current.
            try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext))
            {
                // The error callback logs the failure, marks the task as ended by error and
                // interrupts the task's thread so that its run stops.
                _motionService = new TaskMotionExecutionService(_context, (thread, e) -> {
                    LOG.error("Task {} ends because of an error", _taskContext, e);
                    _endedByError = true;
                    _thread.interrupt();
                }, _taskContext);
                // The same service is registered under several keys so a lookup by any of these
                // interfaces finds it.
                _taskContext.setTaskSpecific(IMotionExecutionService.class, _motionService);
                _taskContext.setTaskSpecific(IMotionExecutionServiceProvider.class, _motionService);
                _taskContext.setTaskSpecific(IPausableExecutionService.class, _motionService);
                _recordingService = new RecordingService(_motionService);
                _taskContext.setTaskSpecific(RecordingService.class, _recordingService);
                _taskContext.setTaskSpecific(IDataRecorder.class, _recordingService);
                // Only an application registers the application and recovery engines and listens
                // for pauses, so only it receives pause and resume state changes.
                if (IRoboticsAPIApplication.class.isAssignableFrom(type))
                {
                    _context.registerEngine(new ApplicationEngine(_context, true));
                    _context.registerEngine(new RecoveryEngine(_motionService.getRecovery()));
                    _motionService.addPauseListener(this);
                }
                // Null if no application engine is registered; the task then gets no application
                // data, observer manager or control.
                final ApplicationEngine engine = _context.tryGetEngine(ApplicationEngine.class);
                // The order of these adds is the lookup order in resolve: a type matched by
                // several entries, such as Object, resolves to the earliest, here the logger that
                // forwards to info of an SLF4J logger named after the task class.
                _injectables.add((ITaskLogger) LoggerFactory.getLogger(type)::info);
                _injectables.add(_taskManager);
                _injectables.add(_authorization);
                _injectables.add(_context);
                _injectables.add(_taskContext);
                _injectables.add(_motionService);
                _injectables.add(_recordingService);
                if (engine != null)
                {
                    _injectables.add(engine.getApplicationData());
                    _injectables.add(engine.getObserverManager());
                    if (engine.getApplicationControl() != null)
                    {
                        _injectables.add(engine.getApplicationControl());
                    }
                }
                _injectables.add(_context.getDefaultController());
                // Uses the class's declared no-argument constructor; a class that does not
                // implement IRoboticsAPITask fails the cast with ClassCastException.
                _task = (IRoboticsAPITask) type.getDeclaredConstructor().newInstance();
                // Walks from the class up through its superclasses so inherited Inject fields are
                // filled too; setAccessible lets private fields be set.
                for (Class<?> c = type; c != null; c = c.getSuperclass())
                {
                    for (final Field field : c.getDeclaredFields())
                    {
                        if (field.isAnnotationPresent(Inject.class))
                        {
                            field.setAccessible(true);
                            // A type that cannot be resolved throws here, and the TaskRun is not
                            // built.
                            field.set(_task, resolve(field.getType()));
                        }
                    }
                }
            }
        }

        /**
         * @return the task's object of the type, else the default controller's device of the type,
         *         else one created through the {@link Inject} constructor of the type or of its
         *         implementation
         */
        private Object resolve(final Class<?> type) throws ReflectiveOperationException
        {
            // First pass: the first injectable that is an instance of the type, in the order they
            // were added.
            for (final Object injectable : _injectables)
            {
                if (type.isInstance(injectable))
                {
                    return injectable;
                }
            }
            // Second pass: any Device subtype is fetched from the default controller.
            if (Device.class.isAssignableFrom(type))
            {
                return _context.getDefaultController().getDevice(type.asSubclass(Device.class));
            }
            // Third pass: an interface listed in IMPLEMENTATIONS is swapped for its implementation
            // class, and the first public constructor annotated Inject is used. Example: a field
            // of type ISafetyConfigurationActivation gets a SafetyConfigurationActivation built
            // from its Inject constructor.
            for (final Constructor<?> constructor : IMPLEMENTATIONS.getOrDefault(type, type).getConstructors())
            {
                if (constructor.isAnnotationPresent(Inject.class))
                {
                    final Object[] arguments = new Object[constructor.getParameterCount()];
                    for (int i = 0; i < arguments.length; i++)
                    {
                        // Each parameter goes through the same three passes, so constructor
                        // dependencies can themselves be created.
                        arguments[i] = resolve(constructor.getParameterTypes()[i]);
                    }
                    final Object created = constructor.newInstance(arguments);
                    // Kept so that later fields or parameters of a matching type receive this same
                    // instance.
                    _injectables.add(created);
                    return created;
                }
            }
            // Reached when no injectable matches, the type is not a Device and it has no public
            // Inject constructor.
            throw new IllegalStateException("No object of type " + type.getName() + " can be injected");
        }

        /**
         * Runs initialize and run in the task's context; an application is told that it stops.
         */
        void run() throws Exception
        {
            // Recorded so the error callback interrupts the thread that actually runs the task.
            _thread = Thread.currentThread();
            // The task is visible to the task manager only while initialize and run execute.
            _tasks.add(this);
            try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext))
            {
                _task.initialize();
                _task.run();
            }
            finally
            {
                _tasks.remove(this);
                // Signals STOPPING to an application whether run returned or threw; for other
                // tasks changeState does nothing.
                changeState(RoboticsAPIApplicationState.STOPPING);
            }
        }

        void start()
        {
            // The thread catches every exception ending run, logging a ThreadInterruptedException
            // as a stop and anything else as a failure.
            _thread = new Thread(() -> {
                try
                {
                    run();
                }
                catch (final ThreadInterruptedException e)
                {
                    LOG.info("Task {} stopped", _taskContext);
                }
                catch (final Exception e)
                {
                    LOG.error("Task {} failed", _taskContext, e);
                }
            }, _taskContext.toString());
            // Added before the thread starts, so the task manager finds the task from the start;
            // run adds it again, which the set ignores.
            _tasks.add(this);
            _thread.start();
        }

        void stop() throws InterruptedException
        {
            // Interrupts the task and waits for its thread to end, so the task is no longer
            // running when dispose is called.
            _thread.interrupt();
            _thread.join();
        }

        void dispose() throws Exception
        {
            // The task's own dispose runs in its context; the finally block releases the services
            // even if it throws.
            try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext))
            {
                _task.dispose();
            }
            finally
            {
                // The recording service was built on the motion service, so it is released first.
                _recordingService.dispose();
                _motionService.dispose();
            }
        }

        private void changeState(final RoboticsAPIApplicationState state)
        {
            // Only applications receive state changes, and the callback runs with the task context
            // current.
            if (_task instanceof IRoboticsAPIApplication)
            {
                try (TaskContext.Switch contextSwitch = TaskContext.switchTo(_taskContext))
                {
                    ((IRoboticsAPIApplication) _task).onApplicationStateChanged(state);
                }
            }
        }

        @Override
        public void onExecutionPaused(final IPausableExecutionService service)
        {
            // Called by the motion service when execution pauses; registered only for
            // applications.
            changeState(RoboticsAPIApplicationState.MOTIONPAUSING);
        }

        @Override
        public void onExecutionResumed(final IPausableExecutionService service, final ResumeMode mode)
        {
            // The resume mode is not passed on; every resume becomes RESUMING.
            changeState(RoboticsAPIApplicationState.RESUMING);
        }
    }
}
