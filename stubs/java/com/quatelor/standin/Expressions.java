package com.quatelor.standin;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.function.Consumer;
import java.util.function.Function;

/**
 * The conditions of an SPR, evaluated on the values the stand-in holds as the controller evaluates them: its stop
 * conditions, and the conditions of its ConditionEvaluator module, whose edges it reports as compound events
 * ({@code instance, edge name, ConditionId, Timestamp, MissedEvents, CurrentValue} and, where the module asks for
 * snapshot data, the robot observer's positions) and which drive the SPR's IO trigger actions
 * ({@code RealTimeIOTriggerAction}: on the edge of {@code trigger_edge}, 0 following the condition, 1 rising, 2
 * falling, 3 any, they write their outputs) and recording trigger actions ({@code DataRecorderTriggerAction} of mode
 * {@code START_RECORDING_TRIGGER} or {@code STOP_RECORDING_TRIGGER}: on the rising edge of their condition they start
 * or stop the recording).
 * <p>
 * An expression is written as the condition mappers write it: {@code || && !}, the comparisons
 * {@code < <= > >= == != ==b}, {@code + -}, {@code abs sqrt pow int}, numbers, {@code true false btrue bfalse},
 * and references to module ports {@code instance.port}, {@code instance.port[i]}, or to an input of the
 * ConditionEvaluator module by its name (such as {@code instance.port_i_}), which reads what is assigned to it. What a
 * reference reads:
 * <ul>
 * <li>a robot observer port, a frame of the frame graph, a wrench transformation: as {@link DataFlow} gives it
 * (the held joints, frame, forces and torques; a force at a frame moved and turned there, its variance 0);</li>
 * <li>{@code GenericIOModule.<io id>}: the held IO, 0 until written;</li>
 * <li>{@code isNear} of a FrameDistanceCalculator: whether the distance of its two frames in the frame graph,
 * in the selected axes of its orientation frame, is within its threshold;</li>
 * <li>a path trigger {@code tTrig_<name>} of the motion module: the seconds since the motion passed the point of its
 * {@code PathTrigger} parameter, the point lying on the straight line from start to target flange position that
 * the stand-in's motion runs in its time.</li>
 * </ul>
 * A condition that reads any other value (a module output only the real controller computes) never holds. A motion's
 * conditions are evaluated when it starts and at its target, and all whenever a held value changes; when one of its
 * stop conditions stops it, its return ports give the held values (0 for those it does not hold). Condition
 * ids count the module's conditions in the order it lists them, as registered when they share an edge option (all
 * triggers of a motion do; an observer has one). An event needs no acknowledge: the stand-in misses none while
 * enabled, and counts those missed while disabled.
 */
final class Expressions {
    private static final String[] SNAPSHOT = { "axisQMsr", "axisQCmdT1m", "cartPoseFrmMsr", "cartPoseFrmCmdT1m",
            "cartStatusMsr", "cartTurnMsr", "cartNullSpaceMsr", "cartStatusCmdT1m", "cartTurnCmdT1m",
            "cartNullSpaceCmdT1m" };

    private final Function<String, Object> _observer;
    private final Map<String, Object> _ios;
    private final Consumer<Object[]> _events;
    private final Consumer<String> _recording;
    private final DataFlow _flow;
    private final List<String> _stops = new ArrayList<>();
    /** The conditions of the ConditionEvaluator module, in id order. */
    private final List<Condition> _conditions = new ArrayList<>();
    private String _evaluator;
    /** The parameters of the modules, "instance name" to value (lists to their last value), and module names. */
    private final Map<String, Object> _parameters = new HashMap<>();
    private final Map<String, String> _modules = new HashMap<>();
    /** IO trigger actions: instance, edge, and the "# type io dims... value" of its outputs. */
    private final List<Object[]> _actions = new ArrayList<>();
    /** The instances of the recording trigger actions. */
    private final List<String> _recorders = new ArrayList<>();
    private double _progress = Double.NaN, _seconds, _length;
    private boolean _active, _started;

    private static final class Condition {
        final String _edge, _expression;
        boolean _enabled, _notifyOnEnable, _notifyMissed, _snapshot, _value;
        int _missed;

        Condition(String edge, String expression) {
            _edge = edge;
            _expression = expression;
        }
    }

    /**
     * @param spr
     *            the parameters of the SPR message
     * @param observer
     *            the held value of a robot observer port
     * @param ios
     *            the held IOs, which the IO trigger actions write; the caller holds their lock while it evaluates
     * @param events
     *            sends a compound event: module instance, event type, then name and value of each named parameter
     * @param recording
     *            starts or stops the recording, by the mode of a recording trigger action
     */
    Expressions(List<Object> spr, Function<String, Object> observer, Map<String, Object> ios,
            Consumer<Object[]> events, Consumer<String> recording) {
        _observer = observer;
        _ios = ios;
        _events = events;
        _recording = recording;
        _flow = new DataFlow(spr, observer, () -> {
        });
        DataFlow.segments(spr, (segment, s) -> {
            if ("SRMODULE".equals(segment)) {
                module(s);
            } else if ("STOPCONDITIONS".equals(segment)) {
                for (int k = 0; !"SEG_END".equals(s.get(k)); k++) {
                    _stops.add((String) s.get(k));
                }
            }
        });
    }

    private void module(List<Object> s) {
        String name = (String) s.get(0), instance = (String) s.get(1);
        _modules.put(instance, name);
        List<String> outputs = new ArrayList<>();
        for (int k = 0; k < (Integer) s.get(2); k++) {
            String parameter = (String) s.get(3 + 2 * k);
            Object value = s.get(4 + 2 * k);
            _parameters.put(instance + " " + parameter, value);
            if ("ConditionEvaluator".equals(name) && parameter.endsWith("Edge")) {
                _conditions.add(new Condition(parameter, (String) value));
            } else if ("PARAM_OUT_DFE".equals(parameter)) {
                outputs.add((String) value);
            } else if ("PathTrigger".equals(parameter)) {
                String trigger = (String) value;
                _parameters.put(instance + " tTrig_" + trigger.substring(trigger.lastIndexOf(' ') + 1), trigger);
            }
        }
        if ("ConditionEvaluator".equals(name)) {
            _evaluator = instance;
            for (int id = 1; id <= _conditions.size(); id++) {
                Condition c = _conditions.get(id - 1);
                c._enabled = bit(instance + " EnabledOnStart", id);
                c._notifyOnEnable = bit(instance + " NotifyOnEnable", id);
                c._notifyMissed = bit(instance + " NotifyOnMissedEvents", id);
                c._snapshot = bit(instance + " ProvideSnapshotData", id);
            }
        } else if ("RealTimeIOTriggerAction".equals(name)) {
            _actions.add(new Object[] { instance, _parameters.get(instance + " trigger_edge"), outputs });
        } else if ("DataRecorderTriggerAction".equals(name)) {
            _recorders.add(instance);
        }
    }

    /** A bit of a parameter with a character per condition, condition 1 the rightmost. */
    private boolean bit(String parameter, int id) {
        String b = String.valueOf(_parameters.get(parameter));
        return id <= b.length() && b.charAt(b.length() - id) == '1';
    }

    /** @return the instance of the ConditionEvaluator module, null without one */
    String getEvaluator() {
        return _evaluator;
    }

    /**
     * Where the motion of the SPR is; the SPR is active from the first call on.
     *
     * @param progress
     *            the share of the motion done
     * @param seconds
     *            the time the motion takes
     * @param length
     *            the distance from start to target flange position
     */
    void at(double progress, double seconds, double length) {
        _active = true;
        _progress = progress;
        _seconds = seconds;
        _length = length;
    }

    /**
     * Evaluates the module's conditions: sends the edges of the enabled ones, counts those of the disabled ones, runs
     * the IO trigger actions. The first evaluation, when the SPR becomes active, enables the conditions enabled on
     * start.
     */
    void evaluate() {
        for (int id = 1; _active && id <= _conditions.size(); id++) {
            Condition c = _conditions.get(id - 1);
            boolean value = holds(c._expression), changed = value != c._value;
            c._value = value;
            if (!_started) {
                if (value) {
                    act(id, true);
                }
                if (c._enabled) {
                    enabled(id, c);
                }
            } else if (changed) {
                act(id, value);
                if (listens(c, value) && c._enabled) {
                    send(id, c, 0);
                } else if (listens(c, value)) {
                    c._missed++;
                }
            }
        }
        _started = _active;
    }

    /** @return the index of the first stop condition that holds, -1 if none */
    int stopped() {
        for (int i = 0; i < _stops.size(); i++) {
            if (holds(_stops.get(i))) {
                return i;
            }
        }
        return -1;
    }

    /**
     * The values of the return ports, ints or doubles by their byte length; a port the stand-in holds no value of
     * reads 0.
     *
     * @return the BLOBs of {@link DataFlow#returnPorts()}, then the values
     */
    List<byte[]> returns() {
        List<byte[]> ports = _flow.returnPorts();
        ByteBuffer data = ByteBuffer.allocate(_flow.returns().stream().mapToInt(p -> (Integer) p[3]).sum())
                .order(ByteOrder.LITTLE_ENDIAN);
        for (Object[] port : _flow.returns()) {
            int start = data.position(), length = (Integer) port[3];
            try {
                double[] v = value((String) port[1], (String) port[2]);
                for (double x : v) {
                    data = length == 4 * v.length ? data.putInt((int) x) : data.putDouble(x);
                }
            } catch (RuntimeException e) {
                // reads 0
            }
            data.position(start + length);
        }
        ports.add(data.array());
        return ports;
    }

    /** @return whether the stop condition of an index is one the stand-in evaluates, and holds */
    boolean holds(int stopCondition) {
        return stopCondition >= 0 && stopCondition < _stops.size() && holds(_stops.get(stopCondition));
    }

    /**
     * A request to the ConditionEvaluator module: Enable, Disable, Acknowledge or Evaluate a condition.
     *
     * @return the current value of the condition, 1 or 0
     * @throws NoSuchElementException
     *             if there is no such request or condition
     */
    int request(String request, int id) {
        if (id < 1 || id > _conditions.size()) {
            throw new NoSuchElementException("no condition " + id);
        }
        Condition c = _conditions.get(id - 1);
        switch (request) {
        case "Enable":
            if (!c._enabled) {
                c._enabled = true;
                c._value = holds(c._expression);
                enabled(id, c);
            }
            break;
        case "Disable":
            c._enabled = false;
            break;
        case "Acknowledge":
        case "Evaluate":
            break;
        default:
            throw new NoSuchElementException("no request " + request);
        }
        return holds(c._expression) ? 1 : 0;
    }

    /** Reports a condition when it is enabled: its value if its edge listens to it, the edges missed while disabled. */
    private void enabled(int id, Condition c) {
        if (c._notifyOnEnable && listens(c, c._value) || c._notifyMissed && c._missed > 0) {
            send(id, c, c._notifyMissed ? c._missed : 0);
        }
        c._missed = 0;
    }

    private static boolean listens(Condition c, boolean value) {
        return "AnyEdge".equals(c._edge) || value == "RisingEdge".equals(c._edge);
    }

    private void send(int id, Condition c, int missed) {
        long now = System.currentTimeMillis();
        List<Object> event = new ArrayList<>(List.of(_evaluator, c._edge, "ConditionId", id, "Timestamp",
                new int[] { (int) (now / 1000), (int) (now % 1000 * 1000000) }, "MissedEvents", missed,
                "CurrentValue", c._value ? 1 : 0));
        for (String name : c._snapshot ? SNAPSHOT : new String[0]) {
            event.add(name);
            event.add(_observer.apply(name));
        }
        _events.accept(event.toArray());
    }

    /**
     * Writes the outputs of the IO trigger actions on condition {@code id} that act on this value change, and starts or
     * stops the recording by the recording trigger actions on it when it becomes true.
     */
    private void act(int id, boolean value) {
        String condition = _evaluator + " condition_" + id;
        for (String recorder : _recorders) {
            if (value && condition.equals(_flow.source(recorder + " IsTriggerConditionFulfilled"))) {
                _recording.accept((String) _parameters.get(recorder + " Mode"));
            }
        }
        for (Object[] action : _actions) {
            int edge = (Integer) action[1];
            if (!condition.equals(_flow.source(action[0] + " condition_state_in"))
                    || edge == 1 && !value || edge == 2 && value) {
                continue;
            }
            for (Object output : (List<?>) action[2]) {
                String[] o = ((String) output).split(" ");
                String v = edge == 0 && !value ? "0" : o[o.length - 1];
                _ios.put(o[2], "DOUBLE".equals(o[1]) ? (Object) Double.valueOf(v)
                        : ByteBuffer.allocate(8).order(ByteOrder.LITTLE_ENDIAN)
                                .putLong("true".equals(v) ? 1 : "false".equals(v) ? 0 : Long.parseLong(v)).array());
            }
        }
    }

    /** @return whether an expression holds; false if it reads a value the stand-in does not hold or cannot be read */
    private boolean holds(String expression) {
        try {
            Parser p = new Parser(expression);
            double v = p.or();
            if (p._pos < expression.length()) {
                throw new IllegalArgumentException("unexpected " + expression.substring(p._pos));
            }
            return v != 0;
        } catch (RuntimeException e) {
            return false;
        }
    }

    /** The value of a reference: an input of the ConditionEvaluator module, or "instance.port". */
    private double[] value(String name) {
        int dot = name.indexOf('.');
        return _flow.source(_evaluator + " " + name) != null ? value(_evaluator, name)
                : value(name.substring(0, dot), name.substring(dot + 1));
    }

    private double[] value(String instance, String port) {
        String module = _modules.getOrDefault(instance, "");
        String source = _flow.source(instance + " " + port);
        if ("GenericIOModule".equals(module)) {
            Object v = _ios.get(port);
            return new double[] { v instanceof Double ? (Double) v
                    : v == null ? 0 : ByteBuffer.wrap((byte[]) v).order(ByteOrder.LITTLE_ENDIAN).getLong() };
        }
        if ("FrameDistanceCalculator".equals(module) && "isNear".equals(port)) {
            return new double[] { near(instance) ? 1 : 0 };
        }
        if (port.startsWith("tTrig_")) {
            return new double[] { trigger(instance, port) };
        }
        if (source != null && !port.contains("[")) {
            String[] s = source.split(" ", 2);
            return value(s[0], s[1]);
        }
        return _flow.value(instance, port);
    }

    /** Whether the moving frame of a FrameDistanceCalculator is within its threshold of the fixed frame. */
    private boolean near(String instance) {
        double[] distance = value(instance, "currentDistanceTrafo"), v = { distance[3], distance[7], distance[11] };
        int axes = (Integer) _parameters.get(instance + " OptionalProjectionInfo");
        if ((axes & 128) != 0) {
            double[] orientation = value(instance, "currentOrientationTrafo");
            double[] fixed = ControllerStandIn.mul(orientation, distance);
            for (int i = 0; i < 3; i++) {
                v[i] = (axes & 32 >> 2 * i) != 0 ? fixed[4 * i + 3] - orientation[4 * i + 3] : 0;
            }
        }
        return Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]) <= (Double) _parameters.get(instance + " Threshold");
    }

    /** The seconds since the motion passed the point of a path trigger "reference distance name". */
    private double trigger(String instance, String port) {
        Object parameter = _parameters.get(instance + " " + port);
        if (parameter == null || Double.isNaN(_progress)) {
            throw new NoSuchElementException("no path trigger " + port);
        }
        String[] t = ((String) parameter).split(" ");
        double d = Double.parseDouble(t[1]), share = _length > 0 ? d / _length : Math.signum(d) * 2;
        return (_progress - Math.max(0, "START".equals(t[0]) ? share : 1 + share)) * _seconds;
    }

    /** Recursive descent over an expression, evaluating as it reads. */
    private final class Parser {
        final String _s;
        int _pos;

        Parser(String s) {
            _s = s;
        }

        double or() {
            double v = and();
            while (take("||")) {
                double w = and();
                v = v != 0 || w != 0 ? 1 : 0;
            }
            return v;
        }

        double and() {
            double v = not();
            while (take("&&")) {
                double w = not();
                v = v != 0 && w != 0 ? 1 : 0;
            }
            return v;
        }

        double not() {
            if (!peek("!=") && take("!")) {
                return not() == 0 ? 1 : 0;
            }
            double v = sum();
            for (String op : new String[] { "==b", "==", "!=", "<=", ">=", "<", ">" }) {
                if (take(op)) {
                    double w = sum();
                    return (op.startsWith("=") ? v == w : "!=".equals(op) ? v != w : "<=".equals(op) ? v <= w
                            : ">=".equals(op) ? v >= w : "<".equals(op) ? v < w : v > w) ? 1 : 0;
                }
            }
            return v;
        }

        double sum() {
            double v = atom();
            while (true) {
                if (take("+")) {
                    v += atom();
                } else if (take("-")) {
                    v -= atom();
                } else {
                    return v;
                }
            }
        }

        double atom() {
            if (take("(")) {
                double v = or();
                expect(")");
                return v;
            }
            if (take("-")) {
                return -atom();
            }
            skip();
            int start = _pos;
            for (char c; _pos < _s.length() && (Character.isLetterOrDigit(c = _s.charAt(_pos)) || "_.@".indexOf(c) >= 0
                    || "+-".indexOf(c) >= 0 && "eE".indexOf(_s.charAt(_pos - 1)) >= 0
                            && Character.isDigit(_s.charAt(start)));) {
                _pos++;
            }
            String word = _s.substring(start, _pos);
            if (word.isEmpty()) {
                throw new IllegalArgumentException("expected a value at " + _s.substring(start));
            }
            if (Character.isDigit(word.charAt(0)) || word.charAt(0) == '.') {
                return Double.parseDouble(word);
            }
            switch (word) {
            case "true":
            case "btrue":
                return 1;
            case "false":
            case "bfalse":
                return 0;
            case "abs":
            case "sqrt":
            case "int":
            case "pow":
                expect("(");
                double v = or();
                if ("pow".equals(word)) {
                    expect(",");
                    v = Math.pow(v, or());
                }
                expect(")");
                return "abs".equals(word) ? Math.abs(v) : "sqrt".equals(word) ? Math.sqrt(v)
                        : "int".equals(word) ? (long) v : v;
            default:
                double[] values = value(word);
                if (take("[")) {
                    int index = (int) sum();
                    expect("]");
                    return values[index];
                }
                return values[0];
            }
        }

        private void skip() {
            while (_pos < _s.length() && _s.charAt(_pos) == ' ') {
                _pos++;
            }
        }

        private boolean peek(String token) {
            skip();
            return _s.startsWith(token, _pos);
        }

        private boolean take(String token) {
            if (peek(token)) {
                _pos += token.length();
                return true;
            }
            return false;
        }

        private void expect(String token) {
            if (!take(token)) {
                throw new IllegalArgumentException("expected " + token + " at " + _pos + " of " + _s);
            }
        }
    }
}
