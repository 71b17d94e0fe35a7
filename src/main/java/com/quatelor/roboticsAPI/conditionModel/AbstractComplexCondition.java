package com.quatelor.roboticsAPI.conditionModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Logical combination of two or more basic conditions.
 */
public abstract class AbstractComplexCondition extends AbstractCondition
{

    /**
     * Holds at least one condition, and none of them is null. The list is fixed size in the
     * single-condition form.
     */
    private final List<ICondition> _conditionsList;

    /**
     * Constructor
     *
     * @param condition
     *            - ICondition
     */
    protected AbstractComplexCondition(ICondition condition)
    {
    	if(condition == null)
    	{
    		throw new IllegalArgumentException("Condition is null");
    	}

        // An immutable single-element list; this form is used for the NotCondition-style wrapper.
        _conditionsList = Collections.singletonList(condition);
    }

    /**
     * Constructor
     *
     * @param condition1
     *            - ICondition
     * @param condition2
     *            - ICondition
     * @param conditions
     *            - variable number of additional ICondition elements
     */
    protected AbstractComplexCondition(ICondition condition1, ICondition condition2, ICondition ... conditions)
    {
        if(condition1 == null)
        {
            throw new IllegalArgumentException("Condition 1 is null");
        }

        if(condition2 == null)
        {
            throw new IllegalArgumentException("Condition 2 is null");
        }

        // Capacity is the extras plus the two required operands.
        _conditionsList = new ArrayList<>(conditions.length + 2);
        _conditionsList.add(condition1);
        _conditionsList.add(condition2);

        for(final ICondition condition : conditions)
        {
        	if(condition == null)
        	{
        		// Numbers are 1-based. Example: with conditions 1 and 2 present, a null first
        		// extra is reported as "Condition 3".
        		final int condNr = _conditionsList.size() + 1;
        		throw new IllegalArgumentException("Condition " + condNr + " is null");
        	}

            _conditionsList.add(condition);
        }
    }

    /**
     * Getter for the conditions list
     *
     * @return conditions - unmodifiable list of ICondition
     */
    public List<ICondition> getConditions()
    {
        return Collections.unmodifiableList(_conditionsList);
    }

    /**
     * Prints the prettified expression of this statement in Natural Language
     * 
     * @param combiner
     *            - combination - AND, OR, XOR
     * @return String
     */
    protected String toString(String combiner)
    {
        StringBuilder sb = new StringBuilder();

        // Example: A, B, C with "AND" gives "(A AND B AND C)"; a single condition gives "(A)".
        for (int i = 0; i < _conditionsList.size(); i++) {
            if (i == 0) {
                sb.append('(');
            }

            sb.append(_conditionsList.get(i).toString());

            if (i + 1 == _conditionsList.size()) {
                sb.append(')');
            } else {
                sb.append(' ');
                sb.append(combiner);
                sb.append(' ');
            }
        }

        return sb.toString();
    }

    @Override
    public String getControllerName() {
        // If the first condition names no controller, the whole result is null and the others are
        // not checked.
        String controllerName = getControllerNameOfCondition(0);
        if (controllerName == null)
        {
            return null;
        }
        // all conditions need to target the same controller as this complex condition will be associated with one
        // controller
        for (int i = 1; i < _conditionsList.size(); i++) {
            String nextControllerName = getControllerNameOfCondition(i);
            // A null name on a later condition also counts as a mismatch and throws.
            if (!controllerName.equals(nextControllerName)) {
                throw new IllegalStateException(String.format(
                        "Conditions in %s target different controllers. This is not suported.", this));
            }
        }
        return controllerName;
    }

    private String getControllerNameOfCondition(int index) {
        // Conditions that are not AbstractCondition report no controller, which is null.
        return _conditionsList.get(index) instanceof AbstractCondition ? ((AbstractCondition) _conditionsList
                .get(index)).getControllerName() : null;
    }
}
