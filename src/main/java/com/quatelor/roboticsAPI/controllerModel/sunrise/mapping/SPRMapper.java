package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRCommand;

import java.util.ArrayList;
import java.util.Collection;

/**
 * Mapper of the {@link SPRCommand} to perform the mapping 
 * of an instance of the class {@link SPRCommand} onto the 
 * SPR object, contained in it. 
 */
public final class SPRMapper extends CommandMapper {

    @Override
    public Collection<Class<?>> getMappingTypes() {
        Collection<Class<?>> c = new ArrayList<Class<?>>();

        c.add(SPRCommand.class);

        return c;
    }

    @Override
    protected void map(SunriseMappingToken info) {

        // Objects of other types are ignored and no SPR is added.
        if (info.getObjectToMap() instanceof SPRCommand) {
            SPRCommand command = (SPRCommand) info.getObjectToMap();
            // The command already carries its complete SPR, which is registered as a primitive
            // unchanged.
            info.addSprAsPrimitive(command.getSPR());
        }
    }
}
