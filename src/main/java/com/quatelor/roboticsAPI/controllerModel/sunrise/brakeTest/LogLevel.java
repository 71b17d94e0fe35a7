package com.quatelor.roboticsAPI.controllerModel.sunrise.brakeTest;

/**
 * Severity of a log message supplied by the brake test.
 */
public enum LogLevel
{
    /**
     * Brake test supplied informational log message
     */
    INFO,
    
    /**
     * Brake test supplied warning log message
     */
    WARNING,
    
    /**
     * Brake test supplied error log message
     */
    ERROR
};
