package com.quatelor.roboticsAPI.persistenceModel.templateModel;

/**
 * Template of a spatial object which has frames only.
 */
public class GeometricObjectTemplate extends TemplateElement {
}
