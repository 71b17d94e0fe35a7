/*
 * Deprecated action type that declares no members of its own.
 */
package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.Action;

@Deprecated
public final class GravComp extends Action<GravComp>
{
}
