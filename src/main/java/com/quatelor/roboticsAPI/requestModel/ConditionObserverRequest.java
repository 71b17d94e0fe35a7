package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

/**
 * Sends a command for one observed condition to the condition evaluator of a running SPR.
 */
public class ConditionObserverRequest extends AbstractRequest<Boolean>
{
    private final String _command;
    private final int _conditionId;
    private final SPR _spr;

    /**
     * @param command
     *        the command of the condition evaluator
     * @param conditionId
     *        id of the condition
     * @param spr
     *        the SPR whose condition evaluator gets the command
     */
    public ConditionObserverRequest(final String command, final int conditionId, final SPR spr)
    {
        _command = command;
        _conditionId = conditionId;
        _spr = spr;
    }

    public String getCommand()
    {
        return _command;
    }

    public int getConditionId()
    {
        return _conditionId;
    }

    public SPR getSPR()
    {
        return _spr;
    }

    /**
     * @param succeeded
     *        true if the command was carried out
     */
    public void setSucceeded(final boolean succeeded)
    {
        setResult(succeeded);
    }
}
