/*
 * Forwards role login, logout and current-role queries to a wrapped authorization service, and
 * answers with an empty string or false when no service was given.
 */
package com.quatelor.roboticsAPI.authorizationModel;

import com.quatelor.authorization.provider.IAuthorizationService;

public class AuthorizationServiceCapability implements IAuthorizationServiceCapability
{

    /**
     * May be null; every method checks it before delegating.
     */
    private IAuthorizationService _authorizationService;

    public AuthorizationServiceCapability(IAuthorizationService authorizationService)
    {
        _authorizationService = authorizationService;
    }

    @Override
    public String getCurrentRole()
    {
        if (_authorizationService == null) {
            return "";
        }
        return _authorizationService.getCurrentRole();
    }

    @Override
    public boolean login(String roleId, String password)
    {
        // Without a service no login can succeed, so failure is reported.
        if (_authorizationService == null) {
            return false;
        }
        return _authorizationService.login(roleId, password);
    }

    @Override
    public String logout()
    {
        if (_authorizationService == null) {
            return "";
        }
        return _authorizationService.logout();
    }

}
