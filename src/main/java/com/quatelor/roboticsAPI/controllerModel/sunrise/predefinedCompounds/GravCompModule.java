/*
 * Creates a module named "gravCompModul" whose four parameters are fixed constants set in the
 * constructor, so every instance is configured identically.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;

/**
 * Module for gravity compensation (sometimes called free driving).
 */
@Deprecated
public class GravCompModule extends Module {
  /**
   * Gravity compensation module
   */
  public GravCompModule() {
    super("gravCompModul");
    // Values are boxed as Double objects, and no method here lets a caller change them.
    addParameter("axisQThreshold", Double.valueOf(0.3d));
    addParameter("axisTauThresholdScale", Double.valueOf(0.05d));
    addParameter("gravCompTime", Double.valueOf(4d));
    addParameter("maxExtTorqueScale", Double.valueOf(0.3d));
  }

}
