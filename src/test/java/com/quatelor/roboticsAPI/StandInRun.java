package com.quatelor.roboticsAPI;

import com.quatelor.roboticsAPI.applicationModel.ApplicationRunner;
import com.quatelor.standin.ControllerStandIn;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;

/**
 * The controller's stand-in on a free port, with a configuration file that points a controller named
 * {@value #CONTROLLER} at it, for tests that run the program from its start.
 */
public final class StandInRun implements AutoCloseable
{
    public static final String CONTROLLER = "StandIn";

    private final ControllerStandIn _standIn;
    private final Path _config;

    /**
     * @param dir
     *        the folder of the configuration file
     * @param dataFile
     *        the application data file the configuration names
     */
    public StandInRun(final Path dir, final String dataFile) throws IOException
    {
        _standIn = new ControllerStandIn(0);
        _config = dir.resolve("RoboticsAPI.config.xml");
        Files.writeString(_config, "<RoboticsAPIConfiguration><Controller Name=\"" + CONTROLLER + "\""
                + " Class=\"com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController\""
                + " NameserverAddress=\"127.0.0.1\" NameserverPort=\"" + _standIn.getPort() + "\"/>"
                + "<DataSource Name=\"D\" Class=\"com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource\""
                + " DataFile=\"" + dataFile + "\" AutoSave=\"false\"/></RoboticsAPIConfiguration>");
    }

    public StandInRun(final Path dir) throws IOException
    {
        this(dir, "RoboticsAPI.data.xml");
    }

    public ControllerStandIn standIn()
    {
        return _standIn;
    }

    public Path config()
    {
        return _config;
    }

    /**
     * Runs an application, and the background tasks given, through the {@link ApplicationRunner}.
     */
    public void run(final Class<?> application, final Class<?>... backgroundTasks) throws Exception
    {
        // The order matters: application class name, configuration path, then the background task
        // class names.
        final List<String> args = new ArrayList<>(List.of(application.getName(), _config.toString()));
        for (final Class<?> task : backgroundTasks)
        {
            args.add(task.getName());
        }
        // ApplicationRunner.main is called directly on the calling thread.
        ApplicationRunner.main(args.toArray(new String[0]));
    }

    /**
     * A context of the configuration file with its controllers initialized; the caller disposes it.
     */
    public RoboticsAPIContext createContext()
    {
        return RoboticsAPIContext.createFromFile(_config.toFile());
    }

    @Override
    public void close() throws IOException
    {
        _standIn.close();
    }
}
