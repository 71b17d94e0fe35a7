package com.quatelor.standin;

import java.util.Arrays;
import java.util.stream.IntStream;

/**
 * The kinematic model of the controller's stand-in ({@link ControllerStandIn}): the LBR as a chain of seven revolute
 * joints from the robot base, which is the world, to the flange. Joint i turns about the z axis of its link; the next
 * link lies {@code OFFSETS[i]} mm along that axis and is twisted by {@code TWISTS[i]} about its x axis. All joints at 0
 * stretch the arm up the world's z axis, the flange turned half a turn about it ({@code FLANGE_TURN}), so that a
 * flange bent down in the plane of the arm has its x axis along the world's. Frames are 3x4 matrices, row first, in mm.
 * <p>
 * Status and turn follow from the signs of the joints: status bit 0, 1 and 2 is set when joint 2, 4 and 6 is
 * negative, turn bit i when joint i + 1 is; E1 is joint 3. Inverse kinematics is solved numerically, in damped Newton
 * steps from the joints it is given, to which the status and turn a request asks for give their signs first. Joints
 * outside the joint limits are no answer: it seeks again from other joints, and where none reach the frame inside the
 * limits, the frame counts as one it cannot reach.
 */
final class Kinematics {
    /** The arm's links: base to shoulder, shoulder to elbow, elbow to wrist, wrist to flange, in mm. */
    private static final double BASE_SHOULDER = 340, SHOULDER_ELBOW = 400, ELBOW_WRIST = 400, WRIST_FLANGE = 126;
    /** Per joint: how far along its axis the next link lies, and its twist to the next axis. */
    private static final double[] OFFSETS = { BASE_SHOULDER, 0, SHOULDER_ELBOW, 0, ELBOW_WRIST, 0, WRIST_FLANGE };
    private static final double[] TWISTS = { -Math.PI / 2, Math.PI / 2, Math.PI / 2, -Math.PI / 2, -Math.PI / 2,
            Math.PI / 2, 0 };
    /** The flange's turn about joint 7's axis at its 0. */
    private static final double FLANGE_TURN = Math.PI;
    /** How many mm a turn of 1 rad counts as in the Newton steps, and how near they must come to a frame. */
    private static final double LEVER = 1000, NEAR = 1e-9;

    private Kinematics() {
    }

    /** @return the flange frame of the joints */
    static double[] forward(double[] joints) {
        return chain(joints, new double[7][]);
    }

    /** @return status, turn and E1 of the joints */
    static double[] redundancy(double[] joints) {
        int turn = 0;
        for (int i = 0; i < 7; i++) {
            turn |= joints[i] < 0 ? 1 << i : 0;
        }
        return new double[] { (turn >> 1 & 1) | (turn >> 2 & 2) | (turn >> 3 & 4), turn, joints[2] };
    }

    /**
     * The joints of a flange frame inside the joint limits min and max, from the given joints on; joint 3 stays at e1
     * unless it is NaN. A status and turn (-1: none) give the joints their signs first; where the joints found have
     * another status or turn, or lie outside the limits, they are sought again from joints of those signs 0.5, 1 and
     * 1.5 from 0, and the first inside the limits with both is answered, else the first inside the limits.
     *
     * @throws IllegalArgumentException
     *             if no joints reach the frame inside the limits
     */
    static double[] inverse(double[] frame, double[] start, double e1, int status, int turn, double[] min,
            double[] max) {
        double[] first = null;
        for (double size : new double[] { 0, 0.5, 1, 1.5 }) {
            double[] q = size == 0 ? start : Arrays.stream(start).map(x -> size).toArray();
            try {
                double[] found = solve(frame, steer(q, status, turn), e1);
                if (IntStream.range(0, 7).anyMatch(i -> !(found[i] >= min[i] && found[i] <= max[i]))) {
                    continue;
                }
                double[] redundancy = redundancy(found);
                if ((status < 0 || redundancy[0] == status) && (turn < 0 || redundancy[1] == turn)) {
                    return found;
                }
                first = first != null ? first : found;
            } catch (IllegalArgumentException e) {
                // sought again
            }
        }
        if (first == null) {
            throw new IllegalArgumentException("no joints inside the limits reach the frame " + Arrays.toString(frame));
        }
        return first;
    }

    /** @return the joints with the signs a status and turn give them (-1: none), at least 0.1 from 0 */
    private static double[] steer(double[] joints, int status, int turn) {
        double[] steered = joints.clone();
        for (int i = 0; i < 7; i++) {
            int negative = i % 2 == 1 && status >= 0 ? status >> i / 2 & 1 : turn >= 0 ? turn >> i & 1 : -1;
            if (negative >= 0) {
                steered[i] = (negative == 1 ? -1 : 1) * Math.max(Math.abs(joints[i]), 0.1);
            }
        }
        return steered;
    }

    /**
     * The joints of a flange frame in damped Newton steps from the given joints; joint 3 stays at e1 unless it is NaN.
     *
     * @throws IllegalArgumentException
     *             if the steps do not reach the frame
     */
    private static double[] solve(double[] frame, double[] start, double e1) {
        double[] q = start.clone();
        q[2] = Double.isNaN(e1) ? q[2] : e1;
        for (int step = 0; step < 500; step++) {
            double[][] axes = new double[7][];
            double[] t = chain(q, axes), turn = turn(t, frame), e = new double[6];
            for (int i = 0; i < 3; i++) {
                e[i] = frame[4 * i + 3] - t[4 * i + 3];
                e[3 + i] = LEVER * turn[i];
            }
            if (Math.sqrt(dot(e, e)) < NEAR) {
                return Arrays.stream(q).map(x -> Math.IEEEremainder(x, 2 * Math.PI)).toArray();
            }
            double[][] j = new double[6][7];
            for (int k = 0; k < 7; k++) {
                if (k != 2 || Double.isNaN(e1)) {
                    double[] z = Arrays.copyOf(axes[k], 3), lever = ControllerStandIn.cross(z,
                            new double[] { t[3] - axes[k][3], t[7] - axes[k][4], t[11] - axes[k][5] });
                    for (int i = 0; i < 3; i++) {
                        j[i][k] = lever[i];
                        j[3 + i][k] = LEVER * z[i];
                    }
                }
            }
            double[] dq = step(j, e, Math.min(1, Math.sqrt(dot(e, e))));
            double largest = Arrays.stream(dq).map(Math::abs).max().getAsDouble(), scale = Math.min(1, 0.3 / largest);
            for (int k = 0; k < 7; k++) {
                q[k] += scale * dq[k];
            }
        }
        throw new IllegalArgumentException("no joints reach the frame " + Arrays.toString(frame));
    }

    /** @return the turn from the rotation of frame a to that of frame b in the world, its axis times its angle */
    private static double[] turn(double[] a, double[] b) {
        double[] r = ControllerStandIn.mul(b, ControllerStandIn.invert(a)), axis = new double[3];
        double[] s = { (r[9] - r[6]) / 2, (r[2] - r[8]) / 2, (r[4] - r[1]) / 2 };
        double sin = Math.sqrt(dot(s, s)), cos = (r[0] + r[5] + r[10] - 1) / 2, angle = Math.atan2(sin, cos);
        if (sin > 1e-6 || cos > 0) {
            return Arrays.stream(s).map(x -> sin > 0 ? x * angle / sin : x).toArray();
        }
        // half a turn: r = 2 axis axis^T - 1, the axis read from its largest diagonal element
        int i = r[0] > r[5] ? (r[0] > r[10] ? 0 : 2) : r[5] > r[10] ? 1 : 2;
        for (int k = 0; k < 3; k++) {
            axis[k] = k == i ? Math.sqrt((r[5 * i] + 1) / 2) : (r[4 * i + k] + r[4 * k + i]) / 4;
        }
        return Arrays.stream(axis).map(x -> x * angle / Math.sqrt(dot(axis, axis))).toArray();
    }

    /** @return the damped least squares step J^T (J J^T + damping I)^-1 e */
    private static double[] step(double[][] j, double[] e, double damping) {
        double[][] a = new double[6][7];
        for (int r = 0; r < 6; r++) {
            for (int c = 0; c < 6; c++) {
                a[r][c] = dot(j[r], j[c]) + (r == c ? damping : 0);
            }
            a[r][6] = e[r];
        }
        for (int p = 0; p < 6; p++) {
            for (int r = p + 1; r < 6; r++) {
                double f = a[r][p] / a[p][p];
                for (int c = p; c < 7; c++) {
                    a[r][c] -= f * a[p][c];
                }
            }
        }
        double[] y = new double[6], dq = new double[7];
        for (int r = 5; r >= 0; r--) {
            double s = a[r][6];
            for (int c = r + 1; c < 6; c++) {
                s -= a[r][c] * y[c];
            }
            y[r] = s / a[r][r];
        }
        for (int k = 0; k < 7; k++) {
            for (int r = 0; r < 6; r++) {
                dq[k] += j[r][k] * y[r];
            }
        }
        return dq;
    }

    /** The flange frame of the joints; fills each joint's axis and its origin, x, y, z each, into axes. */
    private static double[] chain(double[] joints, double[][] axes) {
        double[] t = { 1, 0, 0, 0, 0, 1, 0, 0, 0, 0, 1, 0 };
        for (int i = 0; i < 7; i++) {
            axes[i] = new double[] { t[2], t[6], t[10], t[3], t[7], t[11] };
            double angle = joints[i] + (i == 6 ? FLANGE_TURN : 0), c = Math.cos(angle), s = Math.sin(angle);
            double ct = Math.cos(TWISTS[i]), st = Math.sin(TWISTS[i]);
            t = ControllerStandIn.mul(t, new double[] { c, -s * ct, s * st, 0, s, c * ct, -c * st, 0, 0, st, ct,
                    OFFSETS[i] });
        }
        return t;
    }

    private static double dot(double[] a, double[] b) {
        double s = 0;
        for (int i = 0; i < a.length; i++) {
            s += a[i] * b[i];
        }
        return s;
    }
}
