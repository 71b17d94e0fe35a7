package com.quatelor.standin;

import com.quatelor.roboticsAPI.sensorModel.RecorderConfiguration;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardCopyOption;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.NoSuchElementException;
import java.util.Set;
import java.util.TreeMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.BiConsumer;
import java.util.function.Function;

/**
 * The modules of an SPR without an active device that the stand-in computes: a DynDFELogger module records the columns
 * its DFE parameters name every sample interval (milliseconds) while it is active, and writes them when it ends
 * (asked to, or full after its timeout) to its log file in the recordings folder of the library
 * ({@link RecorderConfiguration#FILE_PATH}); a DFEStatistic module keeps the largest absolute value of its input every
 * millisecond, and its return ports give it when it ends.
 * <p>
 * A value comes through the SPR's fine assignments from the robot observer (what the stand-in holds), the system time
 * of the global data service or the frame graph (its static frames and the held flange frame). A wrench transformation
 * gives its wrench, taken as acting at the flange in flange orientation, at the origin of its measure frame in the
 * orientation of its orientation frame (the frames its FrameStacker module is given: {@code cartPoseFrmIn2} the
 * measure frame, {@code cartPoseFrmIn1} the orientation frame, both in the flange); its variance, always 0, passes on.
 * A module it does not compute passes its input on (output {@code xOut1} is input {@code x1}).
 * <p>
 * The log file: a line of column names, then a line per sample, separated by tabs; a DFE of n values gives the columns
 * {@code name[0]} to {@code name[n-1]}, each value times the DFE's conversion factor.
 */
final class DataFlow {
    private final Function<String, Object> _observer;
    private final Runnable _full;
    /** The output "instance port" assigned to an input "instance port". */
    private final Map<String, String> _sources = new HashMap<>();
    /** Frame graph: the reference of a frame, and the transformation from it for static frames. */
    private final Map<String, String> _references = new HashMap<>();
    private final Map<String, double[]> _static = new HashMap<>();
    private final Map<String, double[]> _maxAbs = new ConcurrentHashMap<>();
    /** The instances of the wrench transformation modules. */
    private final Set<String> _wrenchTrafos = new HashSet<>();
    /** Return ports: number, instance, port, byte length. */
    private final List<Object[]> _returns = new ArrayList<>();
    /** The logger's DFE parameters "name type rows columns" in DFE order, and the conversion factors by name. */
    private final Map<String, String> _columns = new TreeMap<>();
    private final Map<String, Double> _factors = new HashMap<>();
    private final List<String> _rows = Collections.synchronizedList(new ArrayList<>());
    private String _logger, _fileName;
    private int _timeout = -1, _interval = 1;
    private volatile boolean _started;
    private ScheduledFuture<?> _sampling;

    /**
     * @param spr
     *            the parameters of the SPR message
     * @param observer
     *            the held value of a robot observer port
     * @param full
     *            what ends the SPR when the recording is full
     */
    DataFlow(List<Object> spr, Function<String, Object> observer, Runnable full) {
        _observer = observer;
        _full = full;
        segments(spr, (segment, s) -> {
            if ("SRMODULE".equals(segment)) {
                module(s);
            } else if ("FINE_ASSIGNMENT".equals(segment)) {
                _sources.put(s.get(0) + " " + s.get(1), s.get(2) + " " + s.get(3));
            } else if (String.valueOf(segment).endsWith("_COORDINATE")) {
                _references.put((String) s.get(1), (String) s.get(0));
                if (s.get(2) instanceof double[]) {
                    _static.put((String) s.get(1), (double[]) s.get(2));
                }
            } else if ("SRRETURNVALUE".equals(segment)) {
                _returns.add(new Object[] { s.get(0), s.get(1), s.get(2), s.get(4) });
            }
        });
    }

    /** Hands each segment of an SPR to a consumer: its type, and the parameters from its first on. */
    static void segments(List<Object> spr, BiConsumer<Object, List<Object>> consumer) {
        for (int i = 0; i + 4 < spr.size(); i++) {
            if ("SEG_BEGIN".equals(spr.get(i))) {
                consumer.accept(spr.get(i + 1), spr.subList(i + 4, spr.size()));
            }
        }
    }

    /** @return the output "instance port" assigned to an input "instance port", null if none */
    String source(String input) {
        return _sources.get(input);
    }

    /** @return the return ports: number, instance, port, byte length */
    List<Object[]> returns() {
        return _returns;
    }

    private void module(List<Object> s) {
        if ("twistWrenchTrafo".equals(s.get(0))) {
            _wrenchTrafos.add((String) s.get(1));
        } else if ("DFEStatistic".equals(s.get(0))) {
            _maxAbs.put((String) s.get(1), new double[0]);
        } else if ("DynDFELogger".equals(s.get(0))) {
            _logger = (String) s.get(1);
            _fileName = new SimpleDateFormat("yyyyMMdd_HHmmss").format(new Date()) + "_DynDFELOG.dat";
            for (int k = 0; k < (Integer) s.get(2); k++) {
                String name = (String) s.get(3 + 2 * k);
                Object value = s.get(4 + 2 * k);
                if (name.startsWith("DFE_")) {
                    _columns.put(name, (String) value);
                } else if (name.startsWith("ConversionFactor_")) {
                    String[] factor = ((String) value).split(" ");
                    _factors.put(factor[0], Double.parseDouble(factor[1]));
                } else if ("LogFileName".equals(name)) {
                    _fileName = (String) value;
                } else if ("Timeout".equals(name)) {
                    _timeout = (Integer) value;
                } else if ("SampleInterval".equals(name)) {
                    _interval = (Integer) value;
                }
            }
        }
    }

    /** @return whether the SPR has no module the stand-in computes */
    boolean isEmpty() {
        return _logger == null && _maxAbs.isEmpty();
    }

    boolean isRecorder() {
        return _logger != null;
    }

    String getFileName() {
        return _fileName;
    }

    /** @return a BLOB per return port: its name (a 6-character prefix, its number, '@') and, at 68, its offset */
    List<byte[]> returnPorts() {
        List<byte[]> ports = new ArrayList<>();
        int offset = 0;
        for (Object[] port : _returns) {
            byte[] name = ("RETVAL" + port[0] + "@" + port[1] + "." + port[2]).getBytes(StandardCharsets.UTF_8);
            ports.add(ByteBuffer.allocate(72).order(ByteOrder.LITTLE_ENDIAN).put(Arrays.copyOf(name, 64))
                    .putInt(68, offset).array());
            offset += (Integer) port[3];
        }
        return ports;
    }

    /** Starts sampling, once. */
    synchronized void start(ScheduledExecutorService scheduler) {
        if (!_started) {
            _started = true;
            _sampling = scheduler.scheduleAtFixedRate(this::sample, 0, _logger != null ? _interval : 1,
                    TimeUnit.MILLISECONDS);
        }
    }

    /**
     * Takes a sample: the statistics of the inputs, and a line of the recording while it is started.
     *
     * @throws NoSuchElementException
     *             if a value comes from a port the stand-in does not know
     */
    void sample() {
        for (String statistic : _maxAbs.keySet()) {
            double[] in = value(statistic, "in"), max = _maxAbs.get(statistic);
            for (int i = 0; i < in.length; i++) {
                in[i] = Math.max(Math.abs(in[i]), i < max.length ? max[i] : 0);
            }
            _maxAbs.put(statistic, in);
        }
        StringBuilder line = new StringBuilder();
        for (String column : _columns.values()) {
            String[] c = column.split(" ");
            for (double v : value(_logger, c[0])) {
                v *= _factors.getOrDefault(c[0], 1.0);
                line.append(line.length() > 0 ? "\t" : "").append("0".equals(c[1]) ? String.valueOf((long) v) : v);
            }
        }
        if (_started && _logger != null) {
            _rows.add(line.toString());
            if (_timeout > 0 && _rows.size() >= _timeout / _interval) {
                _full.run();
            }
        }
    }

    /**
     * Ends the data flow: stops sampling and writes the recording, if it was started.
     *
     * @return the return values, at the offsets {@link #returnPorts()} gives
     */
    byte[] stop() {
        synchronized (this) {
            if (_sampling != null) {
                _sampling.cancel(false);
            }
        }
        if (_started && _logger != null) {
            write();
        }
        ByteBuffer data = ByteBuffer.allocate(_returns.stream().mapToInt(p -> (Integer) p[3]).sum())
                .order(ByteOrder.LITTLE_ENDIAN);
        for (Object[] port : _returns) {
            Arrays.stream(value((String) port[1], (String) port[2])).forEach(data::putDouble);
        }
        return data.array();
    }

    private void write() {
        StringBuilder text = new StringBuilder();
        for (String column : _columns.values()) {
            String[] c = column.split(" ");
            int n = Integer.parseInt(c[2]) * Integer.parseInt(c[3]);
            for (int i = 0; i < n; i++) {
                text.append(text.length() > 0 ? "\t" : "").append(n > 1 ? c[0] + "[" + i + "]" : c[0]);
            }
        }
        synchronized (_rows) {
            _rows.forEach(row -> text.append('\n').append(row));
        }
        try {
            Path file = Paths.get(RecorderConfiguration.FILE_PATH + _fileName);
            Path written = Files.createDirectories(file.toAbsolutePath().getParent()).resolve(_fileName + ".part");
            Files.writeString(written, text.append('\n'));
            Files.move(written, file, StandardCopyOption.REPLACE_EXISTING, StandardCopyOption.ATOMIC_MOVE);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** The value of an output "port", "port[i]" or, of a 3x4 frame, "port[row,column]". */
    double[] value(String instance, String port) {
        int bracket = port.indexOf('[');
        if (bracket > 0) {
            String[] index = port.substring(bracket + 1, port.length() - 1).split(",");
            double[] v = value(instance, port.substring(0, bracket));
            int i = Integer.parseInt(index[0].trim());
            return new double[] { v[index.length == 1 ? i : 4 * i + Integer.parseInt(index[1].trim())] };
        }
        String source = _sources.get(instance + " " + port);
        if (source != null) {
            int space = source.indexOf(' ');
            return value(source.substring(0, space), source.substring(space + 1));
        }
        if (instance.endsWith("@" + ControllerStandIn.DEVICE)) {
            Object v = _observer.apply(port);
            return v instanceof int[] ? Arrays.stream((int[]) v).asDoubleStream().toArray() : (double[]) v;
        }
        if ("GLOBAL_DATA_SERVICE".equals(instance) && port.startsWith("SRSystemTime.")) {
            long now = System.currentTimeMillis();
            return new double[] { port.endsWith("tv_sec") ? now / 1000 : now % 1000 * 1000000 };
        }
        if ("TRANS_GRAPH".equals(instance)) {
            String[] frames = port.split("->");
            return ControllerStandIn.mul(ControllerStandIn.invert(pose(frames[0])), pose(frames[1]));
        }
        if (_wrenchTrafos.contains(instance) && "wrenchOut1".equals(port)) {
            String stacker = _sources.get(instance + " cartPoseFrmOffset").split(" ")[0];
            return wrench(value(instance, "wrench1"), value(stacker, "cartPoseFrmIn2"),
                    value(stacker, "cartPoseFrmIn1"));
        }
        if (_maxAbs.containsKey(instance) && "maxAbs".equals(port)) {
            return _maxAbs.get(instance).clone();
        }
        if (port.contains("Out")) {
            return value(instance, port.replace("Out", ""));
        }
        throw new NoSuchElementException("no value of " + instance + "." + port);
    }

    /**
     * A wrench (force in N, torque in Nm) acting at the flange in flange orientation, at the origin of a measure frame
     * in the orientation of an orientation frame: the torque gains the lever arm from there to the flange.
     *
     * @param measure
     *            the measure frame in the flange, 3x4 row first, in mm
     * @param orientation
     *            the orientation frame in the flange
     */
    static double[] wrench(double[] wrench, double[] measure, double[] orientation) {
        double[] w = new double[6];
        for (int i = 0; i < 3; i++) {
            for (int j = 0; j < 3; j++) {
                int k = (j + 1) % 3, l = (j + 2) % 3;
                double lever = (measure[4 * k + 3] * wrench[l] - measure[4 * l + 3] * wrench[k]) / 1000;
                w[i] += orientation[4 * j + i] * wrench[j];
                w[3 + i] += orientation[4 * j + i] * (wrench[3 + j] - lever);
            }
        }
        return w;
    }

    /** The pose of a frame of the graph in its root frame. */
    private double[] pose(String frame) {
        String reference = _references.get(frame);
        if (reference == null) {
            return new double[] { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };
        }
        double[] t = _static.get(frame);
        return ControllerStandIn.mul(pose(reference), t != null ? t : value("TRANS_GRAPH", reference + "->" + frame));
    }
}
