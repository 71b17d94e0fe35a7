/*
 * Turns And, Or, Xor and Not conditions into one condition expression string by recursing over
 * their child conditions. Nested complex conditions call back into mapToSunriseConditionString. A
 * leaf condition is handed to the mapper the shared table finds for it, and the ConditionType tag
 * on the token decides which leaf method is used. Trigger and event mapping take the same path, so
 * the tag, not the entry point, decides how leaves are rendered.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.mapping;

import com.quatelor.roboticsAPI.conditionModel.ICondition;
import com.quatelor.roboticsAPI.conditionModel.AbstractComplexCondition;
import com.quatelor.roboticsAPI.conditionModel.AndCondition;
import com.quatelor.roboticsAPI.conditionModel.NotCondition;
import com.quatelor.roboticsAPI.conditionModel.OrCondition;
import com.quatelor.roboticsAPI.conditionModel.XorCondition;
import com.quatelor.roboticsAPI.controllerModel.mapping.AbstractMapper;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;

public class ComplexConditionMapper extends AbstractConditionMapper
{
    /**
     * The fixed set of condition classes the table routes to this mapper; the unmodifiable wrapper
     * keeps callers from changing it.
     */
    private static final Collection<Class<?>> MAPPING_TYPES = Collections.unmodifiableCollection(Arrays.asList(
            new Class<?>[]
            { AndCondition.class, OrCondition.class, XorCondition.class, NotCondition.class }));

    @Override
    public Collection<Class<?>> getMappingTypes()
    {
        return MAPPING_TYPES;
    }

    @Override
    public String mapToSunriseConditionString(SunriseMappingToken info, ICondition condition)
    {
        StringBuilder retValue = new StringBuilder();

        // Dispatch is by instanceof, and anything that is not one of the four complex types is
        // treated as a leaf. Example: And(a, Or(b, c)) gives "(A && (B || C))", where A, B and C
        // are the leaf strings.
        if (condition instanceof AndCondition)
        {
            retValue.append(getComplexConditionString((AbstractComplexCondition) condition, " && ", info));
        }
        else if (condition instanceof OrCondition)
        {
            retValue.append(getComplexConditionString((AbstractComplexCondition) condition, " || ", info));
        }
        else if (condition instanceof XorCondition)
        {
            retValue.append(getComplexXorConditionString((AbstractComplexCondition) condition, info));
        }
        else if (condition instanceof NotCondition)
        {
            retValue.append(getComplexNotConditionString((AbstractComplexCondition) condition, info));
        }
        else
        {
            retValue.append(getMappedSunriseConditionString(condition, info));
        }
        return retValue.toString();
    }

    private String getMappedSunriseConditionString(ICondition condition, SunriseMappingToken info)
    {
        // A leaf mapper that does not implement IConditionMapper cannot render a string, so it
        // raises UnsupportedOperationException instead.
        AbstractMapper<SunriseMappingToken> mapper = getMapperTable().findMapper(condition);

        if (mapper instanceof IConditionMapper)
        {
            final Object conditionType = info.getTag("ConditionType");
            // STOP_CONDITION uses the plain string method, while TRIGGER_CONDITION and
            // EVENT_CONDITION use their own methods, matching the tag set by mapStopConditions,
            // mapTrigger or mapEvent.
            switch ((ConditionTypes) conditionType)
            {
            case STOP_CONDITION:
                return ((IConditionMapper) mapper).mapToSunriseConditionString(info, condition);
            case TRIGGER_CONDITION:
                return ((IConditionMapper) mapper).mapTriggerCondition(condition, info);
            case EVENT_CONDITION:
                return ((IConditionMapper) mapper).mapEventCondition(condition, info);
            default:
                throw new IllegalArgumentException("ConditionType " + conditionType.toString()
                        + " is not supported!");
            }
        }
        else
        {
            throw new UnsupportedOperationException(String.format(
                    "No mapper for Condition '%s' supports using it with Complex Conditions.", condition.getClass()));
        }
    }

    /**
     * Joins the children with the operator inside one pair of parentheses, so children a, b, c
     * with " || " give "(a || b || c)". A single child gives "(a)", and no children give an empty
     * string.
     */
    private String getComplexConditionString(AbstractComplexCondition cond, String operator, SunriseMappingToken info)
    {
        StringBuilder retValue = new StringBuilder();
        for (int i = 0; i < cond.getConditions().size(); i++)
        {
            if (i == 0)
            {
                retValue.append("(");
            }

            retValue.append(mapToSunriseConditionString(info, cond.getConditions().get(i)));
            if (i + 1 == cond.getConditions().size())
            {
                retValue.append(")");
            }
            else
            {
                retValue.append(operator);
            }
        }
        return retValue.toString();
    }

    /**
     * Builds exclusive-or as "((!A && B) || (A && !B))" from the first two children, mapping each
     * child once and reusing its string.
     */
    private String getComplexXorConditionString(AbstractComplexCondition cond, SunriseMappingToken info)
    {
        StringBuilder retValue = new StringBuilder();

        String conditionA = mapToSunriseConditionString(info, cond.getConditions().get(0));
        String conditionB = mapToSunriseConditionString(info, cond.getConditions().get(1));

        retValue.append("(");
        retValue.append("(!");
        retValue.append(conditionA);
        retValue.append(" && ");
        retValue.append(conditionB);
        retValue.append(")");
        retValue.append(" || ");
        retValue.append("(");
        retValue.append(conditionA);
        retValue.append(" && !");
        retValue.append(conditionB);
        retValue.append(")");
        retValue.append(")");

        return retValue.toString();
    }

    /**
     * Negates only the first child, wrapped in parentheses as "!(A)".
     */
    private String getComplexNotConditionString(AbstractComplexCondition cond, SunriseMappingToken info)
    {
        StringBuilder retValue = new StringBuilder();

        retValue.append("!");
        retValue.append("(");
        retValue.append(mapToSunriseConditionString(info, cond.getConditions().get(0)));
        retValue.append(")");

        return retValue.toString();
    }

    /**
     * Uses the same recursive path; the ConditionType tag already on the token still decides how
     * leaves are mapped.
     */
    @Override
    public String mapTriggerCondition(ICondition condition, SunriseMappingToken info)
    {
        return mapToSunriseConditionString(info, condition);
    }

    @Override
    public String mapEventCondition(ICondition condition, SunriseMappingToken info)
    {
        return mapToSunriseConditionString(info, condition);
    }

}
