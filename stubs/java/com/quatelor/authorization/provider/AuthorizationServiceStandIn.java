package com.quatelor.authorization.provider;

/**
 * A stand-in for the sign-in service of the host program, which this project does not have: it knows no users or
 * passwords and accepts every login, so that the roles an application switches to can be held and read back. No
 * role is signed in at the start and after a logout.
 */
public final class AuthorizationServiceStandIn implements IAuthorizationService {

    private String _role = "";

    @Override
    public synchronized String getCurrentRole() {
        return _role;
    }

    @Override
    public synchronized boolean login(final String roleId, final String password) {
        _role = roleId;
        return true;
    }

    @Override
    public synchronized String logout() {
        final String role = _role;
        _role = "";
        return role;
    }
}
