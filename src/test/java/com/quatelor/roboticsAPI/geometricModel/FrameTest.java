/*
 * Checks the frame tree through three independent tests, each building its own objects, so no
 * state carries from one test to the next. The first composes the transformation between two
 * frames through their shared parent. The second attaches a PhysicalObject under a frame, checks
 * the parent and child links and the pose that follow, then detaches it and checks that the trees
 * are split. The third copies a frame under another parent and checks that its redundancy
 * collection is copied through copy().
 */
package com.quatelor.roboticsAPI.geometricModel;

import static org.junit.jupiter.api.Assertions.assertArrayEquals;
import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotSame;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertSame;
import static org.junit.jupiter.api.Assertions.assertThrows;

import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.params.IParameterSet;

import java.util.List;

import org.junit.jupiter.api.Test;

/**
 * The transformation between two frames of one tree, attaching and detaching objects, copying a
 * frame with its redundancy information.
 */
class FrameTest
{
    private static final double EPS = 1e-9;

    @Test
    void transformationBetweenFramesGoesThroughTheirCommonParent()
    {
        final SpatialObject base = new SpatialObject("base");
        // a is shifted 100 along base x and turned pi/2 about z, so its x axis points along base y
        // and its y axis along base -x.
        final ObjectFrame a = base.addChildFrame("a", Transformation.ofRad(100, 0, 0, Math.PI / 2, 0, 0));
        // b lies 50 along a's y axis, which is base -x, so b sits at base (50, 0, 0) with a's
        // rotation of pi/2 about z.
        final ObjectFrame b = base.addChildFrame("b", a, Transformation.of(0, 50, 0));
        final ObjectFrame c = base.addChildFrame("c", Transformation.of(0, 0, 20));
        // c, seen from b: the offset c - b = (-50, 0, 20) is turned back by -pi/2 about z, giving
        // (0, 50, 20) with rotation -pi/2, as asserted below.
        final Transformation bToC = b.transformationTo(c);
        assertArrayEquals(new double[] { 0, 50, 20, -Math.PI / 2, 0, 0 },
                XyzAbcTransformation.of(bToC).toArray(), EPS);
        // The chain of frames found between b and c must give the same transformation, so its
        // distance to bToC is zero.
        assertEquals(0, b.findFrameChainTo(c).getTransformation().distanceTo(bToC), EPS);
    }

    @Test
    void attachedObjectMovesWithItsParentUntilDetached()
    {
        final SpatialObject table = new SpatialObject("table");
        final PhysicalObject box = new PhysicalObject("box");
        final ObjectFrame top = table.addChildFrame("top", Transformation.of(0, 0, 800));
        // The box's root sits 10 along x in top, and top is 800 up on the table, so from the
        // table's root the box is at (10, 0, 800).
        box.attachTo(top, Transformation.of(10, 0, 0));
        assertSame(table, box.getParent());
        assertEquals(List.of(box), table.getChildren());
        assertEquals(Vector.of(10, 0, 800), table.getRootFrame().transformationTo(box.getRootFrame()).getTranslation());
        // Attaching the table to a frame of its own child would close a cycle, so the call must
        // throw.
        assertThrows(IllegalArgumentException.class, () -> table.attachTo(box.getRootFrame()));

        box.detach();
        assertNull(box.getParent());
        assertEquals(List.of(), table.getChildren());
        // Once detached, the box's tree no longer joins the table's, so no path exists between top
        // and the box's root.
        assertThrows(PathNotFoundException.class, () -> top.transformationTo(box.getRootFrame()));
    }

    @Test
    void copyKeepsThePoseAndCopiesTheRedundancy()
    {
        final SpatialObject base = new SpatialObject("base");
        final ObjectFrame other = base.addChildFrame("other", Transformation.ofRad(5, 5, 5, 1, 0, 0));
        final ObjectFrame p = base.addChildFrame("p", Transformation.ofRad(1, 2, 3, 0.1, 0.2, 0.3));
        final Redundancy redundancy = new Redundancy();
        p.setRedundancyInformation("robot", redundancy);

        // The copy hangs under other, yet the zero distances below show it keeps p's pose rather
        // than re-applying p's offset from base under other.
        final Frame copy = p.copyWithRedundancy(other);
        assertSame(other, copy.getParent());
        assertEquals(0, copy.distanceTo(p), EPS);
        assertEquals(0, copy.rotationalDistanceTo(p), EPS);
        // The copy holds a new collection made by copy(), not the instance set on p.
        assertNotSame(redundancy, copy.getRedundancyInformation("robot"));
        assertEquals(Redundancy.class, copy.getRedundancyInformation("robot").getClass());
    }

    /**
     * Every copy() returns a fresh instance, which lets the test tell the copy from the original
     * by identity.
     */
    private static final class Redundancy implements IRedundancyCollection
    {
        @Override
        public IParameterSet getAllParameters()
        {
            return null;
        }

        @Override
        public IRedundancyCollection copy()
        {
            return new Redundancy();
        }
    }
}
