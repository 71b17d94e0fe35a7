package com.quatelor.roboticsAPI.persistenceModel.templateModel;

/**
 * Template of a tool.
 */
public class ToolTemplate extends WorkpieceTemplate {
}
