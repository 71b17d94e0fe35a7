package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.commandModel.IAction;

/**
 * Interface for all motions in the KUKA.Motion framework. It is just a marker
 * class enforcing type safety. It extends from {@link IAction} and acts as
 * superclass for any motion.
 */
public interface IMotion extends IAction
{}
