package com.quatelor.roboticsAPI.controllerModel.sunrise.execution;

import com.quatelor.roboticsAPI.controllerModel.sunrise.SPRUtilities;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.ISprIdMapping;
import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SPR;

import java.util.ArrayList;
import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Implements the {@link ISprIdMapping} interface. Contains a stack of {@link SPRRuntime}s.
 */
public class SprStack implements ISprIdMapping
{

    /**
     * Sorted by id, so the last key is always the most recently pushed runtime, which is the top
     * of the stack.
     */
    private final SortedMap<Long, SPRRuntime> _runtimesById = new TreeMap<Long, SPRRuntime>();

    /**
     * Keyed by identity, so two equal but distinct SPR objects keep separate ids.
     */
    private final Map<SPR, Long> _idsBySpr = new IdentityHashMap<SPR, Long>();

    /**
     * Adds an SPR runtime. The id must be bigger than all previously added ids.
     * 
     * @param runtime
     *        the SPR runtime to be added.
     * @throws NullPointerException
     *         if runtime is <code>null</code>.
     * @throws IllegalStateException
     *         if a SPR runtime with an equal or bigger id has been added already.
     */
    public synchronized void push(SPRRuntime runtime)
    {
        // Ids must strictly increase; for example, after ids 5 and 7, pushing 7 or 6 throws and
        // pushing 8 succeeds.
        Objects.requireNonNull(runtime);

        if (!_runtimesById.isEmpty() && runtime.getId() <= _runtimesById.lastKey())
        {
            throw new IllegalStateException("Can't add SPR runtime " + runtime.getSPRIdString()
                    + " because an SPR runtime with id " + SPRUtilities.sprIdToString(_runtimesById.lastKey())
                    + " was already added");
        }

        _runtimesById.put(runtime.getId(), runtime);
        _idsBySpr.put(runtime.getSPR(), runtime.getId());
        // Wakes threads waiting on this stack for a change in its contents.
        notifyAll();
    }

    /**
     * @return the number of SPR runtimes.
     */
    public synchronized int size()
    {
        return _runtimesById.size();
    }

    /**
     * Removes the specified SPR runtime.
     * 
     * @param runtime
     *        the SPR runtime to be removed.
     * @throws IllegalArgumentException
     *         if the specified SPR runtime has not been added.
     */
    public synchronized void remove(SPRRuntime runtime)
    {
        final long id = runtime.getId();

        // Identity check: another runtime object with the same id cannot remove the stored one.
        if (_runtimesById.get(id) != runtime)
        {
            throw new IllegalArgumentException("Cannot remove SPR runtime " + runtime.getSPRIdString());
        }

        _runtimesById.remove(id);

        final SPR spr = runtime.getSPR();
        final Long associatedSprId = _idsBySpr.get(spr);

        // The SPR entry is dropped only if it still points at this id, so a later runtime pushed
        // for the same SPR keeps its mapping.
        if (associatedSprId != null && associatedSprId.equals(id))
        {
            _idsBySpr.remove(spr);
        }

        notifyAll();
    }

    @Override
    public synchronized long getRuntimeId(SPR spr)
    {
        Long id = _idsBySpr.get(spr);
        // 0 means the SPR has no runtime on the stack.
        return id == null ? 0L : id;
    }

    /**
     * @param id
     *        the ID.
     * @return the SPR runtime linked to the specified ID, if any, <code>null</code> otherwise.
     */
    public synchronized SPRRuntime getSprRuntime(long id)
    {
        return _runtimesById.get(id);
    }

    /**
     * @return the list of SPR runtimes, from top to bottom.
     */
    public synchronized List<SPRRuntime> allSprRuntimesTopToBottom()
    {
        List<SPRRuntime> result = new ArrayList<SPRRuntime>(_runtimesById.values());
        // Ascending id order reversed, so the newest runtime comes first.
        Collections.reverse(result);
        return result;
    }
}
