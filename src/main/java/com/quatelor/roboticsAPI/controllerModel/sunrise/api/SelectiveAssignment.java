package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Specifies one selective assignment.<br>
 * <p>
 * A selective assignment consists of a selection level and a list of parameters. The selection level is used to
 * select the correct assignment.
 *
 *
 */
public class SelectiveAssignment extends Assignment
{
    private Parameter<Integer> _selectionLevel;
    private final ParameterList _parameterList;
    private Selection _selection;

    /**
     * Creates a selective assignment.
     * <p>
     * The ports are obtained by adding them to the given components.
     *
     * @param selectionLevel
     *            Level of association.
     * @param inportCompound
     *            SPR component to which the inport should belong.
     * @param inportName
     *            Name of the inport.
     * @param outportCompound
     *            SPR component to which the outport should belong.
     * @param outportName
     *            Name of the outport.
     */
    public SelectiveAssignment(int selectionLevel, SPRComponent inportCompound, String inportName,
                               SPRComponent outportCompound, String outportName)
    {
        // The ports are created on the given components through addInPort and addOutPort, so this
        // constructor adds ports to both components.
        this(selectionLevel, inportCompound.addInPort(inportName),
                outportCompound.addOutPort(outportName));
    }

    /**
     * Creates a selective assignment.
     *
     * @param selectionLevel
     *            Level of association.
     * @param inport
     *            Inport.
     * @param outport
     *            Outport.
     */
    public SelectiveAssignment(int selectionLevel, InPort inport, OutPort outport)
    {
        super(inport, outport);
        _parameterList = new ParameterList();
        // The selection level is kept as the parameter "SELECTION_LEVEL", so it is serialized with
        // the other parameters, and setSelectionLevel changes that parameter.
        _selectionLevel = addParameter("SELECTION_LEVEL", selectionLevel);
    }

    /**
     * Sets the selection level.
     *
     * @param selectionLevel
     *            the selection level.
     */
    public void setSelectionLevel(int selectionLevel)
    {
        _selectionLevel.setValue(selectionLevel);
    }

    /**
     * @return the selection level.
     */
    public int getSelectionLevel()
    {
        return _selectionLevel.getValue();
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

    public ParameterList getParameterList()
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
        return String.format("%s", super.toString());
    }

    /**
     * This is set by Selection.add when the assignment is accepted; before that, getSelection
     * returns null.
     */
    void setSelection(Selection selection)
    {
        if (selection == null)
        {
            throw new IllegalArgumentException("selection is null");
        }
        _selection = selection;
    }

    public Selection getSelection()
    {
        return _selection;
    }

}
