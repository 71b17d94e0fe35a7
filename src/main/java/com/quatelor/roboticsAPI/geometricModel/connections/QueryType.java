package com.quatelor.roboticsAPI.geometricModel.connections;

/**
 * The kinds of transformations a {@link IQueryConnection} can be asked for.
 */
public enum QueryType
{
    /**
     * The transformation as measured.
     */
    MEASURED,

    /**
     * The transformation as commanded.
     */
    COMMANDED
}
