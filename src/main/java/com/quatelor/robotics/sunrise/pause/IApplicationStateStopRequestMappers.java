/*
 * Supplies a collection of stop request mappers to its callers.
 */
package com.quatelor.robotics.sunrise.pause;

import java.util.Collection;

public interface IApplicationStateStopRequestMappers {

    public Collection<IApplicationStateStopRequestMapper> getMappers();

}
