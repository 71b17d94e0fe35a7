package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.util.Pair;

/**
 * Each getNext call adds new ports with a 1-based index taken from the counter for that kind, so
 * repeated calls never reuse a name.
 */
public class FreezeModule extends Module
{
    private static final String CART_POSE_FRM = "cartPoseFrm";

    /**
     * Shared by getNextFramePair and getNextParameterPortFrame. A pair followed by a parameter
     * port gives cartPoseFrm1 and then cartPoseFrm2.
     */
    private int _inFrameCounter = 0;
    private int _inDoubleCounter = 0;
    private int _inIntCounter = 0;
    private int _inJointCounter = 0;

    /***
     * Creates a new {@link FreezeModule}.
     */
    public FreezeModule()
    {
        super("poseFreeze");
    }

    /***
     * Adds a pair of inputport-outputport for the port 'cartPoseFrm'.
     * 
     * @return a Pair containing an {@link InPort} and an {@link OutPort}.
     */
    public Pair<InPort, OutPort> getNextFramePair()
    {
        // Incremented before use, so the first index is 1.
        _inFrameCounter++;
        String temp = String.valueOf(_inFrameCounter);

        InPort in = addInPort(CART_POSE_FRM + temp);
        OutPort out = addOutPort(CART_POSE_FRM + temp + "Init");
        return new Pair<InPort, OutPort>(in, out);
    }

    /***
     * Adds an output port named "cartPoseFrm&lt;X&gt;Init" and parameter "cartPoseFrm&lt;X&gt;" for the
     * port 'cartPoseFrm&lt;X&gt;'.
     * The next free frame X is used, the number of already set parameter count is used to enumerate
     * (and start with 1).
     * 
     * @return an {@link OutPort}.
     */
    public <T> OutPort getNextParameterPortFrame(T value)
    {
        _inFrameCounter++;
        String temp = String.valueOf(_inFrameCounter);

        // A parameter named "cartPoseFrm<X>" stands where a frame pair would have its in port;
        // only the Init out port is created.
        addParameter(CART_POSE_FRM + temp, value);
        return addOutPort(CART_POSE_FRM + temp + "Init");
    }

    /***
     * Adds a pair of inputport-outputport for the port 'vec7'.
     * 
     * @return a Pair containing an {@link InPort} and an {@link OutPort}.
     */
    public Pair<InPort, OutPort> getNextJointsPair()
    {
        _inJointCounter++;
        String temp = String.valueOf(_inJointCounter);

        // Only joint ports put an underscore before the index: "vec7_1" and "vec7_1Init", but
        // "double1" and "int1".
        InPort in = addInPort("vec7_" + temp);
        OutPort out = addOutPort("vec7_" + temp + "Init");
        return new Pair<InPort, OutPort>(in, out);
    }

    /***
     * Adds a pair of inputport-outputport for the port 'double'.
     * 
     * @return a Pair containing an {@link InPort} and an {@link OutPort}.
     */
    public Pair<InPort, OutPort> getNextDoublePair()
    {
        _inDoubleCounter++;
        String temp = String.valueOf(_inDoubleCounter);

        InPort in = addInPort("double" + temp);
        OutPort out = addOutPort("double" + temp + "Init");
        return new Pair<InPort, OutPort>(in, out);
    }

    /***
     * Adds a pair of inputport-outputport for the port 'int'.
     * 
     * @return a Pair containing an {@link InPort} and an {@link OutPort}.
     */
    public Pair<InPort, OutPort> getNextIntPair()
    {
        _inIntCounter++;
        String temp = String.valueOf(_inIntCounter);

        InPort in = addInPort("int" + temp);
        OutPort out = addOutPort("int" + temp + "Init");
        return new Pair<InPort, OutPort>(in, out);
    }
}
