package com.quatelor.roboticsAPI.requestModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.CompoundInfo;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseCompoundType;

import java.util.List;

/**
 * Reads the modules of one type that the controller offers.
 */
public class GetModuleListRequest extends AbstractRequest<List<CompoundInfo>>
{
    /**
     * Only modules of this one type are listed, so each type needs its own request.
     */
    private final SunriseCompoundType _type;

    /**
     * @param type
     *        type of the modules
     */
    public GetModuleListRequest(final SunriseCompoundType type)
    {
        _type = type;
    }

    public SunriseCompoundType getType()
    {
        return _type;
    }
}
