package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * The data of a tool from the application data: its name, its load and the offset of its default
 * motion frame from its base, with additional information.
 */
public class ToolData extends LoadData
{
    /**
     * This is the only field that is not final; setName can change it.
     */
    private String _name;
    private final Transformation _baseCenterOffset;
    /**
     * A LinkedHashMap keeps the additional entries in the order they were added.
     */
    private final Map<String, Object> _additionalData = new LinkedHashMap<String, Object>();

    /**
     * Creates tool data.
     *
     * @param name
     *        the name of the tool
     * @param mass
     *        the mass in kg
     * @param centerOfMass
     *        the center of mass in millimeters relative to the tool base
     * @param inertia
     *        the inertia relative to the center of mass
     * @param baseCenterOffset
     *        the default motion frame relative to the tool base
     */
    public ToolData(final String name, final double mass, final ITransformation centerOfMass,
            final Inertia inertia, final ITransformation baseCenterOffset)
    {
        // The mass is in kg and the center of mass in millimeters relative to the tool base.
        super(mass, centerOfMass, inertia);
        _name = name;
        // Transformation.of turns the given interface value into the Transformation type that
        // getBaseCenterOffset returns.
        _baseCenterOffset = Transformation.of(baseCenterOffset);
    }

    public String getName()
    {
        return _name;
    }

    public void setName(final String name)
    {
        _name = name;
    }

    public Transformation getBaseCenterOffset()
    {
        return _baseCenterOffset;
    }

    /**
     * @return the changeable additional information, keyed by name
     */
    public Map<String, Object> getAdditionalData()
    {
        // The live map is returned, so callers change the tool data directly through it.
        return _additionalData;
    }
}
