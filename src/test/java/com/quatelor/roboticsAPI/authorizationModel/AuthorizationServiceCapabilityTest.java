package com.quatelor.roboticsAPI.authorizationModel;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.applicationModel.RoboticsAPIApplication;

import java.nio.file.Path;

import javax.inject.Inject;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * An application switches to a role and back through the host's sign-in service.
 */
class AuthorizationServiceCapabilityTest
{
    /**
     * Logs in to a role and out again.
     */
    public static class RoleApplication extends RoboticsAPIApplication
    {
        @Inject
        private IAuthorizationServiceCapability _authorization;

        @Override
        public void run()
        {
            assertTrue(_authorization.login("Expert", "secret"));
            assertEquals("Expert", _authorization.getCurrentRole());
            assertEquals("Expert", _authorization.logout());
            assertEquals("", _authorization.getCurrentRole());
        }
    }

    @Test
    void switchesRoles(@TempDir final Path dir) throws Exception
    {
        try (StandInRun run = new StandInRun(dir))
        {
            run.run(RoleApplication.class);
        }
    }
}
