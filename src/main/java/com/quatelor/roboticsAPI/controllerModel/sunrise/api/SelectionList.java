/*
 * Groups selective assignments into Selection objects. Each new assignment goes to the first
 * selection that accepts it, otherwise into a new selection. SegmentedMessageSerializer iterates
 * the groups to write one segment each.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Stores a list of Selections. It is used for verification and serialization of selections.
 *
 *
 */
public class SelectionList implements Iterable<Selection>
{
    private final List<Selection> _selections;

    public SelectionList()
    {
        _selections = new ArrayList<Selection>();
    }

    /**
     * Selection.add accepts into an empty selection or into one already holding an assignment for
     * the same in port, so a new Selection always accepts. A duplicate in port, out port and level
     * makes Selection.add throw IllegalArgumentException, which propagates from here.
     */
    void add(SelectiveAssignment assignment)
    {
        if (assignment == null)
        {
            throw new IllegalArgumentException("assignment is null");
        }

        for (Selection sel : _selections)
        {
            if (sel.add(assignment))
            {
                return;
            }
        }

        //new selection
        Selection sel = new Selection();
        sel.add(assignment);
        _selections.add(sel);
    }

    @Override
    public String toString()
    {
        final StringBuilder buffer = new StringBuilder();
        for (Selection sel : _selections)
        {
            buffer.append(sel.toString());
            buffer.append("----------------------------\r\n");
        }
        return buffer.toString();
    }

    @Override
    public Iterator<Selection> iterator()
    {
        return _selections.iterator();
    }

    /**
     * Matches destinations by identity and returns the first selection containing the port; throws
     * IllegalArgumentException when none does.
     */
    public Selection getSelection(InPort inport)
    {
        for (Selection sel : _selections)
        {
            for (InPort dest : sel.getDestinations())
            {
                if (dest == inport)
                {
                    return sel;
                }
            }
        }
        throw new IllegalArgumentException("no selection for inport found: " + inport);
    }
}
