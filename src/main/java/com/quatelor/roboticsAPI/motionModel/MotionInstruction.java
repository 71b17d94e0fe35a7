package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SpatialObject;
import com.quatelor.resource.IResource;
import com.quatelor.roboticsAPI.commandModel.IRuntimeDataProvider;
import com.quatelor.roboticsAPI.commandModel.Instruction;

/**
 * A motion instruction defines a motion on one frame of an object. The object can be a tool or an applied object, but
 * also a virtual one.
 */
public class MotionInstruction extends Instruction {
  private final IMotion _motion;
  private final ObjectFrame _motionFrame;

  /**
   * Creates a new motion instruction in the given motion frame with the motion given.
   * 
   * @param motion
   *          The motion that will be executed.
   * @param motionFrame
   *          The frame in which the motion will be executed.
   * @param device
   *          The device on which the motion will be executed.
   * @param deviceGeometry
   *          An object geometry of the device that will be used in motion.
   */
  public MotionInstruction(IMotion motion, ObjectFrame motionFrame, IResource device, SpatialObject deviceGeometry) {
    // motion and motionFrame are stored unchecked and may be null.
    super(device, deviceGeometry);
    this._motionFrame = motionFrame;
    this._motion = motion;

    // Only motions that provide runtime data get it attached. The data is created once, when the
    // instruction is built.
    if (this._motion instanceof IRuntimeDataProvider) {
      setRuntimeData(((IRuntimeDataProvider) this._motion).createRuntimeData());
    }
  }

  /**
   * @return The motion that will be executed.
   */
  public IMotion getMotion() {
    return _motion;
  }

  /**
   * @return The frame in which the motion will be executed.
   */
  public ObjectFrame getMotionFrame() {
    return _motionFrame;
  }

  @Override
  public String toString() {
    return _motion + ", frame " + this._motionFrame + " on " + this.getDevice();
  }
}
