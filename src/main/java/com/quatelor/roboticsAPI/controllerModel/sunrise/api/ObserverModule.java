package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Observer modules never take in-ports. The alias starts as the empty string and can never become
 * null.
 */
public class ObserverModule extends Module {

    private String _alias;

    //==========================================================================
    //
    // PUBLIC METHODS
    //
    //==========================================================================

    /**
     * Creates a new observer module with the given instance name and parent
     * SPR.
     *
     * @param instanceName
     *            the instance name of the observer module
     * @param parent
     *            the SPR the observer module belongs to
     */
    public ObserverModule(final String instanceName, final SPR parent) {
        super(instanceName);
        _alias = "";
        setInstanceName(instanceName);
        setSPR(parent);
    }

    //==========================================================================
    //
    // OVERRIDDEN METHODS
    //
    //==========================================================================

    @Override
    public InPort addInPort(InPort inPort) {
        // This always throws, so an observer module never holds an in-port. Values cannot be
        // routed into it through addInPort.
        throw new IllegalStateException(
                "inports are not allowed for observer modules");
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Get the alias of this module.
     *
     * @return The alias.
     */
    public final String getAlias() {
        return _alias;
    }

    //==========================================================================
    //
    // SETTER
    //
    //==========================================================================

    /**
     * Set the alias of this module.
     *
     * @param alias
     *            The alias.
     * @throws IllegalArgumentException
     *             If <code>alias</code> is <code>null</code> .
     */
    public final void setAlias(final String alias) {
        // Rejecting null keeps getAlias non-null. The empty string from the constructor is the
        // only default.
        if (alias == null) {
            throw new IllegalArgumentException("alias is null");
        }
        _alias = alias;
    }
}
