package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Utility module.<br>
 * <p>
 * It is used to select between two or more source ports by attached parameters.
 *
 *
 */
public class SelectionModule extends Module
{
    /**
     * Creates a selection module.
     */
    public SelectionModule()
    {
        super("SelectionModule");
        // Every selection module uses this fixed instance name.
        setInstanceName("SELECTION_ID");
    }
}
