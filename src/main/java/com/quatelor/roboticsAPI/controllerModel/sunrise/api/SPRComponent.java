/*
 * Base for the parts of an SPR: it holds a name, an instance name, a parameter list, inport and
 * outport lists, and a link to the owning SPR, which SPR.addModule sets through setSPR. Ports are
 * added by name: the first port with a given name stays, and each port added is linked back to
 * this component, which is the link SPR's assignment checks follow.
 * addParameterizedPortsToParameterList turns the parameterized ports into text lines stored under
 * two parameters. The lifecycle methods are empty defaults for subclasses; SPR calls
 * onSerialization and onFinished on its modules.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.IExpressionSegment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISegment;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

/**
 * Base class of Container, Module and Device.
 * Must be overriden by all motion primitives and services
 * 
 */
public abstract class SPRComponent implements ISprComponent, ISegment, IExpressionSegment
{
    private static final String NAME_IS_NULL = "name is null";
    
	private SPR _spr;
    private String _name;
    private final ParameterList _parameterList = new ParameterList();
    private final List<InPort> _inports = new ArrayList<InPort>();
    private final List<OutPort> _outports = new ArrayList<OutPort>();
    private String _instanceName;
    
    /**
     * The instance name starts equal to the name; a null name throws in setName.
     */
    protected SPRComponent(String name)
    {
        setName(name);
        _instanceName = getName();
    }
    
    /**
     * Leaves name and instance name null until setName and setInstanceName are called.
     */
    protected SPRComponent()
	{
		// do nothing
	}

	public final <T> Parameter<T> addParameter(String name, T value)
    {
        return _parameterList.addParameter(name, value);
    }
    

    public final ParameterList getParameterList()
    {
        return _parameterList;
    }

    /**
     * Each do/while(false) block acts as a block that can be left early: a side is skipped if it
     * has no ports or if its parameter already exists, so a second call adds nothing. The list is
     * registered before it is filled, and it stays empty if none of the ports is parameterized.
     */
    public final void addParameterizedPortsToParameterList()
	{
        final ParameterList portParameterList = _parameterList;
		do
		{
			final String paramNameForParametrizedInDfe = "PARAM_IN_DFE";

			if (_inports.isEmpty())
			{
				break;
			}

			if (portParameterList.tryGetParameter(paramNameForParametrizedInDfe) != null)
			{
				break;
			}

			final List<String> list = new LinkedList<String>();
			portParameterList.addParameter(paramNameForParametrizedInDfe, list);

			for (final InPort inPort : _inports)
			{
				addPortToParameterList(list, inPort);
			}
		}
		while (false);

		do
		{
			final String paramNameForParametrizedOutDfe = "PARAM_OUT_DFE";

			if (_outports.isEmpty())
			{
				break;
			}

			if (portParameterList.tryGetParameter(paramNameForParametrizedOutDfe) != null)
			{
				break;
			}

			final List<String> list = new LinkedList<String>();
			portParameterList.addParameter(paramNameForParametrizedOutDfe, list);

			for (final OutPort outPort : _outports)
			{
				addPortToParameterList(list, outPort);
			}
		}
		while (false);
	}

	/**
	 * Builds "# <typeId> <name> d0 d1 d2 d3", followed by " <aux>" if set, where d1 to d3 of 1 or
	 * less are written as 0; e.g. dimensions {6,1,1,1} on port "q" give "# <typeId> q 6 0 0 0".
	 * getDimensions must return at least four entries.
	 */
	protected static void addPortToParameterList(final List<String> stringList, final Port port)
	{
		if (port.isParameterizedPort())
		{
			final ISerializableType serializableType = port.getWrappedValue();
			final int[] pSize = serializableType.getDimensions();

			final String flags = "#";
			String dfeParametrization = flags
												   + " " + serializableType.getTypeIdentifier()
				                                   + " " + port.getName()
				                                   + " " + pSize[0]
				                                   + " " + (pSize[1] > 1 ? pSize[1] : 0)
				                                   + " " + (pSize[2] > 1 ? pSize[2] : 0)
				                                   + " " + (pSize[3] > 1 ? pSize[3] : 0)
				                                   ;

			if (port.getAuxData() != null)
			{
				dfeParametrization += " " + port.getAuxData();
			}

			stringList.add(dfeParametrization);
		}
	}

	public final Parameter<?> getParameter(String name)
    {
        return _parameterList.getParameter(name);
    }

    public final Parameter<?> tryGetParameter(String name)
    {
        return _parameterList.tryGetParameter(name);
    }

    public final InPort addInPort(String name)
    {
        return addInPort(new InPort(name));
    }

    /**
     * If a port with the same name exists, that port is returned and the argument is neither
     * linked nor added, so callers should use the return value.
     */
    public InPort addInPort(InPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        for (InPort currentPort : _inports)
        {
            if (currentPort.getName().equals(port.getName()))
            {
                return currentPort;
            }
        }
        port.setSPRComponent(this);
        _inports.add(port);

        return port;
    }

    public final OutPort addOutPort(String name)
    {
        return addOutPort(new OutPort(name));
    }

    /**
     * Same rule as addInPort: the first port with a given name wins.
     */
    public OutPort addOutPort(OutPort port)
    {
        if (port == null)
        {
            throw new IllegalArgumentException("port is null");
        }
        for (OutPort currentPort : _outports)
        {
            if (currentPort.getName().equals(port.getName()))
            {
                return currentPort;
            }
        }

        port.setSPRComponent(this);
        _outports.add(port);
        return port;
    }

    /**
     * Returns the live list; adding to it directly skips both the name check and the link to this
     * component.
     */
    public final List<InPort> getInPorts()
    {
        return _inports;
    }

    public final List<OutPort> getOutPorts()
    {
        return _outports;
    }

    /**
     * Unlike SPR.getModule(String), a null name throws instead of returning null.
     */
    public final OutPort getOutPort(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }
        for (OutPort port : _outports)
        {
            if (port.getName().equals(name))
            {
                return port;
            }
        }
        return null;
    }

    public final InPort getInPort(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }

        for (InPort port : _inports)
        {
            if (port.getName().equals(name))
            {
                return port;
            }
        }

        return null;
    }

    /**
     * Instance names are not checked for uniqueness; SPR.getAssignmentByInPort(String, String)
     * matches on this value.
     */
    public void setInstanceName(String instanceName)
    {
        if (instanceName == null)
        {
            throw new IllegalArgumentException("instancename is null");
        }
        _instanceName = instanceName;
    }

    @Override
    public String getInstanceName()
    {
        return _instanceName;
    }

    @Override
    public String toString()
    {
        final StringBuilder builder = new StringBuilder();
        builder.append(getName() + "[" + getInstanceName() + "]\r\n");
        builder.append(_parameterList);
        return builder.toString();
    }

    @Override
    public final String getName()
    {
        return _name;
    }

    /**
     * Changing the name after construction does not update the instance name.
     */
    public final void setName(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }
        _name = name;
    }

    protected void onSerialization(){
        /* does nothing but should be overridden*/
    }
    
    protected void onFinished(){
        /* does nothing but should be overridden*/
    }
    /**
     * Event which is called when a plan is started.
     */
    public void onInitialize() {
    }
    
    /**
     * This method is called when the unit this planpart is attached to receives an compound event message
     * 
     * @param msg the compound event message
     */
    public void onCompoundEvent(Message msg){
        /* does nothing but should be overridden*/
    }
    
    /**
     * This method is called when a state of the SPR the motion primitive is part of changes
     * 
     * @param newState the new state of the SPR
     */
    public void onSPRStateChanged(SPRState newState) {
        /* does nothing but should be overridden*/
    }

    @Override
    public int getChecksum()
    {
        // Always 0 in this base class.
        return 0;
    }

    @Override
	public SPR getSPR() {
		return _spr;
	}
    
	public final void setSPR(SPR parent) {
		_spr = parent;
	}

	@Override
	public String getExpressionSegmentString(String tag) {
		if(tag == null)
			throw new IllegalArgumentException("tag is null");
		if("InstanceName".equals(tag)){
			return getInstanceName();
		}
		if("Name".equals(tag)){
			return getName();
		}
		throw new IllegalArgumentException("Unknown tag "+tag);
	}
}
