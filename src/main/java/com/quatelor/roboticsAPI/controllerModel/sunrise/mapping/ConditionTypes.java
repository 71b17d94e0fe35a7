/*
 * Tells condition mappers which of their string methods a leaf condition uses.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

public enum ConditionTypes
{
    STOP_CONDITION, TRIGGER_CONDITION, EVENT_CONDITION
}
