/*
 * Runs motions on the LBR of one StandInRun shared by every test. It is opened once in start and
 * released in stop, context first and then the run. Each test moves the flange, a tool frame or
 * the LBR, then compares the current joint or Cartesian position with the target. at builds the
 * Cartesian targets and assertAt and assertJoints do the comparing. The robot's pose carries over
 * between tests, so each test's first motion has an absolute target. Synchronous move returns
 * after the motion, while moveAsync returns a container to await, cancel or query for errors.
 */
package com.quatelor.roboticsAPI.motionModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.quatelor.motion.MotionExecutionException;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.StandInRun;
import com.quatelor.roboticsAPI.deviceModel.JointPosition;
import com.quatelor.roboticsAPI.deviceModel.LBR;
import com.quatelor.roboticsAPI.executionModel.ExecutionState;
import com.quatelor.roboticsAPI.executionModel.ICommandContainer;
import com.quatelor.roboticsAPI.geometricModel.Frame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.Tool;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.params.RobotParameterSet;

import java.nio.file.Path;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/**
 * The motions run on the LBR of a controller through {@link ObjectFrame#move} and its asynchronous form: the
 * mappers build each motion's SPR, the controller runs it, and the position read afterwards is the motion's target.
 * All Cartesian targets point the flange's z axis down (C = pi).
 */
class MotionTest {

    @TempDir
    static Path _dir;
    private static StandInRun _run;
    private static RoboticsAPIContext _context;
    private static LBR _lbr;
    private static ObjectFrame _flange;

    @BeforeAll
    static void start() throws Exception {
        _run = new StandInRun(_dir);
        _context = _run.createContext();
        _lbr = _context.getController(StandInRun.CONTROLLER).getDevice(LBR.class);
        _flange = _lbr.getFlange();
    }

    @AfterAll
    static void stop() throws Exception {
        // Disposed in the reverse order of creation: the context before the run that made it.
        _context.dispose();
        _run.close();
    }

    private static Frame at(final double x, final double y, final double z) {
        // C = pi turns about x, so the frame's y and z axes point against world y and z.
        return new Frame(World.Current.getRootFrame(), Transformation.ofRad(x, y, z, 0, 0, Math.PI));
    }

    private static void assertAt(final Frame expected, final ObjectFrame frame) {
        final Frame actual = _lbr.getCurrentCartesianPosition(frame);
        // Allows 1e-6 in translation and 1e-9 in rotation; the message is built only when the
        // check fails.
        assertTrue(expected.isCloseTo(actual, 1e-6, 1e-9), () -> "expected " + expected + " but was " + actual);
    }

    private static void assertJoints(final JointPosition expected) {
        assertArrayEquals(expected.toArray(), _lbr.getCurrentJointPosition().toArray(), 1e-9);
    }

    @Test
    void jointMotions() {
        final JointPosition target = new JointPosition(0.1, -0.2, 0.3, -0.4, 0.5, -0.6, 0.7);
        // The relative factors lie in the accepted range; 1.5 is refused further down.
        _flange.move(new PTP(target).setJointVelocityRel(0.5).setJointAccelerationRel(0.3).setJointJerkRel(0.2));
        assertJoints(target);
        _lbr.move(new PTPHome());
        assertJoints(_lbr.getHomePosition());
    }

    @Test
    void cartesianMotionsOfAToolFrame() {
        final Tool tool = new Tool("Gripper");
        // The TCP is 100 along the flange's z axis, which points down, so the TCP at z = 300 puts
        // the flange at z = 400.
        final ObjectFrame tcp = tool.addDefaultMotionFrame("TCP", Transformation.ofRad(0, 0, 100, 0, 0, 0));
        tool.attachTo(_flange);
        try {
            tool.move(new LIN(at(500, 100, 300)).addParams(RobotParameterSet.builder().setCartVelocity(100).build()));
            assertAt(at(500, 100, 300), tcp);
            assertAt(at(500, 100, 400), _flange);
            tcp.move(new SPL(at(400, 100, 300)));
            assertAt(at(400, 100, 300), tcp);
        } finally {
            // Detaching in finally keeps a failed check from leaving the tool on the flange, which
            // later tests share.
            tool.detach();
        }
    }

    @Test
    void circularMotions() {
        _flange.move(new CartesianPTP(at(600, 0, 400)));
        // Through the auxiliary point (500, 100) to (400, 0): half a circle of radius 100 about
        // (500, 0).
        _flange.move(new CIRC(at(500, 100, 400), at(400, 0, 400)));
        assertAt(at(400, 0, 400), _flange);
        // on the circle about (500, 0) through (500, -100) and (600, 0): three quarters round from the start
        _flange.move(new CIRC(at(500, -100, 400), at(600, 0, 400)).setCircAngle(1.5 * Math.PI));
        assertAt(at(500, 100, 400), _flange);
    }

    @Test
    void splinesAndBatches() {
        _flange.move(new Spline(new LIN(at(400, 0, 400)), new SPL(at(450, 50, 400)),
                new CIRC(at(500, 100, 400), at(550, 50, 400))).setJointVelocityRel(0.5));
        assertAt(at(550, 50, 400), _flange);
        final JointPosition target = new JointPosition(0.7, 0.6, -0.5, 0.4, -0.3, 0.2, 0.1);
        _flange.move(new SplineJP(new PTP(new JointPosition(0.2, 0, 0, 0, 0, 0, 0)), new PTP(target)));
        assertJoints(target);
        final LIN last = new LIN(at(300, 0, 300));
        // The batch runs its motions in order, each with its own blending; the container reports
        // the final LIN instance as the last one executed.
        final IMotionContainer batch = _flange.move(new MotionBatch(new PTP(target).setBlendingRel(0.2),
                new LIN(at(350, 0, 350)).setBlendingCart(10).setBlendingOri(0.1), last).setJointVelocityRel(0.5));
        assertSame(last, batch.getLastExecutedMotion());
        assertAt(at(300, 0, 300), _flange);
    }

    @Test
    void relativeMotions() {
        _flange.move(new CartesianPTP(at(500, 0, 400)));
        // offsets in the flange frame, whose y and z axes point against those of the world
        _flange.move(new RelativeLIN(10, 20, 30));
        assertAt(at(510, -20, 370), _flange);
        // Offsets given in the world frame apply as they stand: (510 + 10, -20 + 20, 370 + 30).
        _flange.move(new RelativeLIN(10, 20, 30, World.Current.getRootFrame()));
        assertAt(at(520, 0, 400), _flange);
        // Only the x offset is set, so the flange moves 5 along its own x, which matches world x.
        _flange.move(new RelativeSPL().setXOffset(5));
        assertAt(at(525, 0, 400), _flange);
        // Flange offsets flip y: the auxiliary (-100, -100, 0) lands at world (425, 100, 400) and
        // the end (-200, 0, 0) at (325, 0, 400).
        _flange.move(new RelativeCIRC(Transformation.ofRad(-100, -100, 0, 0, 0, 0),
                Transformation.ofRad(-200, 0, 0, 0, 0, 0)));
        assertAt(at(325, 0, 400), _flange);
    }

    @Test
    void asyncContainerTellsItsListener() throws InterruptedException {
        final LIN first = new LIN(at(400, 0, 400));
        final SPL second = new SPL(at(450, 0, 400));
        // The listener may be called off the test thread, so events go into a concurrent list and
        // the end of the container is signalled by a latch.
        final List<Object> events = new CopyOnWriteArrayList<>();
        final CountDownLatch finished = new CountDownLatch(1);
        final IMotionContainer container = _flange.moveAsync(new Spline(first, second), new IMotionContainerListener() {
            @Override
            public void onStateChanged(final ICommandContainer c, final ExecutionState state) {
                // Only finished states are recorded, so the list ends with a single FINISHED
                // entry.
                if (state.isFinished()) {
                    events.add(state);
                }
            }

            @Override
            public void motionStarted(final IMotion motion) {
                events.add("started " + motion);
            }

            @Override
            public void motionFinished(final IMotion motion) {
                events.add("finished " + motion);
            }

            @Override
            public void containerFinished(final IMotionContainer c) {
                finished.countDown();
            }
        });
        container.await();
        // containerFinished may arrive after await returns, hence the latch with a five-second
        // wait.
        assertTrue(finished.await(5, TimeUnit.SECONDS));
        assertEquals(List.of("started " + first, "finished " + first, "started " + second, "finished " + second,
                ExecutionState.FINISHED), events);
        assertTrue(container.isFinished());
        assertFalse(container.hasError());
        assertAt(at(450, 0, 400), _flange);
    }

    @Test
    void motionChecksCancelAndControllerErrors() {
        final JointPosition start = new JointPosition(0.3, 0, 0, 0, 0, 0, 0);
        assertThrows(IllegalArgumentException.class, () -> new PTP(start).setJointVelocityRel(1.5));
        assertThrows(IllegalArgumentException.class, () -> new Spline());
        assertThrows(IllegalArgumentException.class, () -> new SplineJP());

        final IMotionContainer first = _lbr.moveAsync(new PTP(start));
        // Queued behind the first motion and cancelled, it finishes without error, and the robot
        // stays at start.
        final IMotionContainer cancelled = _lbr.moveAsync(new PTP(new JointPosition(7)));
        cancelled.cancel();
        cancelled.await();
        first.await();
        assertTrue(cancelled.isFinished());
        assertFalse(cancelled.hasError());
        assertJoints(start);

        // the controller refuses a target outside the joint limits
        final PTP outside = new PTP(new JointPosition(4, 0, 0, 0, 0, 0, 0));
        // The first joint at 4 is outside the limits; move throws at once, while the async
        // container records the error and throws on await.
        assertThrows(MotionExecutionException.class, () -> _flange.move(outside));
        final IMotionContainer failed = _lbr.moveAsync(outside);
        assertThrows(MotionExecutionException.class, failed::await);
        assertTrue(failed.hasError());
        assertTrue(failed.getErrorMessage().contains("out of limits"), failed.getErrorMessage());
        // A NaN joint is refused as well, and the robot is left at start.
        assertThrows(MotionExecutionException.class,
                () -> _flange.move(new PTP(new JointPosition(Double.NaN, 0, 0, 0, 0, 0, 0))));
        assertJoints(start);

        // a motion cancelled part way stays where it stopped, its flange where its joints put it
        final PTP[] steps = new PTP[100];
        for (int i = 0; i < steps.length; i++) {
            // A hundred steps of 0.003 take joint 0 from 0.3 to 0.6.
            steps[i] = new PTP(new JointPosition(0.3 + 0.003 * (i + 1), 0, 0, 0, 0, 0, 0));
        }
        final IMotionContainer slow = _lbr.moveAsync(new SplineJP(steps));
        // Spins until joint 0 leaves 0.3, so the cancel hits a motion already under way.
        while (_lbr.getCurrentJointPosition().get(0) == 0.3) {
            Thread.onSpinWait();
        }
        slow.cancel();
        slow.await();
        final JointPosition stop = _lbr.getCurrentJointPosition();
        // The stop lies strictly between start and end, so the motion ran only in part.
        assertTrue(stop.get(0) > 0.3 && stop.get(0) < 0.6, stop::toString);
        // Forward kinematics of the stopped joints gives the flange's pose in the world.
        assertEquals(0, _lbr.getForwardKinematics(stop).getTransformation()
                .distanceTo(_lbr.getCurrentCartesianPosition(_flange).transformationFromWorld()), 1e-9);
        assertJoints(stop);
    }
}
