package com.quatelor.standin;

import java.io.Closeable;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.function.DoubleConsumer;

/**
 * A stand-in for the robot controller, for running and testing the library on one machine.
 * <p>
 * It speaks the controller's wire protocol as the client in {@code controllerModel/sunrise/connectionLib} and
 * {@code SunriseConnection} speaks it, on 127.0.0.1: a name server on the port it is given, then per client a
 * register channel, a channel it receives on and a channel it sends on. It serves one LBR, {@value #DEVICE}, and
 * holds its state: joint positions, flange frame, redundancy, torques, IO values, override, pause state, safety
 * signals and state ports. Every answer follows from that state and from what it was sent: a motion's target (the
 * joints of a PTP, the frame of a Cartesian motion, read from the spline {@code Data} of the motion's SPR) becomes
 * the held position, an IO reads what was last written to its address, the override reads what was set, a recording
 * or a torque statistic samples the held values ({@link DataFlow}), started and stopped on request or by a motion's
 * trigger actions; the safety group's referencing IOs read the mastering. A motion
 * takes longer at a lower effective override; a pause of the application (its ApplicationState module told
 * MotionPausing) stops it part way, where it stays active until it is cancelled. A motion SPR with modules but no
 * spline (a position hold, gravity compensation, a velocity-controlled motion) is held: it stays active, moved by the
 * velocities its velocity module sends, until one of its stop conditions on the time it is active, on its module's
 * finish request or on a set command holds, or until it is cancelled. The conditions of an SPR are evaluated on the
 * held values ({@link Expressions}): a break condition that holds stops its motion, where it is, and is reported with
 * the position; a condition observer or trigger reports its edges and sets its outputs.
 * <p>
 * It computes the kinematics of a model of the LBR ({@link Kinematics}: seven revolute joints, its link lengths and
 * twists named there, status and turn by the rule stated there), but no dynamics, which only the real controller
 * can. Forward kinematics of any joints gives their flange frame and redundancy; inverse kinematics of a
 * frame starts from the reference joints the request carries, else from the held joints, and keeps joint 3 at the E1
 * (or the alpha angle) the request gives; a frame it cannot reach inside the joint limits gets an error reply. The held
 * joints and frame follow each other: a joint target moves the frame, a Cartesian target moves the joints (joint 3 at
 * the E1 it gives, else where it is; a target it cannot reach fails the motion), a running motion moves its joints on
 * their way to its target, where a pause or a cancel leaves them, and a velocity-controlled motion moves joints or
 * frame and the other with them. The alpha angle of joints is their joint 3 in
 * degrees (as without an alpha model), torques and forces read what was set with {@link #setTorques} and
 * {@link #setForce}, the force and torque acting at the flange in flange orientation (at another frame they read
 * moved there, the torque gaining the lever arm, and turned into its orientation; the model torque is the measured
 * less the external). Requests it does not serve get an error reply at once. Its start state: joints at the home
 * position (all zero), their flange frame, no torques or forces (their variance is always 0), torque
 * sensors OK, all temperatures 298 K, hardware version 1.0, override 1.0, no errors, no safety stop, mode AUT (T1, T2
 * and AUT permitted), operator safety closed, no e-stop, no enabling, safety configuration 1 active, no safety
 * workpiece, all axes mastered, no tool offsets, drives not reserved, brakes holding 100 Nm (a brake test tests 80 Nm
 * unless it is given a torque), device state port OK, all system modules and compounds started, no Cartesian velocity
 * limit, and the machine data in {@code _machineData} (joint limits of 170 degrees either way).
 * <p>
 * Start, once the build has compiled it with the main code, with the classpath of the application runner:
 * {@code java -cp "target/classes:target/test-classes:$(cat target/classpath.txt)"
 * com.quatelor.standin.ControllerStandIn [port]}; port 0 or none picks a free one. It prints the port; clients find
 * it through {@code NameserverAddress="127.0.0.1"} and {@code NameserverPort} of {@code RoboticsAPI.config.xml}.
 * Tests start it in their own JVM with {@code new ControllerStandIn(0)}.
 */
public final class ControllerStandIn implements Closeable {
    /** The name of the one device. */
    public static final String DEVICE = "LBR_1";
    /** The device class tag of the one device. */
    public static final String DEVICE_CLASS = "com.quatelor.roboticsAPI.controllerModel.sunrise.SunriseLBR";

    private static final int ERROR = 0, STATE = 2, CMD_ANSWER = 4, COMMAND = 5, RETURN_STATE = 14, EVENT = 21,
            COMPOUND_IO_CONFIG = 102, COMPOUND_EVENT = 122, SPR = 0x00010001, SSR = 0x00010002,
            KEEP_ALIVE = 0x48492100, REGISTER = 0x52454700;
    private static final int PREPARING = 24001, PREPARATION_FINISHED = 24002, TUNING = 24003, PRE_ACTIVE = 24005,
            ACTIVE = 24006, MAINTAINING = 24007, COMMAND_FINISHED = 24009, INVALID = 24011;
    /** Safety signals in the order of the GetSafetySignals reply, named as their change events. */
    private static final List<String> SAFETY = List.of("StopRequestChanged", "OperationModeChanged",
            "OperatorSafetyChanged", "EmStopPanelChanged", "EmStopExternalChanged", "VoEnableStateChanged");
    /** Override values in the order of {@link #_override}. */
    private static final List<String> OVERRIDES = List.of("ManualOverride", "ManualOverrideClip",
            "ApplicationOverride", "ApplicationOverrideClip");
    /** How long a motion segment takes. */
    private static final long MOTION_MILLIS = 20;
    private static final Map<String, String> PAUSE = Map.of("MotionPausing", "Pausing", "MotionPaused", "Paused",
            "MotionResuming", "Resuming", "MotionResume", "Running");

    private double[] _joints = new double[7];
    private double[] _frame = Kinematics.forward(_joints);
    /** Status, turn and E1 of the held joints. */
    private double[] _redundancy = new double[3];
    private double[] _torques = new double[7];
    private double[] _externalTorques = new double[7];
    private double[] _force = new double[6];
    /** The state of each joint's torque sensor (0 OK), and the temperature of all the LBR's sensors in Kelvin. */
    private final int[] _torqueSensors = new int[7];
    private final int _temperature = 298;
    /** The hardware version of the LBR, as the controller reads it off its drives. */
    private final String _hardwareVersion = "<HardwareVersion><Group Name=\"" + DEVICE
            + "\" Index=\"0\"><Item Key=\"Hardware\" Value=\"1.0\"/></Group></HardwareVersion>";
    /** Cartesian velocity limits in mm/s of operation mode, device and safety, -1 for none. */
    private final int[] _cartVelocityLimits = { -1, -1, -1 };
    /** The system modules that failed to start. */
    private String[] _failedModules = {};
    /** The data flows of the SPRs that record or keep a statistic, by SPR id. */
    private final Map<Long, DataFlow> _flows = new ConcurrentHashMap<>();
    /** The conditions of the SPRs, by SPR id ({@link Expressions}). */
    private final Map<Long, Expressions> _conditions = new ConcurrentHashMap<>();
    /** The IO values; the safety controller's permitted operation modes (bits T1, T2, AUT, and KRF as 16) to start. */
    private final Map<String, Object> _ios = new HashMap<>(
            Map.of("SAMSunriseGroup.VO_OPMODES_PERMITTED", new byte[] { 7, 0, 0, 0, 0, 0, 0, 0 }));
    private final double[] _override = { 1, 1, 1, 1 };
    private String _pauseState = "Running";
    /** Safety stop NOSTOP, operation mode AUT, operator safety CLOSED, both e-stops INACTIVE, enabling NONE. */
    private final int[] _safety = { 0, 3, 1, 1, 1, 0 };
    /** The ESM state, then the safety workpiece: mass in g, centre of mass x, y, z, a, b, c, inertia x, y, z. */
    private final int[] _safetyController = new int[11];
    /** The safety configuration's id, and 1 while it is active. */
    private final int[] _safetyConfiguration = { 1, 1 };
    /** Per joint 1 while it is mastered; the tool offsets learned per tool, NaN for a joint without one. */
    private final int[] _mastered = { 1, 1, 1, 1, 1, 1, 1 };
    private final Map<String, double[]> _toolOffsets = new HashMap<>();
    /** Each joint's brake holding torque in Nm (null: no brake test), and the torque a brake test tests by default. */
    private double[] _brakes = filled(100);
    private final double _brakeTestTorque = 80;
    private final Map<String, Integer> _statePorts = new LinkedHashMap<>(Map.of(DEVICE + ".DeviceState", 0));
    private final Map<String, Object> _machineData = new HashMap<>(Map.ofEntries(
            Map.entry("deviceRoot", new double[6]),
            Map.entry("minJointLimit", filled(-Math.toRadians(170))),
            Map.entry("maxJointLimit", filled(Math.toRadians(170))),
            Map.entry("maxJointSpeed", filled(Math.PI / 2)), Map.entry("maxJointAcc", filled(5 * Math.PI)),
            Map.entry("maxJointJerk", filled(50 * Math.PI)), Map.entry("maxCartTranslSpeed", 1000.0),
            Map.entry("maxCartRotSpeed", Math.PI), Map.entry("maxCartTranslAcc", 10000.0),
            Map.entry("maxCartRotAcc", 10 * Math.PI), Map.entry("maxCartTranslJerk", 100000.0),
            Map.entry("maxCartRotJerk", 100 * Math.PI), Map.entry("absAccStatus", 0)));
    private final List<String> _received = new CopyOnWriteArrayList<>();
    /** The last motion SPR: its pipe name under "", its stop conditions under "STOPCONDITIONS", its parameters. */
    private volatile Map<String, Object> _motionParameters = Map.of();
    /** The velocities last sent to a held SPR's velocity module, and the held SPRs asked to finish, by SPR id. */
    private final Map<Long, double[]> _velocities = new HashMap<>();
    private final Set<Long> _finished = new HashSet<>();

    private final ThreadFactory _daemons = r -> {
        Thread t = new Thread(r, "ControllerStandIn");
        t.setDaemon(true);
        return t;
    };
    private final ExecutorService _threads = Executors.newCachedThreadPool(_daemons);
    /** Runs the motions one after another, as the one device executes them. */
    private final ExecutorService _motions = Executors.newSingleThreadExecutor(_daemons);
    private final ScheduledExecutorService _keepAlives = Executors.newSingleThreadScheduledExecutor(_daemons);
    private final Map<String, Integer> _channels = new ConcurrentHashMap<>();
    private final List<Session> _sessions = new CopyOnWriteArrayList<>();
    private final ServerSocket _nameServer;
    private final ServerSocket _registerChannel;
    private int _instances;

    /**
     * Listens on 127.0.0.1.
     *
     * @param port
     *            the name server's port, 0 for a free one
     * @throws IOException
     *             if a port cannot be bound
     */
    public ControllerStandIn(int port) throws IOException {
        _nameServer = listen(port);
        _registerChannel = listen(0);
        _channels.put("CM_REGISTER_CHANNEL", _registerChannel.getLocalPort());
        accept(_nameServer, this::serveNameServer);
        accept(_registerChannel, this::register);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        ControllerStandIn standIn = new ControllerStandIn(args.length > 0 ? Integer.parseInt(args[0]) : 0);
        System.out.println("Controller stand-in: name server on 127.0.0.1:" + standIn.getPort());
        Thread.currentThread().join();
    }

    /** @return the name server's port */
    public int getPort() {
        return _nameServer.getLocalPort();
    }

    /** @return the SSR request types and SPR type names received, in order */
    public List<String> getReceived() {
        return new ArrayList<>(_received);
    }

    /**
     * @return the last SPR with an active device: the pipe name under "", the list of stop conditions under
     *         "STOPCONDITIONS", the parameters of pipe and modules under "pipe or instance.name"
     */
    public Map<String, Object> getMotionParameters() {
        return _motionParameters;
    }

    public synchronized double[] getJoints() {
        return _joints.clone();
    }

    public synchronized void setJoints(double[] joints) {
        place(joints.clone());
        conditions();
    }

    /** Holds joints, and the flange frame and redundancy that follow from them. */
    private synchronized void place(double[] joints) {
        _joints = joints;
        _frame = Kinematics.forward(joints);
        _redundancy = Kinematics.redundancy(joints);
    }

    /** @return the flange frame in the world, 3x4 row first */
    public synchronized double[] getFrame() {
        return _frame.clone();
    }

    public synchronized void setTorques(double[] measured, double[] external) {
        _torques = measured.clone();
        _externalTorques = external.clone();
        conditions();
    }

    public synchronized void setForce(double[] force) {
        _force = force.clone();
        conditions();
    }

    /** Sets the state of a joint's torque sensor: 0 OK, any other value a fault. */
    public synchronized void setTorqueSensorState(int joint, int state) {
        _torqueSensors[joint] = state;
    }

    /** @return the value of an IO: a Double for analog IOs, the bit set's bytes otherwise, null if never written */
    public synchronized Object getIo(String id) {
        return _ios.get(id);
    }

    /** Sets an IO as the controller's own IO would: a Double for analog IOs, a Long bit pattern otherwise. */
    public synchronized void setIo(String id, Object value) {
        _ios.put(id, value instanceof Long ? ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                .putLong((Long) value).array() : value);
        conditions();
    }

    /** @return manual, application and effective override */
    public synchronized double[] getOverride() {
        double manual = Math.min(_override[0], _override[1]), application = Math.min(_override[2], _override[3]);
        return new double[] { manual, application, manual * application };
    }

    /**
     * Changes a safety signal and tells the clients.
     *
     * @param index
     *            position in the GetSafetySignals reply: 0 stop, 1 operation mode (T1 1, T2 2, AUT 3, KRF 4),
     *            2 operator safety, 3 e-stop panel, 4 e-stop external, 5 enabling device
     */
    public void setSafetySignal(int index, int value) {
        synchronized (this) {
            _safety[index] = value;
        }
        broadcast(new Msg(EVENT, 0, "Safety", SAFETY.get(index), value));
    }

    /** @return the ESM state, then the safety workpiece: mass in g, centre of mass x, y, z, a, b, c, inertia x, y, z */
    public synchronized int[] getSafetyController() {
        return _safetyController.clone();
    }

    /** Sets machine data of the LBR, e.g. absAccStatus (1: absolute accuracy active). */
    public synchronized void setMachineData(String key, Object value) {
        _machineData.put(key, value);
    }

    /** Sets the holding torque of each joint's brake in Nm; null for a device without a brake test. */
    public synchronized void setBrakes(double[] holdingTorques) {
        _brakes = holdingTorques;
    }

    /** Changes a state port (OK 0, WARNING 1, ERROR 2, UNKNOWN 3) and tells the clients. */
    public void setStatePort(String port, int state) {
        synchronized (this) {
            _statePorts.put(port, state);
        }
        broadcast(new Msg(EVENT, 0, "StatePortChanged", statePort(port)));
    }

    /** Sets the system modules that failed to start and tells the clients that the system state changed. */
    public void setFailedModules(String... modules) {
        synchronized (this) {
            _failedModules = modules.clone();
        }
        broadcast(new Msg(EVENT, 0, "SystemState"));
    }

    /** Asks the clients to change the station's address, as the field bus master does. */
    public void requestFieldBusConfiguration(String ip, String subnet, String gateway) {
        broadcast(new Msg(EVENT, 0, "FieldBusDeviceConfiguration").add("IP", ip).add("SUBNET", subnet)
                .add("GATEWAY", gateway));
    }

    @Override
    public void close() throws IOException {
        _nameServer.close();
        _registerChannel.close();
        for (Session session : _sessions) {
            session.close();
        }
        _threads.shutdownNow();
        _motions.shutdownNow();
        _keepAlives.shutdownNow();
    }

    private interface Server {
        void serve(Socket socket) throws IOException;
    }

    private static ServerSocket listen(int port) throws IOException {
        return new ServerSocket(port, 50, InetAddress.getLoopbackAddress());
    }

    private void accept(ServerSocket server, Server handler) {
        _threads.execute(() -> {
            while (!server.isClosed()) {
                try {
                    Socket socket = server.accept();
                    _threads.execute(() -> {
                        try (socket) {
                            handler.serve(socket);
                        } catch (IOException e) {
                            // the client left
                        }
                    });
                } catch (IOException e) {
                    // closed
                }
            }
        });
    }

    /** One 260-byte record per connection: the address of a channel, or success for the other requests. */
    private void serveNameServer(Socket socket) throws IOException {
        byte[] record = new DataInputStream(socket.getInputStream()).readNBytes(260);
        ByteBuffer b = ByteBuffer.wrap(record).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(160, 1);
        if (b.getInt(0) == 4) {
            String name = cString(record, 4, 64);
            Integer port = _channels.get(name);
            if (port == null) {
                b.putInt(160, -1);
                put(record, 164, 96, "no connection " + name);
            } else {
                b.putInt(76, 2);
                put(record, 80, 64, "127.0.0.1@" + port);
            }
        }
        socket.getOutputStream().write(record);
    }

    private void register(Socket socket) throws IOException {
        socket.setSoTimeout(10000);
        Msg request = read(socket.getInputStream());
        int instance;
        synchronized (this) {
            instance = ++_instances;
        }
        Session session = new Session(instance);
        write(socket.getOutputStream(), new Msg(REGISTER, 0, "SEG_BEGIN", "REGISTER_ACKNOWLEDGE", "1.2", 4, "2.0.0",
                instance, session._inName, session._outName, "SEG_END"));
        int keepAlive = request.get(7) instanceof Integer ? (Integer) request.get(7) : 0;
        _threads.execute(() -> session.run(keepAlive));
        while (socket.getInputStream().read() >= 0) {
            // the client closes the register channel
        }
    }

    /** One client: the channel it sends on and the channel it reads, each on its own port. */
    private final class Session {
        final String _inName, _outName;
        final ServerSocket _inServer = listen(0), _outServer = listen(0);
        final Map<Long, AtomicBoolean> _runs = new ConcurrentHashMap<>();
        Socket _in, _out;
        ScheduledFuture<?> _keepAlive;

        Session(int instance) throws IOException {
            _inName = "CM_IN_" + instance;
            _outName = "CM_OUT_" + instance;
            _channels.put(_inName, _inServer.getLocalPort());
            _channels.put(_outName, _outServer.getLocalPort());
        }

        void run(int keepAliveReceiveTimeout) {
            try {
                try (ServerSocket in = _inServer; ServerSocket out = _outServer) {
                    in.setSoTimeout(30000);
                    out.setSoTimeout(30000);
                    _in = in.accept();
                    _out = out.accept();
                } finally {
                    _channels.remove(_inName);
                    _channels.remove(_outName);
                }
                _sessions.add(this);
                if (keepAliveReceiveTimeout > 0) {
                    _keepAlive = _keepAlives.scheduleAtFixedRate(() -> send(new Msg(KEEP_ALIVE, 0)), 0,
                            Math.max(1, keepAliveReceiveTimeout / 4), TimeUnit.MILLISECONDS);
                }
                while (true) {
                    Msg message = read(_in.getInputStream());
                    try {
                        handle(this, message);
                    } catch (RuntimeException e) {
                        send(error(message._id, 3, "cannot handle " + e));
                    }
                }
            } catch (IOException e) {
                close();
            }
        }

        synchronized void send(Msg message) {
            try {
                if (_out != null && !_out.isClosed()) {
                    write(_out.getOutputStream(), message);
                }
            } catch (IOException e) {
                close();
            }
        }

        void close() {
            _sessions.remove(this);
            if (_keepAlive != null) {
                _keepAlive.cancel(false);
            }
            for (Socket socket : Arrays.asList(_in, _out)) {
                try {
                    if (socket != null) {
                        socket.close();
                    }
                } catch (IOException e) {
                    // closed already
                }
            }
        }
    }

    private void broadcast(Msg message) {
        for (Session session : _sessions) {
            session.send(message);
        }
    }

    private void handle(Session session, Msg message) {
        switch (message._type) {
        case SSR:
            session.send(answer(session, message));
            break;
        case SPR:
            execute(session, message);
            break;
        case COMMAND:
            int command = (Integer) message.get(0);
            AtomicBoolean done = session._runs.get(message._id);
            if (command == 2 && done != null && done.compareAndSet(false, true)) {
                session._runs.remove(message._id);
                end(session, message._id, -2);
            } else if (command == 3) {
                session.send(new Msg(CMD_ANSWER, message._id, 3));
            }
            break;
        case KEEP_ALIVE:
            break;
        default:
            session.send(error(message._id, 1, "unknown message type " + message._type));
        }
    }

    /** The reply to an SSR: "SEG_BEGIN", request type, version, 0, arguments, "SEG_END". */
    private Msg answer(Session session, Msg request) {
        String type = request.str(1);
        _received.add(type);
        List<Object> a = request._values.subList(4, Math.max(4, request._values.size() - 1));
        Msg reply = new Msg(SSR, request._id);
        try {
            synchronized (this) {
                switch (type) {
                case "GetSystemState":
                    reply.add(null, _failedModules.length);
                    Arrays.stream(_failedModules).forEach(m -> reply.add(null, m));
                    return reply;
                case "GetSunriseState":
                    return reply.add(null, 0).add(null, 0);
                case "AcknowledgeError":
                    return reply;
                case "GenericWriteIO":
                    _ios.put((String) a.get(0), a.get(2));
                    conditions();
                    return reply;
                case "GenericReadIO":
                    Object value = _ios.get(a.get(0));
                    if (String.valueOf(a.get(0)).matches("SAMSunriseGroup_" + DEVICE + "\\.(GMS|POS)_REF")) {
                        value = new byte[8];
                        for (int i = 0; i < _mastered.length; i++) {
                            ((byte[]) value)[0] |= _mastered[i] << i;
                        }
                    }
                    return reply.add(null, value != null ? value : "ANALOG".equals(a.get(1)) ? 0.0 : new byte[8]);
                case "SystemDeviceList":
                    return reply.add(null, DEVICE);
                case "GeneralDeviceRequest":
                    if (device(a.get(0)) && "GetDeviceTag".equals(a.get(1))) {
                        return reply.add(null, DEVICE_CLASS);
                    }
                    if ("GetStateGMS".equals(a.get(1))) {
                        return reply.add("JointTorqueState", _torqueSensors[(Integer) a.get(2)]);
                    }
                    break;
                case "GetSafetySignals":
                    if ("".equals(a.get(0)) || device(a.get(0))) {
                        Arrays.stream(_safety).forEach(v -> reply.add(null, v));
                        return reply;
                    }
                    break;
                case "SafetyCommand":
                    return safetyCommand(reply, a);
                case "PositionMastering":
                    device(a.get(0));
                    return mastering(reply, request);
                case "GetStatePorts":
                    _statePorts.keySet().forEach(p -> reply.add(null, p));
                    return reply;
                case "GetStatePortState":
                    return reply.add(null, statePort((String) a.get(0)));
                case "DeviceObserverDFE":
                    device(a.get(0));
                    a.subList(2, a.size()).forEach(name -> reply.add(null, dfe((String) name)));
                    return reply;
                case "RemoteProcedureCall":
                    return call(reply, request, a);
                case "GetHardwareInfo":
                    if (a.size() == 2 && device(a.get(1))) {
                        return reply.add("HWVersion", _hardwareVersion);
                    }
                    return reply.add("Value", String.valueOf(_temperature));
                case "DevObsCmd":
                    device(a.get(0));
                    if ("SetDeviceSpecificCartVelLimit".equals(a.get(2))) {
                        _cartVelocityLimits[1] = (Integer) a.get(3);
                        return reply.add("SetDeviceSpecificCartVelLimit", 4);
                    }
                    if ("GetCartVelLimits".equals(a.get(2))) {
                        return reply.add("VELOCITYCHANNEL_OPMODE", _cartVelocityLimits[0])
                                .add("VELOCITYCHANNEL_DEVICESPECIFIC", _cartVelocityLimits[1])
                                .add("VELOCITYCHANNEL_SAFETY", _cartVelocityLimits[2]).add("AGGREGATED_VELOCITYLIMIT",
                                        Arrays.stream(_cartVelocityLimits).filter(v -> v > 0).min().orElse(-1));
                    }
                    break;
                case "CompoundRequest":
                    return compoundRequest(session, reply, a);
                default:
                }
            }
        } catch (RuntimeException e) {
            return error(request._id, e instanceof NoSuchElementException ? 1 : 3, type + ": " + e.getMessage());
        }
        return error(request._id, 1, "not served: " + type + " " + a);
    }

    /**
     * A safety command: 1 resume, 3 set the safety workpiece (0, then its ten values), 4 set the ESM state, 5 activate
     * and 6 deactivate the safety configuration, 7 read the id of the active one. The answer's first value is 1 on
     * success, else an error code: 2 while no configuration is active.
     */
    private Msg safetyCommand(Msg reply, List<Object> a) {
        int command = (Integer) a.get(0);
        if (command == 3 || command == 4) {
            for (int i = command == 4 ? 1 : 2; i < a.size(); i++) {
                _safetyController[command == 4 ? 0 : i - 1] = (Integer) a.get(i);
            }
        } else if (command == 5 || command == 6) {
            _safetyConfiguration[1] = command == 5 ? 1 : 0;
        } else if (command == 7) {
            return _safetyConfiguration[1] == 1 ? reply.add(null, 1).add(null, _safetyConfiguration[0]) : reply.add(null, 2);
        } else if (command != 1) {
            throw new NoSuchElementException("no safety command " + command);
        }
        return reply.add(null, 1);
    }

    /**
     * Position mastering of the held joints. A joint stays mastered until it is unmastered, and only then is mastered
     * again. A tool's offset on a joint is learned as the joint's distance from the mastering position sent, valid on a
     * mastered joint. A check, on a mastered joint, finds the mastering in use again: the held joint, as the motor
     * position too (there is no gear), encoder reference 0, and the tool's offset.
     */
    private Msg mastering(Msg reply, Msg request) {
        String action = (String) request.named("action");
        int axis = request.named("axisIndex") instanceof Integer ? (Integer) request.named("axisIndex") : 0;
        double[] offsets = _toolOffsets.computeIfAbsent((String) request.named("toolId"), t -> filled(Double.NaN));
        double offset = Double.isNaN(offsets[axis]) ? 0 : offsets[axis];
        switch (action) {
        case "GetMasteringStates":
        case "GetMasteringInfo":
            reply.add("axesCount", _mastered.length).add("masteringStates", _mastered.clone());
            return "GetMasteringStates".equals(action) ? reply : reply.add("encoderReferenceStates", _mastered.clone())
                    .add("toolOffsetStates", Arrays.stream(offsets).mapToInt(v -> Double.isNaN(v) ? 0 : 1).toArray())
                    .add("toolOffsetValues", Arrays.stream(offsets).map(v -> Double.isNaN(v) ? 0 : v).toArray());
        case "MasterPosition":
        case "UnmasterPosition":
            if ("MasterPosition".equals(action) && _mastered[axis] == 1) {
                throw new IllegalStateException("joint " + axis + " is mastered: remastering not permitted");
            }
            _mastered[axis] = "MasterPosition".equals(action) ? 1 : 0;
            return reply;
        case "LearnToolOffset":
            offsets[axis] = _joints[axis] - ((double[]) request.named("jointPosition"))[axis];
            return reply.add("toolOffsetValidity", _mastered[axis]);
        case "CheckMastering":
            if (_mastered[axis] == 0) {
                throw new IllegalStateException("joint " + axis + " is not mastered");
            }
            return reply.add("axisPositionNew", _joints[axis]).add("axisPositionCurrent", _joints[axis])
                    .add("motorPositionNew", _joints[axis]).add("motorPositionCurrent", _joints[axis])
                    .add("encoderReferenceNew", 0.0).add("encoderReferenceCurrent", 0.0).add("toolOffsetNew", offset)
                    .add("toolOffsetCurrent", offset).add("toolOffsetValidity", Double.isNaN(offsets[axis]) ? 0 : 1);
        default:
            throw new NoSuchElementException("no mastering action " + action);
        }
    }

    private static boolean device(Object name) {
        if (!DEVICE.equals(name)) {
            throw new NoSuchElementException("no device " + name);
        }
        return true;
    }

    private Object dfe(String name) {
        switch (name) {
        case "axisQMsr":
        case "axisQCmdT1m":
            return _joints.clone();
        case "cartPoseFrmMsr":
        case "cartPoseFrmCmdT1m":
            return _frame.clone();
        case "cartStatusMsr":
        case "cartStatusCmdT1m":
            return new int[] { (int) _redundancy[0] };
        case "cartTurnMsr":
        case "cartTurnCmdT1m":
            return new int[] { (int) _redundancy[1] };
        case "cartNullSpaceMsr":
        case "cartNullSpaceCmdT1m":
            return new double[] { _redundancy[2] };
        case "axisTauMsr":
            return _torques.clone();
        case "axisTauExtMsr":
            return _externalTorques.clone();
        case "axisTauGravMdl":
            double[] model = _torques.clone();
            for (int i = 0; i < model.length; i++) {
                model[i] -= _externalTorques[i];
            }
            return model;
        case "extForceMsr":
            return _force.clone();
        case "Variance":
            return new double[6];
        case "areAllAxesMastered":
            return new int[] { Arrays.stream(_mastered).min().getAsInt() };
        case "areDrivesReserved":
            return new int[] { 0 };
        default:
            throw new NoSuchElementException("no DFE " + name);
        }
    }

    /** Machine data, and kinematics ({@link Kinematics}). */
    private Msg call(Msg reply, Msg request, List<Object> a) {
        device(a.get(1));
        if ("GetMachineData".equals(a.get(0))) {
            for (Object key : a.subList(2, a.size())) {
                Object value = _machineData.get(key);
                if (value == null) {
                    throw new NoSuchElementException("no machine data " + key);
                }
                reply.add((String) key, value);
            }
            return reply;
        }
        if ("CalculateExternalForceAndTorque".equals(a.get(0))) {
            reply.add(null, _torques.clone()).add(null, new double[6]).add(null, a.get(5));
            double[] measure = (double[]) a.get(2);
            double[] force = DataFlow.wrench(_force, measure, mul(measure, (double[]) a.get(3)));
            for (int i = 0; i < (Integer) a.get(5); i++) {
                reply.add(null, _externalTorques.clone()).add(null, force);
            }
            return reply;
        }
        if (!"GetInverseKinematics".equals(a.get(0))) {
            throw new NoSuchElementException("no procedure " + a.get(0));
        }
        String mode = String.valueOf(a.get(2));
        Object joints = request.named("jointAngles") != null ? request.named("jointAngles") : a.get(3);
        if ("FORWARD_ALPHA".equals(mode)) {
            return reply.add("alphaAngle", Math.toDegrees(((double[]) joints)[2]));
        }
        if ("FORWARD".equals(mode)) {
            double[] redundancy = Kinematics.redundancy((double[]) joints);
            return reply.add("frame", Kinematics.forward((double[]) joints)).add("status", (int) redundancy[0])
                    .add("turn", (int) redundancy[1]).add("e1", redundancy[2]);
        }
        int frame = request._names.indexOf("frame") < 0 ? 3 : request._names.indexOf("frame") - 4;
        Object reference = request.named("qClosest") != null ? request.named("qClosest") : request.named("jointAngles");
        double[] start = reference != null ? (double[]) reference : _joints;
        Object alpha = request.named("alphaAngle");
        double e1 = alpha != null ? Math.toRadians((Double) alpha) : Double.NaN;
        int status = -1, turn = -1;
        if ("INVERSE_FROM_FRAME_AND_REDUNDANCY".equals(mode)) {
            status = (Integer) a.get(frame + 1);
            turn = (Integer) a.get(frame + 2);
            e1 = (Double) a.get(frame + 3);
        }
        return reply.add("jointAngles", inverse((double[]) a.get(frame), start, e1, status, turn));
    }

    /**
     * Requests to a module of a running SPR: override and pause of the ApplicationState module, velocities and finish
     * of a held motion, the requests of a ConditionEvaluator module (an Acknowledge also after its SPR ended), and start
     * and file name of a recording.
     */
    private Msg compoundRequest(Session session, Msg reply, List<Object> a) {
        long sprId = Double.doubleToRawLongBits((Double) a.get(0));
        String instance = (String) a.get(1), request = (String) a.get(2);
        int index = a.size() > 3 ? OVERRIDES.indexOf(a.get(3)) : -1;
        if (("SetParameter".equals(request) || "GetParameter".equals(request)) && index >= 0) {
            if ("SetParameter".equals(request)) {
                _override[index] = (Double) a.get(4);
            }
            double[] override = getOverride();
            return reply.add("Accepted", 1).add("ManualOverride", override[0])
                    .add("ApplicationOverride", override[1]).add("EffectiveOverride", override[2]);
        }
        if ("SetVelocities".equals(request)) {
            _velocities.put(sprId, (double[]) a.get(3));
            return reply;
        }
        if ("Finish".equals(request)) {
            _finished.add(sprId);
            return reply;
        }
        if (PAUSE.containsKey(request)) {
            _pauseState = PAUSE.get(request);
            if ("MotionPausing".equals(request)) {
                session.send(new Msg(COMPOUND_EVENT, sprId, instance, "APPLICATION_STATE_CHANGED_TO_PAUSING"));
            }
            return reply.add(null, request + "Received").add("StateChangeResult", 0)
                    .add("CurrentApplicationState", _pauseState);
        }
        Expressions conditions = _conditions.get(sprId);
        if (conditions != null && instance.equals(conditions.getEvaluator())) {
            return reply.add("CurrentValue", conditions.request(request, (Integer) a.get(3)));
        }
        if (conditions == null && "Acknowledge".equals(request)) {
            return reply;
        }
        DataFlow flow = _flows.get(sprId);
        if (flow != null && "StartRecording".equals(request)) {
            session.send(state(sprId, ACTIVE, -1, 0, ""));
            flow.start(_keepAlives);
            return reply;
        }
        if (flow != null && "GetParameter".equals(request) && "LogFileName".equals(a.get(3))) {
            return reply.add(null, "LogFileName").add(null, flow.getFileName());
        }
        throw new NoSuchElementException("no request " + instance + "." + request);
    }

    private synchronized byte[] statePort(String port) {
        Integer state = _statePorts.get(port);
        if (state == null) {
            throw new NoSuchElementException("no state port " + port);
        }
        long now = System.currentTimeMillis();
        return new Msg(EVENT, 0, "ControllerStandIn", port, state, "",
                new int[] { (int) (now / 1000), (int) (now % 1000 * 1000000) }, "").encode();
    }

    /**
     * Sets up the data flow of an observer SPR that records or keeps a statistic ({@link DataFlow}): a statistic is
     * active at once, a recording once it is asked to start; either ends when cancelled, a recording also when full.
     *
     * @return whether the SPR records or keeps a statistic
     */
    private boolean flow(Session session, long id, AtomicBoolean done, List<Object> spr) {
        DataFlow flow = new DataFlow(spr, port -> {
            synchronized (this) {
                return dfe(port);
            }
        }, () -> {
            if (done.compareAndSet(false, true)) {
                end(session, id, 0);
            }
        });
        if (flow.isEmpty()) {
            return false;
        }
        try {
            flow.sample();
        } catch (RuntimeException e) {
            session._runs.remove(id);
            session.send(state(id, INVALID, -1, 1, e.getMessage()));
            return true;
        }
        _flows.put(id, flow);
        Msg ports = new Msg(COMPOUND_IO_CONFIG, id);
        flow.returnPorts().forEach(port -> ports.add(null, port));
        session.send(ports);
        if (!flow.isRecorder()) {
            session.send(state(id, ACTIVE, -1, 0, ""));
            flow.start(_keepAlives);
        }
        return true;
    }

    /**
     * Starts the recordings enabled, as StartRecording does (mode START_RECORDING_TRIGGER), or ends them (mode
     * STOP_RECORDING_TRIGGER) through their stop condition on their trigger action (1; 0 is the full buffer).
     */
    private void record(String mode) {
        for (Session session : _sessions) {
            session._runs.forEach((id, done) -> {
                DataFlow flow = _flows.get(id);
                if (flow == null || !flow.isRecorder()) {
                    return;
                }
                if ("START_RECORDING_TRIGGER".equals(mode)) {
                    session.send(state(id, ACTIVE, -1, 0, ""));
                    flow.start(_keepAlives);
                } else if ("STOP_RECORDING_TRIGGER".equals(mode) && done.compareAndSet(false, true)) {
                    end(session, id, 1);
                }
            });
        }
    }

    /** Finishes an SPR after a stop condition or a cancel (-2); one with a data flow ends it and returns its values. */
    private void end(Session session, long id, int stopCondition) {
        session._runs.remove(id);
        _conditions.remove(id);
        DataFlow flow = _flows.remove(id);
        if (flow != null) {
            session.send(new Msg(RETURN_STATE, id, 0, ACTIVE, 0, flow.stop()));
        }
        session.send(state(id, COMMAND_FINISHED, stopCondition, 0, ""));
    }

    /**
     * Runs an SPR. Without an active device it is an observer: it becomes active and stays so until cancelled. With
     * one it is a motion: it becomes active after the motions before it, takes its time, stops at its target, tells
     * the StopEvaluator module so and finishes; with modules but no spline it is held.
     */
    private void execute(Session session, Msg spr) {
        String device = null, stopEvaluator = "StopEvaluator";
        List<byte[]> splines = new ArrayList<>();
        List<String> stops = new ArrayList<>();
        Map<String, Object> parameters = new HashMap<>();
        int modules = 0;
        for (int i = 0; i + 4 < spr._values.size(); i++) {
            if (!"SEG_BEGIN".equals(spr.get(i))) {
                continue;
            }
            String segment = spr.str(i + 1);
            if ("INFO".equals(segment)) {
                _received.add(spr.str(i + 4));
            } else if ("SRACTIVEDEVICE".equals(segment) || "SRMODULE".equals(segment)) {
                boolean pipe = "SRACTIVEDEVICE".equals(segment);
                modules += pipe ? 0 : 1;
                if (pipe) {
                    device = spr.str(i + 4);
                    parameters.put("", spr.str(i + 5));
                } else if ("StopEvaluator".equals(spr.get(i + 4))) {
                    stopEvaluator = spr.str(i + 5);
                }
                for (int k = 0; k < (Integer) spr.get(i + 6); k++) {
                    parameters.put(spr.str(i + 5) + "." + spr.get(i + 7 + 2 * k), spr.get(i + 8 + 2 * k));
                    if (!pipe && "Data".equals(spr.get(i + 7 + 2 * k)) && spr.get(i + 8 + 2 * k) instanceof byte[]) {
                        splines.add((byte[]) spr.get(i + 8 + 2 * k));
                    }
                }
            } else if ("STOPCONDITIONS".equals(segment)) {
                for (int k = i + 4; !"SEG_END".equals(spr.get(k)); k++) {
                    stops.add(spr.str(k));
                }
            }
        }
        long id = spr._id;
        AtomicBoolean done = new AtomicBoolean();
        session._runs.put(id, done);
        _conditions.put(id,
                new Expressions(spr._values, this::dfe, _ios, e -> session.send(event(id, e)), this::record));
        for (int state : new int[] { PREPARING, PREPARATION_FINISHED, TUNING, PRE_ACTIVE }) {
            session.send(state(id, state, -1, 0, ""));
        }
        if (device == null && flow(session, id, done, spr._values)) {
            return;
        }
        if (device == null) {
            session.send(state(id, ACTIVE, -1, 0, ""));
            check(id, Double.NaN, 0, 0);
            return;
        }
        parameters.put("STOPCONDITIONS", stops);
        _motionParameters = parameters;
        String stop = stopEvaluator, error = DEVICE.equals(device) ? null : "no device " + device;
        boolean cartesian = Integer.valueOf(1).equals(parameters.get("OnlinePlanner.Cartesian"));
        boolean held = splines.isEmpty() && modules > 0 && error == null;
        _motions.execute(() -> {
            if ("BrakeTest".equals(parameters.get(""))) {
                brakeTest(session, id, done, parameters, stop);
            } else if (held) {
                hold(session, id, done, stops, cartesian, stop);
            } else {
                move(session, id, done, splines, parameters, stop, error);
            }
        });
    }

    /**
     * Holds a motion SPR without a spline: it stays active, moving with the velocities its velocity module sends,
     * until one of its stop conditions holds (the one that holds is reported) or it is cancelled; it fails where it
     * would move the flange to a frame it cannot reach.
     */
    private void hold(Session session, long id, AtomicBoolean done, List<String> stops, boolean cartesian,
            String stopEvaluator) {
        session.send(state(id, ACTIVE, -1, 0, ""));
        long start = System.nanoTime(), last = start;
        int fired = -1;
        String error = null;
        while (fired < 0 && error == null && !done.get()) {
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                return;
            }
            long now = System.nanoTime();
            synchronized (this) {
                try {
                    drive(_velocities.getOrDefault(id, new double[0]), (now - last) / 1e9, cartesian);
                } catch (IllegalArgumentException e) {
                    error = e.getMessage();
                }
                fired = check(id, Double.NaN, 0, 0);
                for (int i = 0; i < stops.size() && fired < 0; i++) {
                    fired = holds(stops.get(i), (now - start) / 1e9, _finished.contains(id)) ? i : -1;
                }
            }
            last = now;
        }
        synchronized (this) {
            _velocities.remove(id);
            _finished.remove(id);
        }
        if (error != null && done.compareAndSet(false, true)) {
            session._runs.remove(id);
            session.send(state(id, INVALID, -1, 1, error));
        } else if (done.compareAndSet(false, true)) {
            finish(session, id, stopEvaluator, fired);
        }
    }

    /**
     * Moves the held joints, or the held frame in the robot base (x, y, z, a, b, c, E1), with velocities for a time,
     * and the other with them.
     */
    private void drive(double[] velocities, double seconds, boolean cartesian) {
        double[] v = Arrays.stream(velocities).map(x -> x * seconds).toArray(), joints = _joints.clone();
        if (!cartesian) {
            for (int i = 0; i < v.length; i++) {
                joints[i] += v[i];
            }
            place(joints);
        } else if (v.length == 7) {
            double[] rotation = pose(new double[] { 0, 0, 0, v[3], v[4], v[5] }), frame = mul(rotation, _frame);
            for (int i = 0; i < 3; i++) {
                frame[4 * i + 3] = _frame[4 * i + 3] + v[i];
            }
            _joints = inverse(frame, joints, _redundancy[2] + v[6], -1, -1);
            _frame = frame;
            _redundancy = Kinematics.redundancy(_joints);
        }
    }

    /**
     * Whether a stop condition "instance.port operator number" holds for the ports a held SPR gives: timeInActive
     * (seconds active), tCurrRel (1 once asked to finish) and isCmdSet (1).
     */
    private static boolean holds(String condition, double seconds, boolean finished) {
        String[] c = condition.split(" ");
        String port = c[0].substring(c[0].lastIndexOf('.') + 1);
        double value = "timeInActive".equals(port) ? seconds
                : "tCurrRel".equals(port) ? (finished ? 1 : 0) : "isCmdSet".equals(port) ? 1 : Double.NaN;
        if (c.length != 3 || Double.isNaN(value)) {
            return false;
        }
        double limit = Double.parseDouble(c[2]);
        return ">".equals(c[1]) ? value > limit : ">=".equals(c[1]) ? value >= limit : "==".equals(c[1]) && value == limit;
    }

    /**
     * Runs a brake test (the pipe BrakeTest): the brake of joint driveIndex is tested with the required holding torque,
     * else the brake test torque; the result, READY (5) if the brake holds it, else ERROR (1), is told as the pipe's
     * BrakeTestResult and ends the test through its first stop condition, on that result. A device without a brake test
     * gets a BrakeTestFailure with ErrorCode 4, a joint it lacks one with ErrorCode 1.
     */
    private void brakeTest(Session session, long id, AtomicBoolean done, Map<String, Object> parameters,
            String stopEvaluator) {
        session.send(state(id, ACTIVE, -1, 0, ""));
        int joint = (Integer) parameters.get("BrakeTest.driveIndex");
        Object required = parameters.get("BrakeTest.requiredHoldingTorque");
        Msg result = new Msg(COMPOUND_EVENT, id, "BrakeTest");
        synchronized (this) {
            if (_brakes == null || joint < 0 || joint >= _brakes.length) {
                result.add(null, "BrakeTestFailure").add("ErrorCode", _brakes == null ? 4 : 1);
            } else {
                double tested = required instanceof Double ? (Double) required : _brakeTestTorque;
                result.add(null, "BrakeTestResult").add("MotorIndex", joint).add("BrakeIndex", 0)
                        .add("TestedTorque", tested).add("MeasuredBrakeTorque", _brakes[joint])
                        .add("BrakeCondition", _brakes[joint] >= tested ? 5 : 1);
            }
        }
        session.send(result);
        if (!done.compareAndSet(false, true)) {
            return;
        }
        if (result.named("ErrorCode") != null) {
            session._runs.remove(id);
            session.send(state(id, INVALID, -1, 1, "brake test failed"));
        } else {
            finish(session, id, stopEvaluator, 0);
        }
    }

    /** Runs a spline motion; with a MotionID it tells when each segment begins, as MOTION_INFO of its module. */
    private void move(Session session, long id, AtomicBoolean done, List<byte[]> splines,
            Map<String, Object> parameters, String stopEvaluator, String error) {
        double[][] target = null;
        try {
            target = error == null ? target(splines) : null;
        } catch (RuntimeException e) {
            error = "cannot read the motion: " + e;
        }
        if (!done.get() && error != null) {
            session._runs.remove(id);
            session.send(state(id, INVALID, -1, 1, error));
            return;
        }
        if (done.get()) {
            return;
        }
        session.send(state(id, ACTIVE, -1, 0, ""));
        double[] from = getFrame(), to = target[1];
        double seconds = target[3].length * MOTION_MILLIS / 1000.0, length = Math.sqrt(Math.pow(to[3] - from[3], 2)
                + Math.pow(to[7] - from[7], 2) + Math.pow(to[11] - from[11], 2));
        int fired = check(id, 0, seconds, length);
        if (fired >= 0 && done.compareAndSet(false, true)) {
            finish(session, id, stopEvaluator, fired);
            return;
        }
        String motionId = parameters.keySet().stream().filter(k -> k.endsWith(".MotionID")).findAny().orElse(null);
        Object motion = parameters.get(motionId);
        double[] start = getJoints(), end = target[0];
        try {
            for (int i = 0, segments = target[3].length; i < segments; i++) {
                if (motionId != null) {
                    String module = motionId.substring(0, motionId.length() - ".MotionID".length());
                    session.send(new Msg(COMPOUND_EVENT, id, module, "MOTION_INFO")
                            .add("SEGMENT_CHANGE_SPLINE_ID", motion).add("SEGMENT_CHANGE_SEGMENT_ID", i));
                }
                int segment = i;
                if (run(MOTION_MILLIS, done, part -> {
                    double share = (segment + part) / segments;
                    pass(done, start, end, share);
                    int stop = share < 1 ? check(id, share, seconds, length) : -1;
                    if (stop >= 0 && done.compareAndSet(false, true)) {
                        finish(session, id, stopEvaluator, stop);
                    }
                }) < 1) {
                    stopPart(session, id, done, stopEvaluator);
                    return;
                }
            }
        } catch (InterruptedException e) {
            return;
        }
        if (!done.compareAndSet(false, true)) {
            return;
        }
        synchronized (this) {
            _joints = target[0];
            _frame = target[1];
            _redundancy = target[2];
        }
        finish(session, id, stopEvaluator, check(id, 1, seconds, length));
    }

    /**
     * Lets a part of a motion run: it takes the given time at override 1, longer at a lower effective override, and
     * stops at a pause or a cancel. Each millisecond it tells way the share of the part that has run.
     *
     * @return the share of the part that ran, 1 if it ran to its end
     */
    private double run(long millis, AtomicBoolean done, DoubleConsumer way) throws InterruptedException {
        double part = 0;
        for (long last = System.nanoTime(); part < 1 && !done.get() && !paused();) {
            Thread.sleep(1);
            long now = System.nanoTime();
            part += (now - last) / 1e6 * getOverride()[2] / Math.max(1, millis);
            last = now;
            way.accept(Math.min(part, 1));
        }
        return Math.min(part, 1);
    }

    private synchronized boolean paused() {
        return "Pausing".equals(_pauseState) || "Paused".equals(_pauseState);
    }

    /** Holds the joints of a running motion at a share of their way from start to end, unless it is cancelled. */
    private synchronized void pass(AtomicBoolean done, double[] start, double[] end, double share) {
        if (!done.get()) {
            double[] joints = new double[start.length];
            for (int i = 0; i < joints.length; i++) {
                joints[i] = start[i] + share * (end[i] - start[i]);
            }
            place(joints);
        }
    }

    /** A pause stops a motion part way, where its joints are; it stays active. */
    private void stopPart(Session session, long id, AtomicBoolean done, String stopEvaluator) {
        if (!done.get()) {
            session.send(new Msg(COMPOUND_EVENT, id, stopEvaluator, "MotionStopped").add("AXIS_ACT", getJoints()));
        }
    }

    /**
     * Evaluates the conditions of the SPRs after the held state changed, again while their IO trigger actions change
     * the IOs.
     */
    private synchronized void conditions() {
        for (int pass = 0; pass < 10; pass++) {
            Map<String, Object> ios = new HashMap<>(_ios);
            _conditions.values().forEach(Expressions::evaluate);
            if (ios.equals(_ios)) {
                return;
            }
        }
    }

    /**
     * Evaluates the conditions of an active SPR, at a point of its motion (NaN if it has none).
     *
     * @return the index of the stop condition that holds, -1 if none
     */
    private synchronized int check(long id, double progress, double seconds, double length) {
        Expressions conditions = _conditions.get(id);
        if (conditions == null) {
            return -1;
        }
        conditions.at(progress, seconds, length);
        conditions();
        return conditions.stopped();
    }

    /** A compound event: module instance, event type, then name and value of each named parameter. */
    private static Msg event(long id, Object[] e) {
        Msg event = new Msg(COMPOUND_EVENT, id, e[0], e[1]);
        for (int i = 2; i < e.length; i += 2) {
            event.add((String) e[i], e[i + 1]);
        }
        return event;
    }

    /** Ends a motion: stopped at the held joints, maintaining (after a stop condition, if one fired), finished. */
    private void finish(Session session, long id, String stopEvaluator, int stopCondition) {
        session._runs.remove(id);
        Expressions conditions = _conditions.remove(id);
        List<byte[]> returns;
        synchronized (this) {
            returns = conditions != null && conditions.holds(stopCondition) ? conditions.returns() : null;
        }
        if (returns != null) {
            Msg ports = new Msg(COMPOUND_IO_CONFIG, id);
            returns.subList(0, returns.size() - 1).forEach(port -> ports.add(null, port));
            session.send(ports);
            session.send(new Msg(RETURN_STATE, id, 0, ACTIVE, 0, returns.get(returns.size() - 1)));
        }
        session.send(new Msg(COMPOUND_EVENT, id, stopEvaluator, "MotionStopped").add("AXIS_ACT", getJoints()));
        session.send(state(id, MAINTAINING, stopCondition, 0, ""));
        session.send(state(id, COMMAND_FINISHED, -1, 0, ""));
    }

    /**
     * The joints, flange frame and redundancy after the motions of spline Data BLOBs (mapping/SplineData), from the
     * held ones. A BLOB: 3 blending doubles, joint count, external axis count, tool offset (x, y, z, a, b, c), base
     * (6 doubles), ipo mode, load (10 doubles), profile; then per segment a type word (profile 1, SPL 2, LIN 4,
     * CIRC 8, PTP 16, relative 32, relative to base 64, Cartesian PTP 128), its positions, the CIRC extras and,
     * with bit 1, its profile. A CIRC with a circle angle ends at that angle from its start on the circle through
     * start, auxiliary point and destination, in the destination's orientation. A joint target gives its flange frame,
     * a Cartesian target its joints ({@link Kinematics}), from the joints before it, chosen by the status and turn it
     * gives, with joint 3 at the E1 it gives, else where it was.
     *
     * @return joints, frame, redundancy, and an array as long as the motions have segments
     * @throws IllegalArgumentException
     *             if the target joints are outside the joint limits, or a target frame cannot be reached
     */
    private synchronized double[][] target(List<byte[]> splines) {
        double[] joints = _joints.clone(), frame = _frame.clone(), redundancy = _redundancy.clone();
        int segments = 0;
        for (byte[] data : splines) {
            ByteBuffer b = ByteBuffer.wrap(data).order(ByteOrder.LITTLE_ENDIAN).position(24);
            int n = b.getInt(), external = b.getInt();
            double[] tool = pose(doubles(b, 6)), tcp = mul(frame, tool);
            profile(b.position(b.position() + 48 + 4 + 80), n);
            for (; b.hasRemaining(); segments++) {
                int type = b.getInt();
                boolean relative = (type & 32) != 0, circ = (type & 8) != 0;
                if ((type & 16) != 0) {
                    joints = doubles(b, n);
                    tcp = mul(Kinematics.forward(joints), tool);
                } else {
                    redundancy[0] = redundancy[1] = -1;
                    double[] start = tcp, aux = circ ? pose(cartesian(b, relative ? 0 : external, redundancy)) : null;
                    double[] t = pose(cartesian(b, relative ? 0 : external, redundancy));
                    if (!relative) {
                        tcp = t;
                    } else if ((type & 64) != 0) {
                        double[] rotation = t.clone(), shift = tcp;
                        rotation[3] = rotation[7] = rotation[11] = 0;
                        tcp = mul(rotation, tcp);
                        for (int i = 3; i < 12; i += 4) {
                            tcp[i] = shift[i] + t[i];
                        }
                    } else {
                        tcp = mul(tcp, t);
                        aux = circ ? mul(start, aux) : null;
                    }
                    if (circ) {
                        int used = b.getInt();
                        double angle = b.getDouble();
                        tcp = used != 0 ? arc(start, aux, tcp, angle) : tcp;
                        b.position(b.position() + 8);
                    }
                    joints = inverse(mul(tcp, invert(tool)), joints, redundancy[2], (int) redundancy[0],
                            (int) redundancy[1]);
                }
                redundancy = Kinematics.redundancy(joints);
                if ((type & 1) != 0) {
                    profile(b, n);
                }
            }
            frame = mul(tcp, invert(tool));
        }
        double[] min = (double[]) _machineData.get("minJointLimit"), max = (double[]) _machineData.get("maxJointLimit");
        for (int i = 0; i < joints.length; i++) {
            if (!(joints[i] >= min[i] && joints[i] <= max[i])) {
                throw new IllegalArgumentException("joint " + (i + 1) + " target " + joints[i] + " out of limits");
            }
        }
        return new double[][] { joints, frame, redundancy, new double[segments] };
    }

    /** @return the joints of a flange frame inside the joint limits of the machine data ({@link Kinematics#inverse}) */
    private double[] inverse(double[] frame, double[] start, double e1, int status, int turn) {
        return Kinematics.inverse(frame, start, e1, status, turn, (double[]) _machineData.get("minJointLimit"),
                (double[]) _machineData.get("maxJointLimit"));
    }

    /** The pose at an angle from start on the circle through start, aux and end, with the orientation of end. */
    private static double[] arc(double[] start, double[] aux, double[] end, double angle) {
        double[] a = new double[3], e = new double[3], w = new double[3], r = end.clone();
        for (int i = 0; i < 3; i++) {
            a[i] = aux[4 * i + 3] - start[4 * i + 3];
            e[i] = end[4 * i + 3] - start[4 * i + 3];
        }
        double[] n = cross(a, e);
        double nn = n[0] * n[0] + n[1] * n[1] + n[2] * n[2];
        for (int i = 0; i < 3; i++) {
            w[i] = ((a[0] * a[0] + a[1] * a[1] + a[2] * a[2]) * e[i] - (e[0] * e[0] + e[1] * e[1] + e[2] * e[2]) * a[i])
                    / (2 * nn);
        }
        double[] centre = cross(w, n), turned = cross(n, centre);
        for (int i = 0; i < 3; i++) {
            r[4 * i + 3] = start[4 * i + 3] + centre[i] * (1 - Math.cos(angle))
                    - turned[i] / Math.sqrt(nn) * Math.sin(angle);
        }
        return r;
    }

    static double[] cross(double[] a, double[] b) {
        return new double[] { a[1] * b[2] - a[2] * b[1], a[2] * b[0] - a[0] * b[2], a[0] * b[1] - a[1] * b[0] };
    }

    /** x, y, z, a, b, c, redundancy kind (0 none, 1 E1) [status, turn, count, value], external axes. */
    private static double[] cartesian(ByteBuffer b, int external, double[] redundancy) {
        double[] xyzabc = doubles(b, 6);
        int kind = b.getInt();
        if (kind != 0) {
            int status = b.getInt(), turn = b.getInt();
            if (status != -1) {
                redundancy[0] = status;
                redundancy[1] = turn;
            }
            if (b.getInt() > 0) {
                double value = b.getDouble();
                redundancy[2] = kind == 1 ? value : redundancy[2];
            }
        }
        b.position(b.position() + 8 * external);
        return xyzabc;
    }

    /** Mask, and if it is not 0: 3 Cartesian, 3 orientation and 3 x n joint doubles, two ints. */
    private static void profile(ByteBuffer b, int n) {
        if (b.getInt() != 0) {
            b.position(b.position() + 8 * (6 + 3 * n) + 8);
        }
    }

    private static double[] doubles(ByteBuffer b, int count) {
        double[] values = new double[count];
        for (int i = 0; i < count; i++) {
            values[i] = b.getDouble();
        }
        return values;
    }

    private static double[] filled(double value) {
        double[] values = new double[7];
        Arrays.fill(values, value);
        return values;
    }

    /** The 3x4 row-first matrix of x, y, z, a, b, c: rotation about z by a, then about y by b, then about x by c. */
    private static double[] pose(double[] x) {
        double ca = Math.cos(x[3]), sa = Math.sin(x[3]), cb = Math.cos(x[4]), sb = Math.sin(x[4]);
        double cc = Math.cos(x[5]), sc = Math.sin(x[5]);
        return new double[] { ca * cb, ca * sb * sc - sa * cc, ca * sb * cc + sa * sc, x[0],
                sa * cb, sa * sb * sc + ca * cc, sa * sb * cc - ca * sc, x[1], -sb, cb * sc, cb * cc, x[2] };
    }

    static double[] mul(double[] a, double[] b) {
        double[] r = new double[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 4; j++) {
                r[4 * i + j] = a[4 * i] * b[j] + a[4 * i + 1] * b[4 + j] + a[4 * i + 2] * b[8 + j]
                        + (j == 3 ? a[4 * i + 3] : 0);
            }
        }
        return r;
    }

    static double[] invert(double[] a) {
        double[] r = new double[12];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                r[4 * i + j] = a[4 * j + i];
            }
            r[4 * i + 3] = -(a[i] * a[3] + a[4 + i] * a[7] + a[8 + i] * a[11]);
        }
        return r;
    }

    private static Msg state(long id, int state, int stopCondition, int errorId, String errorText) {
        return new Msg(STATE, id, state, stopCondition, errorId, errorText, 0);
    }

    private static Msg error(long id, int code, String text) {
        return new Msg(ERROR, id, code, "ControllerStandIn", code == 1 ? "ID_NOT_FOUND" : "PROCESSING_ERROR", text);
    }

    private static String cString(byte[] bytes, int offset, int length) {
        int end = offset;
        while (end < offset + length && bytes[end] != 0) {
            end++;
        }
        return new String(bytes, offset, end - offset, StandardCharsets.UTF_8);
    }

    private static void put(byte[] record, int offset, int length, String text) {
        System.arraycopy(Arrays.copyOf(text.getBytes(StandardCharsets.UTF_8), length), 0, record, offset, length);
    }

    /** A frame: little-endian length, then the message. */
    private static Msg read(InputStream in) throws IOException {
        DataInputStream data = new DataInputStream(in);
        byte[] length = new byte[4];
        data.readFully(length);
        byte[] message = new byte[ByteBuffer.wrap(length).order(ByteOrder.LITTLE_ENDIAN).getInt()];
        data.readFully(message);
        return Msg.decode(message);
    }

    private static void write(OutputStream out, Msg message) throws IOException {
        byte[] bytes = message.encode();
        out.write(ByteBuffer.allocate(4 + bytes.length).order(ByteOrder.LITTLE_ENDIAN).putInt(bytes.length)
                .put(bytes).array());
        out.flush();
    }

    /**
     * A message: header (length, parameter count, 28, 0, type, id), then per parameter its type (| 0x8000 if named),
     * data length, name (48 bytes, if named) and data. Values: String 0, Integer 1, Double 2, byte[] 3, int[] 4,
     * double[] 5.
     */
    private static final class Msg {
        final int _type;
        final long _id;
        final List<Object> _values = new ArrayList<>();
        final List<String> _names = new ArrayList<>();

        Msg(int type, long id, Object... values) {
            _type = type;
            _id = id;
            for (Object value : values) {
                add(null, value);
            }
        }

        Msg add(String name, Object value) {
            _names.add(name);
            _values.add(value);
            return this;
        }

        Object get(int index) {
            return index < _values.size() ? _values.get(index) : null;
        }

        String str(int index) {
            return get(index) instanceof String ? (String) get(index) : "";
        }

        Object named(String name) {
            int index = _names.indexOf(name);
            return index < 0 ? null : _values.get(index);
        }

        byte[] encode() {
            List<byte[]> data = new ArrayList<>();
            int size = 28;
            for (int i = 0; i < _values.size(); i++) {
                data.add(data(_values.get(i)));
                size += 8 + data.get(i).length + (_names.get(i) == null ? 0 : 48);
            }
            ByteBuffer b = ByteBuffer.allocate(size).order(ByteOrder.LITTLE_ENDIAN);
            b.putInt(size).putInt(_values.size()).putInt(28).putInt(0).putInt(_type).putLong(_id);
            for (int i = 0; i < _values.size(); i++) {
                Object v = _values.get(i);
                int type = v instanceof String ? 0 : v instanceof Integer ? 1 : v instanceof Double ? 2
                        : v instanceof byte[] ? 3 : v instanceof int[] ? 4 : 5;
                b.putInt(type | (_names.get(i) == null ? 0 : 0x8000)).putInt(data.get(i).length);
                if (_names.get(i) != null) {
                    b.put(Arrays.copyOf(_names.get(i).getBytes(StandardCharsets.UTF_8), 48));
                }
                b.put(data.get(i));
            }
            return b.array();
        }

        private static byte[] data(Object v) {
            if (v instanceof String) {
                return (v + "\0").getBytes(StandardCharsets.UTF_8);
            }
            if (v instanceof byte[]) {
                return (byte[]) v;
            }
            ByteBuffer b;
            if (v instanceof Integer) {
                b = ByteBuffer.allocate(4).order(ByteOrder.LITTLE_ENDIAN).putInt((Integer) v);
            } else if (v instanceof Double) {
                b = ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN).putDouble((Double) v);
            } else if (v instanceof int[]) {
                b = ByteBuffer.allocate(4 * ((int[]) v).length).order(ByteOrder.LITTLE_ENDIAN);
                b.asIntBuffer().put((int[]) v);
            } else {
                b = ByteBuffer.allocate(8 * ((double[]) v).length).order(ByteOrder.LITTLE_ENDIAN);
                b.asDoubleBuffer().put((double[]) v);
            }
            return b.array();
        }

        static Msg decode(byte[] bytes) {
            ByteBuffer b = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
            Msg message = new Msg(b.getInt(16), b.getLong(20));
            int position = 28;
            for (int i = b.getInt(4); i > 0; i--) {
                int type = b.getInt(position), length = b.getInt(position + 4);
                String name = (type & 0x8000) == 0 ? null : cString(bytes, position + 8, 48);
                position += name == null ? 8 : 56;
                b.position(position);
                Object value;
                switch (type & 0x7FFF) {
                case 0:
                    value = cString(bytes, position, length);
                    break;
                case 1:
                    value = b.getInt();
                    break;
                case 2:
                    value = b.getDouble();
                    break;
                case 4:
                    int[] ints = new int[length / 4];
                    b.slice().order(ByteOrder.LITTLE_ENDIAN).asIntBuffer().get(ints);
                    value = ints;
                    break;
                case 5:
                    double[] doubles = new double[length / 8];
                    b.slice().order(ByteOrder.LITTLE_ENDIAN).asDoubleBuffer().get(doubles);
                    value = doubles;
                    break;
                default:
                    value = Arrays.copyOfRange(bytes, position, position + length);
                }
                message.add(name, value);
                position += length;
            }
            return message;
        }
    }
}
