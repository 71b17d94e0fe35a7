package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;

import java.util.ArrayList;
import java.util.List;

/**
 * Specifies one selection.<br>
 * <p>
 * A selection consists of a list of selective assignments, a list of parameters and a list of destinations (inports)
 * which are affected.<br>
 *
 *
 */
public class Selection implements ISegment
{

    private final List<SelectiveAssignment> _assignments;
    private final ParameterList _parameterList;
    private final List<InPort> _destinations;

    public Selection()
    {
        _assignments = new ArrayList<SelectiveAssignment>();
        _parameterList = new ParameterList();
        _destinations = new ArrayList<InPort>();
    }

    /**
     * @return list of destinations.
     */
    public Iterable<InPort> getDestinations()
    {
        return _destinations;
    }

    /**
     * Use this method for iteration only, it should not be used to modify the list.
     *
     * @return List of SPR assignments.
     */
    public Iterable<SelectiveAssignment> getSelectiveAssignments()
    {
        return _assignments;
    }

    /**
     * adds additional inport to list of destination.<br>
     *
     * @param port
     *            that is an additional destination.
     */
    public void addAdditionalDestination(InPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        _destinations.add(port);
    }

    /**
     * Adds the assignment and returns true if the selection is empty or already holds an
     * assignment to the same in-port. Otherwise it returns false, so the caller can try another
     * selection.
     */
    boolean add(SelectiveAssignment assignment)
    {
        boolean doAdd = _assignments.isEmpty();

        for (SelectiveAssignment ass : _assignments)
        {
            if (ass.getInPort() == assignment.getInPort())
            {
                // A different out-port or level on the same in-port is accepted. An exact match of
                // in-port, out-port and level throws an exception.
                if (noAssignmentWithSameLevelExists(assignment))
                {
                    doAdd = true;
                }
                else
                {
                    throw new IllegalArgumentException("same selective assignment was already added: " + assignment);
                }
            }
        }

        if (doAdd)
        {
            _assignments.add(assignment);
            // Each in-port is listed once among the destinations, even when several assignments
            // target it.
            if (!_destinations.contains(assignment.getInPort()))
            {
                _destinations.add(assignment.getInPort());
            }
            assignment.setSelection(this);
        }
        return doAdd;
    }

    /**
     * This function determines if there is already a selective assignment with the same inport, outport and
     * selection level as the new assignment that should be added.<br>
     * If one is found, the new assignment is rejected, since that would create a conflict.
     *
     * @param assignment
     * @return true if there is no such assignment, otherwise false.
     */
    private boolean noAssignmentWithSameLevelExists(SelectiveAssignment assignment)
    {
        // Ports are compared by identity, not by equals.
        boolean result = false;

        for (SelectiveAssignment ass : _assignments)
        {
            if (ass.getInPort() == assignment.getInPort()
                    && ass.getOutPort() == assignment.getOutPort()
                    && ass.getSelectionLevel() == assignment.getSelectionLevel())
            {
                result = true;
            }
        }

        return !result;
    }

    /**
     * Registers a new SPR parameter.
     *
     * @param <T>
     *            type of the parameter value
     * @param name
     *            of the parameter.
     * @param value
     *            of the parameter.
     * @return the registered parameter.
     */
    public final <T> Parameter<T> addParameter(String name, T value)
    {
        return _parameterList.addParameter(name, value);
    }

    public final ParameterList getParameterList()
    {
        return _parameterList;
    }

    /**
     * Returns the previously registered parameter.
     *
     * Lookup is based on parameter name.
     *
     * @param name
     * @return the parameter.
     */
    public final Parameter<?> getParameter(String name)
    {
        return _parameterList.getParameter(name);
    }

    @Override
    public String toString()
    {
        final StringBuilder b = new StringBuilder();

        for (Parameter<?> p : _parameterList)
        {
            b.append(String.format("\t%s: %s\r\n", p.getName(), p.getValue()));
        }

        for (SelectiveAssignment ass : _assignments)
        {
            b.append(String.format("\t%s\r\n", ass));
            for (Parameter<?> p : ass.getParameterList())
            {
                b.append(String.format("\t\t%s: %s\r\n", p.getName(), p.getValue()));
            }
        }

        return b.toString();
    }

    @Override
    public int getChecksum()
    {
        // A checksum of 0 is reported for every selection.
        return 0;
    }

    @Override
    public String getComponentType()
    {
        return "SRSELECTION";
    }

    @Override
    public String getComponentVersion()
    {
        return "1.0";
    }

}
