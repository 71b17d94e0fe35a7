package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.deviceModel.PoseInformation;
import com.quatelor.roboticsAPI.geometricModel.connections.IFrameConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.IQueryConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.ITransformationConnection;
import com.quatelor.roboticsAPI.geometricModel.connections.QueryType;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutionException;

/**
 * The path of frames from a source frame up to the first common ancestor of source and target
 * (the root of the chain) and down to a target frame.
 */
public final class FrameChain
{
    /**
     * The elements form a singly linked list from source to target. _root is the element of the
     * common ancestor somewhere on that list.
     */
    private final FrameChainElement _source;
    private final FrameChainElement _root;
    private final FrameChainElement _target;

    private FrameChain(final FrameChainElement source, final FrameChainElement root,
            final FrameChainElement target)
    {
        _source = source;
        _root = root;
        _target = target;
    }

    /**
     * Creates the chain between two frames.
     *
     * @param source
     *        the source frame
     * @param target
     *        the target frame, or null for the chain from the source up to the root of its tree
     * @return the chain, or null if the frames are not connected
     */
    public static FrameChain create(final AbstractFrame source, final AbstractFrame target)
    {
        // Both path lists are used as running from the given frame up to the root of its tree, so
        // the last entry of up is that root.
        final List<AbstractFrame> up = TreeUtilities.getPathToRoot(source, false);
        // Without a target, the chain ends at the root of the source's tree.
        final AbstractFrame common = target == null ? up.get(up.size() - 1)
                : TreeUtilities.findCommonRoot(source, target, false);
        // Frames in different trees have no common ancestor.
        if (common == null)
        {
            return null;
        }
        final List<AbstractFrame> down = TreeUtilities.getPathToRoot(target == null ? common : target, false);
        FrameChainElement next = null;
        FrameChainElement last = null;
        // The target side is built backwards from the target. Each new element links to the one
        // made before it, so the list reads from just below the common ancestor down to the
        // target. last keeps the first element made, which is the target's.
        for (final AbstractFrame frame : down.subList(0, down.indexOf(common)))
        {
            next = new FrameChainElement(frame, next);
            last = last == null ? next : last;
        }
        // The ancestor links to the target side. When the target is the ancestor itself, or null,
        // its next stays null.
        next = new FrameChainElement(common, next);
        final FrameChainElement root = next;
        // This walks the source side from just below the ancestor down to index 0, the source,
        // prepending each element. Example: up = [S, A, R] and down = [T, R] give S → A → R → T.
        for (int i = up.indexOf(common) - 1; i >= 0; i--)
        {
            next = new FrameChainElement(up.get(i), next);
        }
        // When no frames lie below the ancestor on the target side, the root element is also the
        // target.
        return new FrameChain(next, root, last == null ? root : last);
    }

    /**
     * Creates the chain between the frames of two elements.
     *
     * @param source
     *        the element of the source frame
     * @param target
     *        the element of the target frame
     * @return the chain, or null if the frames are not connected
     */
    public static FrameChain create(final FrameChainElement source, final FrameChainElement target)
    {
        // Only the frames of the elements are used; the elements themselves are not reused.
        return create(source.getFrame(), target.getFrame());
    }

    public FrameChainElement getSource()
    {
        return _source;
    }

    public FrameChainElement getTarget()
    {
        return _target;
    }

    /**
     * @return the element of the first common ancestor of source and target
     */
    public FrameChainElement getRoot()
    {
        return _root;
    }

    /**
     * @return the first common ancestor of source and target
     */
    public Frame getRootFrame()
    {
        return (Frame) _root.getFrame();
    }

    /**
     * Determines whether a frame lies on this chain.
     *
     * @param frame
     *        the frame
     * @return true if the frame is one of the frames of the chain
     */
    public boolean isOnPath(final AbstractFrame frame)
    {
        // Frames are compared by identity, and source, root and target all count as on the path.
        for (FrameChainElement element = _source; element != null; element = element.getNext())
        {
            if (element.getFrame() == frame)
            {
                return true;
            }
        }
        return false;
    }

    /**
     * @return true if all frames of the chain are connected statically
     */
    public boolean isStatic()
    {
        // The loop stops at the last element, which has no connection to a next frame. A chain of
        // one frame therefore counts as static.
        for (FrameChainElement element = _source; element.hasNext(); element = element.getNext())
        {
            if (!(element.getConnectionToNextFrame() instanceof ITransformationConnection))
            {
                return false;
            }
        }
        return true;
    }

    /**
     * Calculates the current transformation from the source frame to the target frame.
     *
     * @return the transformation
     */
    public Transformation getTransformation()
    {
        // Only the measured transformation is requested, with a null query context.
        return getTransformations(Collections.singletonList(QueryType.MEASURED), null).get(QueryType.MEASURED);
    }

    /**
     * Calculates the transformations from the source frame to the target frame. The
     * {@link IQueryConnection}s of the chain are queried for each type; the other connections give
     * their measured (current) or commanded transformation.
     *
     * @param queryTypes
     *        the kinds of transformations
     * @param queryContext
     *        the context handed to the query processors, or null
     * @return the transformation of each kind
     */
    public Map<QueryType, Transformation> getTransformations(final Collection<QueryType> queryTypes,
            final Object queryContext)
    {
        // Every requested type starts from the identity, so a chain of one frame gives the
        // identity. An empty type list gives an empty map.
        final Map<QueryType, Transformation> result = new HashMap<QueryType, Transformation>();
        for (final QueryType type : queryTypes)
        {
            result.put(type, Transformation.IDENTITY);
        }
        for (FrameChainElement element = _source; element.hasNext(); element = element.getNext())
        {
            // Each connection is queried once for all types, not once per type.
            final Map<QueryType, ITransformation> step =
                    query(element.getConnectionToNextFrame(), queryTypes, queryContext);
            for (final QueryType type : queryTypes)
            {
                final ITransformation parentToChild = step.get(type);
                // Connections give the parent-to-child transformation, so stepping from a child up
                // to its parent needs the inverse. Example: S directly below R with transformation
                // T gives T⁻¹ for the chain S → R.
                result.put(type, result.get(type).compose(element.isNextParent() ? parentToChild.invert()
                        : parentToChild));
            }
        }
        return result;
    }

    private static Map<QueryType, ITransformation> query(final IFrameConnection connection,
            final Collection<QueryType> queryTypes, final Object queryContext)
    {
        final Map<QueryType, ITransformation> result = new HashMap<QueryType, ITransformation>();
        if (connection instanceof IQueryConnection)
        {
            final IQueryConnection queryConnection = (IQueryConnection) connection;
            final Map<QueryType, List<ITransformation>> answer;
            // This blocks on the future until the processor answers. The caught ExecutionException
            // is java.util.concurrent's, not the one in executionModel.
            try
            {
                answer = queryConnection.getQueryProcessor().processQuery(queryTypes,
                        Collections.singletonList(queryConnection), queryContext).get();
            }
            catch (final ExecutionException e)
            {
                // The failure is rethrown unchecked, with the processor's own failure as the
                // cause.
                throw new IllegalStateException("Query of " + connection + " failed", e.getCause());
            }
            catch (final InterruptedException e)
            {
                // Restoring the interrupt flag lets callers further up still see the interruption.
                Thread.currentThread().interrupt();
                throw new IllegalStateException("Query of " + connection + " interrupted", e);
            }
            for (final QueryType type : queryTypes)
            {
                // Only this one connection was queried, so the first entry of each type is its
                // answer. The processor must answer every requested type, or get(0) is called on
                // null.
                result.put(type, answer.get(type).get(0));
            }
        }
        else
        {
            // Every connection that is not a query connection must also be an
            // ITransformationProvider, or this cast throws ClassCastException.
            final PoseInformation pose = ((ITransformationProvider) connection).getPoseInformation();
            for (final QueryType type : queryTypes)
            {
                // Every type other than COMMANDED, including MEASURED, takes the current
                // transformation.
                result.put(type, type == QueryType.COMMANDED ? pose.getCommandedTransformation()
                        : pose.getCurrentTransformation());
            }
        }
        return result;
    }
}
