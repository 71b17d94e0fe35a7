package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableType;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * OutPort is a port of a SPR or SPRComponent from which information flows.
 */
public class OutPort extends Port {

    /**
     * One counter is shared by all out-ports, so ids stay distinct across threads. The first id
     * handed out is 1.
     */
    private static AtomicInteger _returnValueIdCounter = new AtomicInteger();

    private int _returnValueId;
    private int _returnValuesOffset;

    //==========================================================================
    //
    // CONSTRUCTORS
    //
    //==========================================================================

    public OutPort(final String name, final SerializableType value) {
        super(name);
        setValue(value);
    }

    //
    // CONSTRUCTOR
    //
    private OutPort(final String name, final SerializableType value, final boolean isParameterized) {
        // This constructor is private, so parameterized ports can only come from
        // createParameterizedPort. That way the type checks in Port always apply.
        super(name, value, isParameterized);
    }

    /**
     * Constructor: Creates a new <code>OutPort</code> by the given name
     * without a value.
     *
     * @param name
     *            The instance name.
     */
    public OutPort(final String name) {
        // The port has no value until one is set, and getValue throws until then.
        this(name, null);
    }

    //==========================================================================
    //
    // GETTER
    //
    //==========================================================================

    /**
     * Returns the unique ID of this return value port that is automatically
     * generated when the method is called the first time.
     *
     * @return The unique ID as integer.
     */
    public int getUniqueId() {
        // Zero means "not assigned yet". This is unambiguous because incrementAndGet never returns
        // 0 here, since the first value is 1.
        if (_returnValueId == 0) {
            _returnValueId = _returnValueIdCounter.incrementAndGet();
        }
        return _returnValueId;
    }

    //
    // GETTER VALUE (ReturnValues)
    //
    public Object getValue() {
        // This throws IllegalStateException while the port holds no value.
        return getWrappedValue().getValue();
    }

    //==========================================================================
    //
    // SETTER
    //
    //==========================================================================
    //
    // SETTER VALUE
    //
    public final void setValue(final Object value) {
        setInternalValue(value);
    }

    /**
     * This is the byte offset of this port's value in a received return-value buffer.
     * ReturnValues.registerValueOrder sets it.
     */
    void setReturnValuesOffset(final int returnValuesOffset) {
        _returnValuesOffset = returnValuesOffset;
    }

    int getReturnValuesOffset() {
        return _returnValuesOffset;
    }

    //==========================================================================
    //
    // OVERRIDDEN METHODS
    //
    //==========================================================================

    @Override
    public String toString() {
        return String.format("OutPort(%s)", getName());
    }

    //==========================================================================
    //
    // STATIC METHODS
    //
    //==========================================================================
    public static OutPort createParameterizedPort(SPRComponent owner,
            String portName, SerializableType dataType) {
        return createParameterizedPort(owner, portName, dataType, null);
    }

    public static OutPort createParameterizedPort(SPRComponent owner,
            String portName, SerializableType dataType, final String auxData) {
        // The port is attached to the owner before it is returned, so owner must not be null.
        final OutPort port = new OutPort(portName, dataType, true);
        port.setAuxData(auxData);
        port.setSPRComponent(owner);
        owner.addOutPort(port);
        return port;
    }

}
