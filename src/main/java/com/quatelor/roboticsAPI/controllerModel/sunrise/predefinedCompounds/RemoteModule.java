package com.quatelor.roboticsAPI.controllerModel.sunrise.predefinedCompounds;

import com.quatelor.roboticsAPI.controllerModel.Controller;
import com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseController;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.ISPRStateListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.execution.SPRRuntime;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.InPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Module;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Parameter;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.Port;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPRState;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Connection;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionListener;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ConnectionType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.IMessageHandler;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.MessageType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.NameserverProxy;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableList;

import java.util.IdentityHashMap;
import java.util.Map;

/**
 * Base class for modules whose data is not processed locally on the
 * controller but in Java, connected through a pair of server connections.
 * 
 * Ports added with {@link #addInPort(String, ISerializableType)} and
 * {@link #addOutPort(String, ISerializableType)} are exchanged with the
 * controller on every received message.
 * 
 * This class supports four lifecycle states:
 * <ul>
 * <li>Tuning: {@link #tuning()}</li>
 * <li>Tuning finished: {@link #tuningFinished()}</li>
 * <li>Active: {@link #active()}</li>
 * <li>Maintaining: {@link #maintaining()}</li>
 * </ul>
 */
public abstract class RemoteModule extends Module implements IMessageHandler, ISPRStateListener {

   /**
    * Incremented without synchronization in the constructor; it only makes connection names
    * distinct within one class loader.
    */
   private static int _connectionIdCounter = 0;
   private final int _connectionId;
   
   /**
    * Signals the controller module that an error happened.
    */
   protected final static int ERROR = 0;
   /**
    * Signals the controller module that operation can successfully continue.
    */
   protected final static int SUCCESS = 1;
   /**
    * Signals the controller module that it can continue with the next state.
    */
   protected final static int READYFORNEXTSTATE = 2;

   /**
    * Written by onSerialization and cleared by disconnect, both synchronized; sending in
    * handleMessage holds the same lock.
    */
   private Connection _outChannel;
   /**
    * listener passes received messages to this module's {@link #handleMessage(Message)}.
    */
   private ConnectionListener _inListener;

   /**
    * Keyed by identity, so two ports with equal names or equal state still map to their own value
    * objects.
    */
   private final Map<Port, ISerializableType> _types = new IdentityHashMap<Port, ISerializableType>();

   private boolean _needsMaintaining;
   
   private final Controller _controller;
   private final OutPort _watchdogAlarm;

   private final SPR _spr;
   private final Parameter<Integer> _cycleMilisParam;
   private final Parameter<Integer> _watchdogToleranceMillisParam;
   private final Parameter<Integer> _failOnCycleRateExceedParam;
   private final Parameter<String> _connectionNameParam;
   private final SerializableList<SerializablePortInfo> _outportsList
      = new SerializableList<SerializablePortInfo>();
   private final SerializableList<SerializablePortInfo> _inportsList
      = new SerializableList<SerializablePortInfo>();

   /**
    * Constructor for all RemoteModule types.
    * 
    * @param spr
    *           the SPR, to which RemoteModule is a child
    * @param controller
    *           the {@link Controller}, to which the SPR is assigned.
    */
   protected RemoteModule(SPR spr, Controller controller) {
      super("RemoteModule");
      if (controller == null)
         throw new IllegalArgumentException("controller is null");
      
      if (spr == null)
         throw new IllegalArgumentException("spr is null");
      _spr = spr;
      
      // The id goes into the connection name and both channel names, so two modules with the same
      // instance name do not collide. For example, the third module named "X" gets "3_X".
      _connectionId = ++_connectionIdCounter;

      _controller = controller;

      // add controller-internal module parameters for partner to java
      _watchdogAlarm = super.addOutPort("WatchdogAlarm");
      addParameter("Debug", 0);
      // The default cycle rate is 50 ms. The watchdog tolerance and the fail flag default to 0.
      _cycleMilisParam = this.<Integer> addParameter("CycleRate", 50);
      _watchdogToleranceMillisParam = this.<Integer> addParameter("WatchdogTolerance", 0);
      _failOnCycleRateExceedParam = this.<Integer> addParameter("FailOnCycleRateExceed", 0);
      _connectionNameParam = this.<String> addParameter("ConnectionName", "");
      
      // add actual module parameters for partner.
      addParameter("Inports", _inportsList);
      addParameter("Outports", _outportsList);
      
   }

   /**
    * @return the out port which signals a watchdog alarm when the
    *         {@link #getWatchdogTolerance()} is reached.
    */
   public OutPort getWatchdogAlarm() {
      return _watchdogAlarm;
   }

   /**
    * @return the cycle rate in milliseconds.
    */
   protected int getCycleRate() {
      return _cycleMilisParam.getValue();
   }

   /**
    * Modifies the cycle rate, in which this module updates outports and accesses arrived
    * inports.
    * 
    * @param cycleMillis
    *           cycle rate time in milliseconds.
    */
   protected void setCycleRate(final int cycleMillis) {
      _cycleMilisParam.setValue(cycleMillis);
   }

   /**
    * True when the connection shall be kept in the {@link SPRState#Maintaining}
    * state, false when it shall be closed on entering that state.
    * 
    * @param needsMaintaining
    *           value
    */
   protected void needsMaintaining(final boolean needsMaintaining) {
      _needsMaintaining = needsMaintaining;
   }

   /**
    * @return true when maintaining state is valid otherwise false.
    */
   protected boolean needsMaintaining() {
      return _needsMaintaining;
   }

   /**
    * @return watchdog timeout delay for InPorts in milliseconds.
    */
   public int getWatchdogTolerance() {
      return _watchdogToleranceMillisParam.getValue();
   }

   /**
    * @param watchdogToleranceMillis
    *           the maximum time until the 'WatchdogAlarm' out port is set, in
    *           milliseconds.
    */
   protected void setWatchdogTolerance(final int watchdogToleranceMillis) {
      _watchdogToleranceMillisParam.setValue(watchdogToleranceMillis);
   }

   /**
    * @return true when the module shall fail if the cycle rate is exceeded.
    */
   protected boolean isFailOnCycleRateExceed() {
      // The parameter holds an int flag; any value other than zero counts as true.
      if (_failOnCycleRateExceedParam.getValue() != 0)
         return true;
      return false;
   }

   /**
    * Sets whether the module shall fail if the cycle rate is exceeded.
    * 
    * @param failOnCycleRateExceed
    *           value
    */
   protected void setFailOnCycleRateExceed(final boolean failOnCycleRateExceed) {
      _failOnCycleRateExceedParam.setValue((failOnCycleRateExceed) ? 1 : 0);
   }

   /**
    * The value object becomes the port's initial value and is also the object sent back on every
    * response. Later changes made to it by the subclass are therefore transmitted.
    */
   protected final OutPort addOutPort(final String name, final ISerializableType value) {
      final OutPort port = addOutPort(name);
      port.setValue(value);
      _types.put(port, value);
      
      _outportsList.add(new SerializablePortInfo(port, value));

      return port;
   }

   /**
    * Received in-port values are copied into this value object, so the subclass reads them by
    * holding on to it.
    */
   protected final InPort addInPort(final String name, final ISerializableType value) {
      final InPort port = addInPort(name);
      _types.put(port, value);
      
      _inportsList.add(new SerializablePortInfo(port, value));

      return port;
   }

   @Override
   protected synchronized void onSerialization() {
      // A Sunrise controller is needed here because the channels are registered through its
      // nameserver.
      if(!(_controller instanceof SunriseController))
         throw new IllegalStateException("controller for RemoteModule is invalid");
      
      // The connection name announced to the controller must match the prefix of the channel names
      // below; both are built from the same id and instance name.
      _connectionNameParam.setValue(String.format("%d_%s", _connectionId, this.getInstanceName()));

      final SunriseController sunriController = (SunriseController) _controller;
      final NameserverProxy ns = sunriController.getNameserver();

      final String remoteIncoming = String.format("Incoming_%d_%s", _connectionId, this.getInstanceName());
      final String remoteOutgoing = String.format("Outgoing_%d_%s", _connectionId, this.getInstanceName());
      
      // The channel names are mirrored: the controller's incoming channel is the one this module
      // sends on.
      _outChannel = new Connection(ConnectionType.Server, remoteIncoming, ns);
      _outChannel.initialize();
      
      //the listener passes received messages to #handleMessage(Message).
      final Connection inChannel = new Connection(ConnectionType.Server, remoteOutgoing, ns);
      inChannel.initialize();
      // The listener is created only after the channel is initialized, so no message can arrive
      // before the out channel exists to reply on.
      _inListener = new ConnectionListener(inChannel, this);

      // The module registers for state changes so that it can close the connections when the SPR
      // leaves the states where they are used.
      _spr.getRuntime().addStateListener(this);
   }

   /**
    * Both channels are guarded by the listener field. Repeated calls, for example a lost
    * connection followed by Finalize, do nothing after the first.
    */
   private synchronized void disconnect() {
      if (_inListener != null) {
         _inListener.dispose();
         _inListener = null;

         _outChannel.dispose();
         _outChannel = null;
      }
   }

   /**
    * Called for the tuning state.
    * 
    * @return the result code sent to the controller, {@link #READYFORNEXTSTATE} by default.
    */
   protected int tuning() {
      return READYFORNEXTSTATE;
   }

   /**
    * Called for the tuning finished state.
    * 
    * @return the result code sent to the controller, {@link #SUCCESS} by default.
    */
   protected int tuningFinished() {
      return SUCCESS;
   }

   /**
    * Called for the active state.
    * 
    * @return the result code sent to the controller, {@link #SUCCESS} by default.
    */
   protected int active() {
      return SUCCESS;
   }

   /**
    * Called for the maintaining state.
    * 
    * @return the result code sent to the controller, {@link #READYFORNEXTSTATE} by default.
    */
   protected int maintaining() {
      return READYFORNEXTSTATE;
   }


   /**
    * Handles an IO values message:
    * <ul>
    * <li> updates the {@link ISerializableType} stored for each in {@link Port}
    * <li> calls the lifecycle method for the received state
    * <li> sends the return code and all out port values back
    * </ul>
    * 
    * @param message the received message, its first parameter is the lifecycle state
    */
   @Override
   public void handleMessage(final Message message) {
      // Any other message type is ignored and gets no response.
      if (message.getType() != MessageType.CompoundIOValues.getId())
         return;
      
      // get the updated state value from sunrise
      final int currentState = message.getParamInt(0);
      //index 0 holds the state, the inport values start at index 1
      int inportParameterIndexCounter = 1;
      
      // put all received inports values into the stored typeparameter
      for (InPort port : getInPorts()) {
         // Message parameters are matched to in ports purely by order. The port order must
         // therefore match the order of the "Inports" list sent to the controller.
         final ISerializableType oldType = _types.get(port);
         final ISerializableType newType = message.getParam(inportParameterIndexCounter++);
         oldType.setValue(newType.getValue());
      }

      // The switch either assigns this value or throws, so 0 is never sent as a result of this
      // default.
      int functionReturnValue = 0;

      //execute the correct method based on the received state value.
      switch (currentState) {
      case 0:
         functionReturnValue = tuning();
         break;
      case 1:
         functionReturnValue = tuningFinished();
         break;
      case 2:
         functionReturnValue = active();
         break;
      case 3:
         functionReturnValue = maintaining();
         break;
      default:
         // An unknown state throws on the listener's thread, and no response is sent for that
         // message.
         throw new IllegalStateException("received invalid function state from sunrise for lifecycle method call");
      }

      // create message for sunrise containing the return code and all current values of all ports
      Message response = new Message(0, MessageType.CompoundIOValues.getId());
      response.addParam(functionReturnValue);
      // Only ports added with a value object are sent. WatchdogAlarm has no entry in the map, so
      // it is skipped.
      for (final OutPort port : getOutPorts()) {
         final ISerializableType current = _types.get(port);
         if (current != null)
            response.addParam(current);
      }
      // The lock keeps disconnect from nulling the channel while a send is in progress. If a
      // disconnect has already happened, the channel is null at this point.
      synchronized (this) {
         _outChannel.send(response);
      }
   }

   @Override
   public void onSPRStateChanged(SPRRuntime sprRuntime, SPRState newState) {
      // The connection stays open during Maintaining only when needsMaintaining(true) was set. It
      // is always closed from Finalize onward.
      if ((newState.equals(SPRState.Maintaining) && !needsMaintaining())
            || newState.isEqualOrAfter(SPRState.Finalize)) {
         
         disconnect();
      }
   }

   @Override
   public void connectionLost() {
      disconnect();
   }

}
