package com.quatelor.roboticsAPI.geometricModel.connections;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.Collection;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Future;

/**
 * Answers the transformation queries of {@link IQueryConnection}s.
 */
public interface ITrafoQueryProcessor
{
    /**
     * Queries the transformations of connections.
     *
     * @param queryTypes
     *        the kinds of transformations to query
     * @param connections
     *        the connections to query
     * @param queryContext
     *        an object the processor may fill with further information, or null
     * @return for each query type, the transformations of the connections in their order
     */
    Future<Map<QueryType, List<ITransformation>>> processQuery(Collection<QueryType> queryTypes,
            List<IQueryConnection> connections, Object queryContext);
}
