package com.quatelor.roboticsAPI.geometricModel;

/**
 * A tool: a {@link PhysicalObject} mounted on a robot, usually on its flange, whose frames serve
 * as motion frames.
 */
public class Tool extends PhysicalObject
{
    /**
     * Creates a tool from its name only; the second constructor also takes load data.
     */
    public Tool(final String name)
    {
        super(name);
    }

    public Tool(final String name, final LoadData loadData)
    {
        super(name, loadData);
    }
}
