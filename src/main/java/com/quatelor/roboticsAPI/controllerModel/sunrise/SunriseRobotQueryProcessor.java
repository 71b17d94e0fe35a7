/*
 * Answers transformation queries for one robot off the caller's thread. processQuery accepts
 * exactly one connection and submits the work to a private single-thread executor, so queries run
 * one at a time in submission order, and the caller gets a Future. The task reads pose information
 * once, optionally stores it in a PoseInformationMap passed as context, and maps each query type
 * to either the measured or the commanded transformation. dispose stops the executor.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.geometricModel.connections.IQueryConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.ITrafoQueryProcessor;
import com.quatelor.roboticsAPI.geometricModel.connections.QueryType;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.deviceModel.IPoseInformationProvider;
import com.quatelor.thread.NamedThreadFactory;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

import javax.inject.Inject;

public class SunriseRobotQueryProcessor implements ITrafoQueryProcessor
{
    private final String _robotName;
    private final IPoseInformationProvider _poseTransformationProvider;
    private final ExecutorService _executor;

    /**
     * To be used in robot object to define transform of base to flange on demand.
     * 
     * @param robotName
     *            name of the robot
     * @param poseTransformationProvider
     *            pose information provider to use
     */
    @Inject
    public SunriseRobotQueryProcessor(final String robotName,
        final IPoseInformationProvider poseTransformationProvider)
    {
        _robotName = robotName;
        _poseTransformationProvider = poseTransformationProvider;
        // The thread name comes from toString, which reads _robotName, so the name must be
        // assigned before this line or the thread would be named "... for null".
        _executor = Executors.newSingleThreadExecutor(
            new NamedThreadFactory(this.toString()));
    }

    @Override
    public String toString()
    {
        return this.getClass()
            .getSimpleName()
                + " for " + _robotName;
    }

    @SuppressWarnings("resource")
    public Future<Map<QueryType, List<ITransformation>>> processQuery(
        final Collection<QueryType> queryTypes,
        final List<IQueryConnection> connections, final Object queryContext)
    {
        // Only the count of connections is checked, and the connection itself is never read; zero
        // connections are rejected just like two or more.
        if (connections.size() != 1)
        {
            throw new UnsupportedOperationException(
                "Multiple connections query not implemented");
        }

        return getExecutor().submit(
            () -> processSingleQuery(queryTypes, queryContext));
    }

    private Map<QueryType, List<ITransformation>> processSingleQuery(
        final Collection<? extends QueryType> queryTypes,
        final Object queryContext)
    {
        // One pose snapshot serves all requested types, so measured and commanded transformations
        // come from the same request.
        PoseInformation info = _poseTransformationProvider
            .requestPoseInformation();
        // Any other kind of context, including null, is ignored.
        if (queryContext instanceof PoseInformationMap)
        {
            PoseInformationMap poseInfoMap = (PoseInformationMap) queryContext;
            poseInfoMap.setPoseInfo(_robotName, info);
        }
        Map<QueryType, List<ITransformation>> resultMap = new HashMap<QueryType, List<ITransformation>>();
        for (QueryType queryType : queryTypes)
        {
            // HashMap permits a null key, so a null query type gets its own entry under null in
            // the result.
            if (queryType == QueryType.MEASURED || queryType == null)
            {
                // null is treated like a measured position query
                resultMap.put(queryType, Collections
                    .singletonList(info.getCurrentPose().getTransformation()));
            }
            else if (queryType == QueryType.COMMANDED)
            {
                resultMap.put(queryType, Collections.singletonList(
                    info.getCommandedPose().getTransformation()));
            }
            else
            {
                // Thrown inside the task, so it reaches the caller only through the Future; the
                // partly filled map is discarded.
                throw new IllegalArgumentException(
                    "Unknown query type " + queryType
                        + " for query processor " + this);
            }
        }
        return resultMap;
    }

    /**
     * Every submission and dispose go through this method, so a subclass overriding it redirects
     * both.
     */
    protected ExecutorService getExecutor()
    {
        return _executor;
    }

    /**
     * A caller-supplied context that collects the pose information used per robot name; a later
     * query for the same name overwrites the earlier entry.
     */
    public static class PoseInformationMap
    {
        private final Map<String, PoseInformation> _map = new HashMap<String, PoseInformation>();

        void setPoseInfo(String robotName, PoseInformation info)
        {
            _map.put(robotName, info);
        }

        public PoseInformation getPoseInfo(String robotName)
        {
            return _map.get(robotName);
        }
    }

    public void dispose()
    {
        // shutdownNow interrupts a running query and drops queued ones, and later submissions to
        // this executor are rejected.
        getExecutor().shutdownNow();
    }
}
