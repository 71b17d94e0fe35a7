package com.quatelor.authorization.provider;

/**
 * Logs users in and out of roles on the controller.
 */
public interface IAuthorizationService {

    /**
     * The role logged in at present; login and logout change it.
     */
    String getCurrentRole();

    /**
     * @return whether the login succeeded
     */
    boolean login(String roleId, String password);

    /**
     * @return the role before the logout
     */
    String logout();
}
