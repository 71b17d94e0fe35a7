package com.quatelor.roboticsAPI.geometricModel;

import java.util.HashMap;
import java.util.Map;

/**
 * Special map which holds frame specific user data.
 *
 * <p>
 * For some objects an internal representation exists which holds additional information such as user defined comments,
 * teach informations, redundancy informations etc.: These informations (properties) are not part of the real object
 * like a frame at a specific position, but are rather related to this object and can be seen as object properties and
 * may have different types with individual format.
 * </p>
 *
 * <p>
 * The keys of such an additional object property are of type String the corresponding values could be of any type.
 * </p>
 *
 */
public final class AdditionalData extends HashMap<String, Object>
{
    private static final long serialVersionUID = -4224222928615294744L;

    /**
     * Creates a {@link AdditionalData}.
     */
    public AdditionalData()
    {
    }

    /**
     * Replaces the content of this {@link AdditionalData} with the values of another one.
     * 
     * @param toCopy
     *        The map which should be copied
     */
    public void useValuesFrom(AdditionalData toCopy)
    {
        if (toCopy == null)
            throw new IllegalArgumentException("toCopy is null");
        // Clearing first means keys missing from toCopy are removed. Passing this map itself would
        // leave it empty.
        clear();
        putAll(toCopy);
    }

    /**
     * Get the String representation of the additional frame properties.
     */
    @Override
    public String toString()
    {
        StringBuilder sb = new StringBuilder();
        sb.append("AdditionalFrameProperties");
        for (Map.Entry<String, Object> entry : entrySet())
        {
            // Entries appear one per line, each indented by a tab, in HashMap iteration order,
            // which is not fixed.
            sb.append("\r\n");
            sb.append("\t");
            sb.append(entry.getKey());
            sb.append(" => ");
            sb.append(entry.getValue());
        }
        return sb.toString();
    }
}
