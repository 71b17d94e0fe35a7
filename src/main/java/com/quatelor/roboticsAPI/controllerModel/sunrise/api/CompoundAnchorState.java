package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Represents the possible internal states of a compound anchor. A compound
 * anchor must be created by a compound client each time a compound module is
 * loaded. This class represents a counterpart to an compound anchor, which is
 * currently loaded on the controller.
 * 
 */
public enum CompoundAnchorState
{
    /**
     * indicates that the compound anchors state is undefined.
     */
    EMPTY,
    /**
     * indicates that a compound is currently loaded by a compound server.
     */
    COMPOUND_LOADING,
    /**
     * indicates to wait for a compound server, if there is no compound server
     * on the current controller.
     */
    WAITFOR_COMPOUNDSERVER,
    /**
     * indicates that a compound was loaded successfully by a compound server.
     */
    COMPOUND_LOADING_OK,
    /**
     * indicates that a compound is active.
     */
    COMPOUND_ACTIVE,
    /**
     * indicates that a compound has encountered a loading error.
     */
    COMPOUND_LOADING_ERROR,
    /**
     * indicates that an internal connection error appeared.
     */
    CONNECTION_ERROR,
    /**
     * indicates that an internal compound error appeared.
     */
    INTERNAL_ERROR,
    /**
     * indicates that the compound was deleted because it has no clients (all
     * clients existing were unloaded).
     */
    DELETED;
}
