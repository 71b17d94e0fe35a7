package com.quatelor.roboticsAPI.authorizationModel;

/**
 * Role switching on the controller; both logout and getCurrentRole return role ids.
 */
public interface IAuthorizationServiceCapability
{

    /**
     * Performs role switch and sets it to active role
     *
     * @param roleId role id
     * @param password password
     * @return true if login ensured, false if login failed
     */
    public boolean login(String roleId, String password);

    /**
     * Reset role to safety role and return role name of the previous active role
     *
     * @return the ID of the role before logging out
     */
    public String logout();

    /**
     * Get current role id
     *
     * @return current role id
     */
    public String getCurrentRole();
}
