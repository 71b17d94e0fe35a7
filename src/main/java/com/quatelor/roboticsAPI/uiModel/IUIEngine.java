/*
 * Engine contract whose one addition is a getter for the application UI.
 */
package com.quatelor.roboticsAPI.uiModel;

import com.quatelor.roboticsAPI.IEngine;

public interface IUIEngine
    extends IEngine
{
    public IApplicationUI getApplicationUI();
}
