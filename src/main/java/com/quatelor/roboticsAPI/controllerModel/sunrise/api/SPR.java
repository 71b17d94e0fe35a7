/*
 * Describes one motion primitive as data: its modules, port-to-port assignments (exact, loose,
 * selective, and default between whole components), stop conditions, return-value ports, frame
 * definitions, published ports and an optional active device. Modules join through addModule,
 * which links each module back to this SPR; the port-based assignment checks then follow that link
 * to decide whether a port belongs here. Adding an assignment first looks for an equal one and
 * returns the existing instance if found. onSerialization and onFinished pass on to the active
 * device and then to each module in insertion order, and onRuntimeCreated runs the hooks chained
 * by addRuntimeCreatedHook in the order they were added.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds.GlobalDataServiceModule;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.function.Consumer;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Top level class to describe one motion primitive and its behavior.
 * 
 */
public class SPR
{
    private static final String PORT_IS_NULL = "port is null";
    private static final String ASSIGNMENT_IS_NULL = "assignment is null";
    /**
     * Used by the two shorter constructors; the three-argument constructor accepts any layer of 0
     * or more.
     */
    private final static int DEFAULT_LAYER = 1;
    private static final Logger LOG = LoggerFactory.getLogger(SPR.class);
    public static final long INVALID_SPR_ID = 0;

    private final String _typeName;
    private String _description = "";
    private boolean _canHandleStopRequest;
    /**
     * Compared between the SPRs of an inport and an outport in validatePorts to decide which side
     * must be published.
     */
    private int _layerAttachment;
    private ActiveDevice _activeDevice;

    private final List<Module> _modules = new ArrayList<Module>();
    private final List<DefaultAssignment> _defaultAssignments = new ArrayList<DefaultAssignment>();
    private final List<Assignment> _assignments = new ArrayList<Assignment>();
    private final List<SunriseStopCondition> _stopConditions = new ArrayList<SunriseStopCondition>();
    private final ReturnValues _returnValues = new ReturnValues();
    private final SelectionModule _selectionModule = new SelectionModule();
    private final FrameDefinitionList _frameDefinitions = new FrameDefinitionList(this);
    private final SelectionList _selectiveFineAssignments = new SelectionList();
    /**
     * Keyed by port name, so publishing a second port with the same name replaces the first.
     */
    private final Map<String, Port> _publishedPorts = new HashMap<String, Port>();
    private boolean _isObserverSPR;
    /**
     * Only read while no active device is set; see getDeviceName.
     */
    private String _deviceName;
    private final GlobalDataServiceModule _globalDataServiceModule = new GlobalDataServiceModule();
    /**
     * Starts as a no-op consumer so each new hook can be chained with andThen without a null
     * check.
     */
    private Consumer<SPRRuntime> _runtimeCreatedHooks = t -> {};
    
    public SPR(String typeName)
    {
        this(typeName, DEFAULT_LAYER, null);
    }

    public SPR(String typeName, String deviceName)
    {
        this(typeName, DEFAULT_LAYER, deviceName);
    }

    /**
     * Layer 0 is accepted and only negative layers are rejected; a null type name is stored as "",
     * while deviceName may stay null.
     */
    public SPR(String typeName, int layer, String deviceName)
    {
        if (layer < 0)
        {
            throw new IllegalArgumentException("layer should be greater or equal than 0");
        }

        _typeName = (typeName != null) ? typeName : "";
        _layerAttachment = layer;
        _deviceName = deviceName;
    }

    public void addRuntimeCreatedHook(Consumer<SPRRuntime> hook){
    	// Consumer.andThen runs hooks in the order they were added, skips the later ones if an
    	// earlier hook throws, and throws NullPointerException for a null hook.
    	_runtimeCreatedHooks = _runtimeCreatedHooks.andThen(hook);
    }

    public void onRuntimeCreated(SPRRuntime runtime){
    	_runtimeCreatedHooks.accept(runtime);
    }
    
    public final FrameDefinitionList getFrameDefinitions()
    {
        return _frameDefinitions;
    }

    public final ReturnValues getReturnValues()
    {
        return _returnValues;
    }

    public final Iterable<Module> getModules()
    {
        return _modules;
    }

    /**
     * Linear search in insertion order that returns the first module with this name; a null name
     * never matches, so the result is null.
     */
    public Module getModule(String name)
    {
        for (Module module : _modules)
        {
            if (module.getName().equals(name))
            {
                return module;
            }
        }
        return null;
    }

    /**
     * Subclasses match through isAssignableFrom. The results go into a HashSet, so each module
     * appears once and the iteration order is not the insertion order.
     */
    public final <T extends Module> Iterable<T> getModules(Class<T> clazz)
    {

        Set<T> retVal = new HashSet<T>();
        for (Module module : _modules)
        {
            if (clazz.isAssignableFrom(module.getClass()))
            {
                retVal.add((T)module);
            }
        }

        return retVal;
    }

    
    /**
     * Returns the first assignable module in insertion order, or null if none matches.
     */
    public <T extends Module> T getModule(Class<T> clazz)
    {
        for (Module module : _modules)
        {
            if (clazz.isAssignableFrom(module.getClass()))
            {
                return (T)module;
            }
        }

        return null;
    }
    
    /**
     * clazz is not bounded to Module, so an interface can be queried; T is inferred at the call
     * site and the cast is unchecked, so a wrong T fails with ClassCastException at the caller.
     */
    public <T extends Module> T  getModuleWithInterface(Class<?> clazz)
    {
        for (Module module : _modules)
        {
            if (clazz.isAssignableFrom(module.getClass()))
            {
                return (T) module;
            }
        }

        return null;
    }

    /**
     * True exactly when getModule(Class) finds a module of that type or a subtype.
     */
    public <T extends Module> boolean hasModule(Class<T> clazz)
    {
        if(getModule(clazz)!=null)return true;
        return false;
    }

    public final ActiveDevice getActiveDevice()
    {
        return _activeDevice;
    }

    public final SelectionList getSelections()
    {
        return _selectiveFineAssignments;
    }

    public final Iterable<DefaultAssignment> getDefaultAssignments()
    {
        return _defaultAssignments;
    }

    public final Iterable<Assignment> getAssignments()
    {
        return _assignments;
    }
    
    /**
     * Returns an assignment that is connected to a given inPort.
     * 
     * @param inPort
     *            The port that is connected
     * 
     * @return The Assignment to the given port. Otherwise null.
     */
    public final Assignment getAssignmentByInPort(InPort inPort)
    {
    	// First pass compares by identity; if that fails, the fallback matches by component
    	// instance name and port name, so a different port object with the same names still finds
    	// its assignment.
    	for (Assignment assignment : _assignments) {
    		if(assignment.getInPort() == inPort) 
    			return assignment;
    	}
    	
    	// A port without a component yields a null name, which the fallback never matches, so the
    	// result is null.
    	String componentName = (inPort.getSPRComponent() == null) ? null : inPort.getSPRComponent().getInstanceName();
    	
        return getAssignmentByInPort(componentName, inPort.getName());
    }
    
    /**
     * Returns an assignment that is connected to a given inPort.
     * 
     * @param componentInstanceName
     *            instancename of the component
     * @param portName
     *            The port name
     * 
     * @return The Assignment to the given port. In cases where more than one
     *         assignment matches for a given component instance, the first in
     *         order is returned. Otherwise null.
     */
    public final Assignment getAssignmentByInPort(String componentInstanceName, String portName)
    {
    	SPRComponent component;
    	Port port;
        for (Assignment assignment : _assignments)
        {
            port = assignment.getInPort();
            component = port.getSPRComponent();
            // Assignments whose inport has no component are skipped; the instance name and the
            // port name must both match exactly.
            if ((component != null) && component.getInstanceName().equals(componentInstanceName)
                    && port.getName().equals(portName))
            {
                return assignment;
            }
        }

        return null;
    }

    public final List<SunriseStopCondition> getStopConditions()
    {
        // The read-only view cannot be used to add conditions; it still shows conditions added
        // later through addStopCondition.
        return Collections.unmodifiableList(_stopConditions);
    }

    public final boolean hasStopConditions()
    {
        return !_stopConditions.isEmpty();
    }

    /**
     * Selective assignments go into the separate SelectionList, not into _assignments, so
     * getAssignmentByInPort never returns them.
     */
    public final SelectiveAssignment addSelectiveAssignment(int selectionLevel, SPRComponent left, String inportName, SPRComponent right, String outportName)
    {
        return addSelectiveAssignment(new SelectiveAssignment(selectionLevel, left, inportName, right, outportName));
    }

    public final SelectiveAssignment addSelectiveAssignment(SelectiveAssignment assignment)
    {
        _selectiveFineAssignments.add(assignment);
        return assignment;
    }

    public final SelectiveAssignment addSelectiveAssignment(int selectionLevel, InPort inport, OutPort outport)
    {
        return addSelectiveAssignment(new SelectiveAssignment(selectionLevel, inport, outport));
    }

    public final Selection getSelection(InPort inport)
    {
        if (inport == null)
        {
            throw new IllegalArgumentException("inport is null");
        }

        return _selectiveFineAssignments.getSelection(inport);
    }

    /**
     * The last constructor argument is false here and true in addLooseAssignment; both variants go
     * through the duplicate check in addAssignment(Assignment). These name-based variants skip
     * checkPortsValid.
     */
    public final Assignment addAssignment(SPRComponent destination, String inportName, SPRComponent source, String outportName)
    {
        return addAssignment(new Assignment(destination, inportName, source, outportName, false));
    }

    public final Assignment addLooseAssignment(SPRComponent destination, String inportName, SPRComponent source, String outportName)
    {
        return addAssignment(new Assignment(destination, inportName, source, outportName, true));
    }

    /**
     * Only the variants that take port objects check that a port belongs to this SPR.
     */
    public final Assignment addAssignment(InPort inport, OutPort outport)
    {
    	checkPortsValid(inport, outport);
        return addAssignment(new Assignment(inport, outport, false));
    }
    
    private void checkPortsValid(InPort inport, OutPort outport){
    	// Passes if either port belongs to this SPR; both ports need a component with a reachable
    	// SPR, otherwise this line dereferences null.
    	if(!(inport.getSPRComponent().getSPR() == this || outport.getSPRComponent().getSPR() == this)){
        	throw new IllegalArgumentException("No port of the given ports belongs to a module of this SPR.");
    	}
   	
    }

    public final Assignment addLooseAssignment(InPort inport, OutPort outport)
    {
    	checkPortsValid(inport, outport);
        return addAssignment(new Assignment(inport, outport, true));
    }

    /**
     * The null checks run first so that validatePorts can dereference safely;
     * addAssignment(InPort, OutPort) then repeats the ownership check and adds a non-loose
     * assignment.
     */
    public Assignment addInterSprAssignment(InPort inport, OutPort outport) {
    	validateNotNull(inport, outport);
    	validatePorts(inport, outport);
    	return addAssignment(inport, outport);
	}

	private void validatePorts(InPort inport, OutPort outport) {
    	
    	if(!(inport.getSPRComponent().getSPR() == this || outport.getSPRComponent().getSPR() == this)){
    		throw new IllegalArgumentException("At least one port must belong to this SPR (" + getTypeName() + ")");
    	}

    	// Example: inport's SPR on layer 1 and outport's SPR on layer 2, so the inport must be
    	// published. Equal layers need no publishing. Publication is always looked up in this
    	// SPR's map, whichever SPR owns the port.
    	if(inport.getSPRComponent().getSPR().getLayerAttachment() < outport.getSPRComponent().getSPR().getLayerAttachment()){
    		if(!this.isPortPublished(inport)){
    			throw new IllegalArgumentException("inport '"+inport.getName()+ "' is not published");
    		}
    	}
    	else if(outport.getSPRComponent().getSPR().getLayerAttachment() < inport.getSPRComponent().getSPR().getLayerAttachment()){
    		if(!this.isPortPublished(outport)){
    			throw new IllegalArgumentException("outport '"+outport.getName()+ "' is not published");
    		}    		
    	}
	}

	/**
	 * Each check depends on the one before it, since each dereferences a value the earlier check
	 * proved non-null.
	 */
	private void validateNotNull(InPort inport, OutPort outport) {
    	if(inport == null){
    		throw new IllegalArgumentException("inport is null");
    	}
    	if(outport == null){
    		throw new IllegalArgumentException("outport is null");
    	}
    	if(inport.getSPRComponent() == null){
    		throw new IllegalArgumentException("SPRComponent for inport '"+inport.getName()+ "' is null)");
    	}
    	if(outport.getSPRComponent() == null){
    		throw new IllegalArgumentException("SPRComponent for outport '"+outport.getName()+ "' is null)");
    	}
    	if(inport.getSPRComponent().getSPR() == null){
    		throw new IllegalArgumentException("inport '"+inport.getName() + "' does not belong to the SPR '"+getTypeName()+"'");
    	}
    	if(outport.getSPRComponent().getSPR() == null){
    		throw new IllegalArgumentException("outport '"+outport.getName() + "' does not belong to the SPR '"+getTypeName()+"'");
    	}
	}

	/**
	 * Links two whole components rather than single ports; duplicates are resolved in
	 * addAssignment(DefaultAssignment).
	 */
	public final DefaultAssignment addAssignment(SPRComponent destination, SPRComponent source)
    {
        return addAssignment(new DefaultAssignment(destination, source, false));
    }

    public final DefaultAssignment addLooseAssignment(SPRComponent destination, SPRComponent source)
    {
        return addAssignment(new DefaultAssignment(destination, source, true));
    }

    /**
     * Returns true only when the port was newly registered. An already registered port keeps its
     * value and only causes warnings; the != test compares references, so an equal but distinct
     * boxed value still warns.
     */
    public final boolean registerForReturnValuesIfUnregistered(OutPort port, Object value)
    {
        if (port == null)
        {
            throw new IllegalArgumentException(PORT_IS_NULL);
        }
        if (!_returnValues.isRegistered(port))
        {
            registerForReturnValues(port,value);
            return true;
        }else {
			LOG.warn("port {} is already registered as return value in spr {}",port, this.getTypeName());
			if(port.getValue() != value){
				LOG.warn("trying to replace value of already registered port {}",port);
			}
		}
        return false;
    }

    public final void registerForReturnValues(OutPort port, Object value)
    {
        if (port == null)
        {
            throw new IllegalArgumentException(PORT_IS_NULL);
        }
        // Unlike registerForReturnValuesIfUnregistered, the value is written to the port before
        // registering, even if the port is already registered.
        port.setValue(value);
        registerForReturnValues(port);
    }

    public void registerForReturnValues(OutPort port)
    {
        _returnValues.registerReturnValue(port);
    }
    
    public SunriseStopCondition addStopCondition(String stopConditionExpression)
    {
        // Only null and "" are rejected; a string of only whitespace is accepted.
        if (stopConditionExpression == null || "".equals(stopConditionExpression))
        {
            throw new IllegalArgumentException("stopConditionExpression must not be null or empty");
        }
        return addStopCondition(new SunriseStopCondition(stopConditionExpression));
    }

    public SunriseStopCondition addStopCondition(SunriseStopCondition stopCondition)
    {
        if (stopCondition == null)
        {
            throw new IllegalArgumentException("stopCondition is null");
        }
        // No duplicate check, so adding the same condition twice lists it twice.
        _stopConditions.add(stopCondition);
        return stopCondition;
        
    }

    /**
     * The device is linked back to this SPR before it is stored. Passing null clears the device,
     * after which getDeviceName falls back to _deviceName.
     */
    public ActiveDevice setActiveDevice(ActiveDevice activeDevice)
    {
        if (activeDevice != null)
        {
            activeDevice.setSPR(this);
        }

        _activeDevice = activeDevice;
        return _activeDevice;
    }

    public final ActiveDevice setActiveDevice(String deviceName, String mode)
    {
        // The ActiveDevice constructor takes mode first and device name second, the reverse of
        // this method's parameters.
        return setActiveDevice(new ActiveDevice(mode, deviceName));
    }

    /**
     * No duplicate check, so adding the same module twice lists it twice; setSPR overwrites the
     * module's owner link but leaves it in any other SPR's list.
     */
    public void addModule(Module module)
    {
        if (module == null)
        {
            throw new IllegalArgumentException("module is null");
        }
        module.setSPR(this);
        _modules.add(module);
    }

    public DefaultAssignment addAssignment(DefaultAssignment assignment)
    {
        if (assignment == null)
        {
            throw new IllegalArgumentException(ASSIGNMENT_IS_NULL);
        }

        // A match needs both compounds to be the same instances; the loose flag is not compared,
        // so adding a loose default assignment for a pair that already has a non-loose one returns
        // the non-loose one.
        for (DefaultAssignment ass : _defaultAssignments)
        {
            if (ass.getDestinationCompound() == assignment.getDestinationCompound() && ass.getSourceCompound() == assignment.getSourceCompound())
            {
                return ass;
            }
        }
        _defaultAssignments.add(assignment);
        return assignment;
    }

    public void removeDefaultAssignment(DefaultAssignment defaultAssignment)
    {
        if (defaultAssignment == null)
        {
            throw new IllegalArgumentException("DefaulAssignment is null");
        }
        // List.remove deletes only the first element that equals the argument; an assignment that
        // is absent is ignored.
        _defaultAssignments.remove(defaultAssignment);
    }

    public Assignment addAssignment(Assignment assignment)
    {
        if (assignment == null)
        {
            throw new IllegalArgumentException(ASSIGNMENT_IS_NULL);
        }

        // If an equal assignment exists, that instance is returned and the argument is dropped, so
        // callers should keep the return value.
        for (Assignment currentAssignment : _assignments)
        {
            if (currentAssignment.isEqualTo(assignment))
            {
                return currentAssignment;
            }
        }
        _assignments.add(assignment);
        return assignment;
    }

    public void removeAssignment(Assignment assignment)
    {
        if (assignment == null)
        {
            throw new IllegalArgumentException(ASSIGNMENT_IS_NULL);
        }
        _assignments.remove(assignment);
    }

    /**
     * Order: active device, then modules in insertion order, then frame definitions.
     */
    public void onSerialization()
    {
        if (_activeDevice != null)
        {
            _activeDevice.onSerialization();
        }
        for (Module module : _modules)
        {
            module.onSerialization();
        }
        _frameDefinitions.onSerialization();
    }
    
    
    /**
     * Unlike onSerialization, frame definitions are not notified here.
     */
    public void onFinished()
    {
        if (_activeDevice != null)
        {
            _activeDevice.onFinished();
        }
        for (Module module : _modules)
        {
            module.onFinished();
        }
    }

    public String getSPRInfoString()
    {
        StringBuilder s = new StringBuilder();

        s.append("***************");
        s.append("\r\n");
        s.append("Typename: " + _typeName);
        s.append("\r\n");
        s.append("Description: " + _description);
        s.append("\r\n");
        s.append("Layer: " + _layerAttachment);
        s.append("\r\n");

        s.append("*** ACTIVE DEVICE ***");
        s.append("\r\n");
        if (_activeDevice != null)
        {
            s.append(_activeDevice);
        }

        s.append("*** MODULES ***");
        s.append("\r\n");
        for (SPRComponent comp : _modules)
        {
            s.append(comp);
            s.append("\r\n");
        }

        s.append("*** PUBLISHED PORTS ***");
        s.append("\r\n");
        // Published ports come out in HashMap order, not in the order they were published.
        for (Port port : _publishedPorts.values())
        {
            s.append(port);
            s.append("\r\n");
        }

        s.append("*** ASSIGNMENTS ***");
        s.append("\r\n");
        for (Assignment ass : _assignments)
        {
            s.append(ass);
            s.append("\r\n");
        }

        s.append("*** DEFAULT ASSIGNMENTS ***");
        s.append("\r\n");
        for (DefaultAssignment ass : _defaultAssignments)
        {
            s.append(ass);
            s.append("\r\n");
        }

        s.append("*** STOP CONDITIONS ***");
        s.append("\r\n");
        for (SunriseStopCondition cond : _stopConditions)
        {
            s.append(cond);
            s.append("\r\n");
        }

        s.append("*** RETURN VALUES ***");
        s.append("\r\n");
        s.append(_returnValues);

        s.append("*** FRAME DEFINITIONS ***");
        s.append("\r\n");
        s.append(_frameDefinitions);

        s.append("*** SELECTIONS ***");
        s.append("\r\n");
        s.append(_selectiveFineAssignments);

        s.append("***************");
        s.append("\r\n");
        return s.toString();
    }

    @Override
    public String toString()
    {
        // Example: type "Move" with description "ptp" gives "Move (0x1b6d3586) [ptp]"; the hex
        // part is the identity hash, which differs from object to object, and an empty description
        // adds nothing.
        return String.format("%s (0x%x)%s", getTypeName(), System.identityHashCode(this), _description.isEmpty() ? "" : " [" + _description + "]");
    }

    protected SelectionModule getSelectionModule()
    {
        return _selectionModule;
    }

    public String getTypeName()
    {
        return _typeName;
    }

    public String getDescription()
    {
        return _description;
    }

    public void setDescription(String description)
    {
        // Storing "" instead of null keeps the isEmpty call in toString from failing.
        this._description = (description != null) ? description : "";
    }

    public int getLayerAttachment()
    {
        return _layerAttachment;
    }

    public void publishPort(Port port){
        if (port == null){
            throw new IllegalArgumentException(PORT_IS_NULL);
        }
        _publishedPorts.put(port.getName(), port);
    }

    public boolean isPortPublished(Port port){
        // containsValue scans every published port and compares with Port.equals.
        return _publishedPorts.containsValue(port);
    }

    public Map<String, Port> getPublishedPorts(){
        return _publishedPorts;
    }
    
    public boolean canHandleSafetyStopRequest()
    {
        return this._canHandleStopRequest;
    }

    public void setCanHandleSafetyStopRequest(boolean can)
    {
        this._canHandleStopRequest = can;
    }
    
    /**
     * The active device's name takes precedence over the stored name.
     */
    public String getDeviceName()
    {
        if(_activeDevice == null){
            return _deviceName;
        }
        return _activeDevice.getName();
    }
    
    /**
     * Allowed only while no active device is set; after setActiveDevice(null) it works again.
     */
    public void setDeviceName(String deviceName)
    {
        if(_activeDevice == null){
            this._deviceName = deviceName;
        }else{
            throw new IllegalStateException("Can't set device name because SPR contains an active device");
        }
       
    }
    
    public GlobalDataServiceModule getGlobalDataServiceModule()
    {
        return _globalDataServiceModule;
    }

	public boolean isObserverSPR() {
		return _isObserverSPR;
	}

	/**
	 * Each call with true appends another "false" stop condition, and a later call with false
	 * leaves the earlier ones in place.
	 */
	public void setObserverSPR(boolean isObserverSPR) {
		_isObserverSPR = isObserverSPR;
		if(isObserverSPR){
			// stop condition that never becomes true
			this.addStopCondition("false");
		}
	}
}
