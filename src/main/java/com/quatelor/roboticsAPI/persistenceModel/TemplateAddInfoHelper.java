package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.persistenceModel.templateModel.AdditionalInformation;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FrameTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.InfoTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.List;

/**
 * Helper methods for additional information that is contained in template
 * objects. Use <code>key</code> and <code>value</code> String-pairs to store
 * application specific user data.
 * 
 */
public final class TemplateAddInfoHelper
{
    // Disables the constructor
    private TemplateAddInfoHelper()
    {
    }

    /**
     * Retrieves the first value with the given key from the given AddInfo
     * data. This is for simple AddInfo-types without {@code type} settings.
     * 
     * @param key
     *            the key to lookup
     * @return the first value assigned to <code>key</code>
     */
    public static String getAddInfoValue(final AdditionalInformation infos, final String key)
    {
        return getAddInfoValue(infos, key, null);
    }

    /**
     * Gets all values with the given key from the given AddInfo data.
     * This is for simple AddInfo-types without {@code type} settings.
     * 
     * @param infos {@link AdditionalInformation}  
     * @param key
     *            the key to lookup
     * @return all values with the given key
     */
    public static List<String> getAddInfoValues(final AdditionalInformation infos, final String key)
    {
        return getAddInfoValues(infos, key, null);
    }

    /**
     * Retrieves the first value with the given key from the given AddInfo
     * data.
     * 
     * @param infos data structure
     * @param key
     *            the key to lookup
     * @param typeName
     *            the type name
     * @return the first value assigned to <code>key</code>
     */
    public static String getAddInfoValue(final AdditionalInformation infos, final String key, final String typeName)
    {
        // Returns null both when no entry matches and when the matching entry holds a null value.
        final InfoTemplate info = getAddInfoTemplate(infos, key, typeName);
        if (info != null)
        {
            return info.getValue();
        }
        else
        {
            return null;
        }
    }

    /**
     * Gets all values with the given key from the given AddInfo data.
     * 
     * @param infos Application or Device template information of AdditionalInformation
     * @param key
     *            the key to lookup
     * @param typeName
     *            the type name
     * @return all values with the given key from the AddInfo data
     */
    public static List<String> getAddInfoValues(final AdditionalInformation infos, final String key, final String typeName)
    {
        // Returns an empty list, never null, when infos is null or nothing matches; values keep
        // the list order of the entries.
        List<InfoTemplate> infoTemplates = getAddInfoTemplates(infos, key, typeName);
        List<String> values = new ArrayList<String>();
        for (InfoTemplate infoTemplate : infoTemplates)
        {
            values.add(infoTemplate.getValue());
        }
        return values;

    }

    /**
     * Gets the AddInfo object with the given key from the given AddInfo data.
     * This is for simple AddInfo-types without {@code type} settings.
     * 
     * @param key
     *            the key to lookup
     * @return {@link InfoTemplate} with the given key from the AddInfo data,
     *         or <code>null</code> if none exists
     */
    public static InfoTemplate getAddInfoTemplate(final AdditionalInformation infos, final String key)
    {
        return getAddInfoTemplate(infos, key, null);
    }

    /**
     * Gets the AddInfo object with the given key from the given AddInfo data.
     * 
     * @param key
     *            the key to lookup
     * @param typeName
     *            the type name of the AddInfo. If this parameter is null or
     *            empty, the check for equal type is skipped.
     * @return {@link InfoTemplate} with the given <code>key</code> and
     *         <code>typeName</code> from the AddInfo data, or
     *         <code>null</code> if none exists
     */
    public static InfoTemplate getAddInfoTemplate(final AdditionalInformation infos, final String key,
            final String typeName)
    {
        if (infos != null)
        {
            Iterator<InfoTemplate> iterator = infos.getInfo().iterator();
            while (iterator.hasNext())
            {
                final InfoTemplate it = iterator.next();
                // entries without key are skipped
                if (it.getKey() != null)
                    if (it.getKey().equals(key))
                    {
                        // A null or empty typeName matches entries of any type, including entries
                        // whose type is null; otherwise the types must be equal.
                        if ((typeName == null) || typeName.isEmpty() || typeName.equals(it.getType()))
                        {
                            // Returns the first match in list order, so with duplicate key and
                            // type the earlier entry wins.
                            return it;
                        }
                    }

            }
        }
        else
        {
            return null;
        }
        return null;
    }

    /**
     * Gets all AddInfo objects with the given parameters from the given
     * AddInfo data.
     * 
     * @param key
     *            the key to lookup
     * @param typeName
     *            the type name of the AddInfo
     * @return List containing all {@link InfoTemplate} with the given
     *         <code>key</code> and <code>typeName</code> from the AddInfo
     *         data; empty if there are none
     */
    private static List<InfoTemplate> getAddInfoTemplates(final AdditionalInformation infos, final String key,
            final String typeName)
    {
        // The result is always a new list, so callers may change the AddInfo list while iterating
        // it, as removeInfoTemplate does.
        final List<InfoTemplate> infoTemplates = new ArrayList<InfoTemplate>();
        if (infos != null)
        {
            for (final InfoTemplate it : infos.getInfo())
                if (it.getKey() != null)
                    if (it.getKey().equals(key))
                    {
                        // Same matching rule as getAddInfoTemplate, but every match is collected
                        // in list order instead of stopping at the first.
                        if ((typeName == null) || (typeName.isEmpty()) || typeName.equals(it.getType()))
                        {
                            infoTemplates.add(it);
                        }
                    }
        }
        else
        {
            return infoTemplates;
        }
        return infoTemplates;
    }

    /**
     * Removes all entries where the key is equal to the given key from the
     * AddInfo data. This is for simple AddInfo-types without {@code type} settings.
     * 
     * @param key
     *            the key to remove
     */
    public static void removeAddInfo(TemplateElement element, final String key)
    {
        removeAddInfo(element, key, null);
    }

    /**
     * Removes all entries where the key is equal to the given key from the
     * AddInfo data. If <code>typeName</code> is not null or empty, only AddInfo
     * objects where the type matches will be removed.
     * 
     * @param key
     *            the key to remove
     * @param typeName
     *            the type name
     */
    public static void removeAddInfo(TemplateElement element, final String key, String typeName)
    {
        if (element != null)
        {
            removeInfoTemplate(element.getAdditionalInformation(), key, typeName);
            // After the last entry is removed, the empty AdditionalInformation is dropped from the
            // element, so later setters recreate it on demand.
            if (removeEmptyAddInfos(element.getAdditionalInformation()))
                element.setAdditionalInformation(null);
        }
    }

    /**
     * Removes entries of any type with this key, because a null typeName skips the type check.
     */
    public static void removeAddInfo(FrameTemplate element, final String key)
    {
        removeAddInfo(element, key, null);
    }

    public static void removeAddInfo(FrameTemplate element, String key, String typeName)
    {
        if (element != null)
        {
            // Same removal and cleanup as the TemplateElement overload, for frame templates.
            removeInfoTemplate(element.getAdditionalInformation(), key, typeName);
            if (removeEmptyAddInfos(element.getAdditionalInformation()))
                element.setAdditionalInformation(null);
        }
    }

    /**
     * Adds additional information in form of a string using a given type.
     * Overrides information if type and key are identical.
     * 
     * Invoking this method with value == null removes the matching entries.
     * 
     * @param infos the template element to change
     * @param key
     *            the key of the information
     * @param typeName
     *            the type of information
     * @param value
     *            the value to set
     */
    public static void setAddInfoValue(TemplateElement infos, final String key, final String typeName, final String value)
    {
        if (value != null)
        {
            // A null value becomes an empty collection, which leaves only the removal step.
            setAddInfoValue(infos, key, typeName, Arrays.asList(value));
        }
        else
        {
            setAddInfoValue(infos, key, typeName, new ArrayList<String>());
        }
    }

    /**
     * Adds additional information about an object using a given type.
     * Overrides information if type and key are identical, or adds one
     * instance for each value of the value collection to the additional
     * information.
     * 
     * Invoking this method with an empty value collection removes the
     * matching entries.
     * 
     * @param infos the template element to change
     * @param key
     *            the key of the information
     * @param typeName
     *            the type of information
     * @param value
     *            the value collection to set. For each element of the
     *            collection an entry of the additional information is added
     */
    public static void setAddInfoValue(TemplateElement infos, final String key, final String typeName,
            final Collection<String> value)
    {
        // remove:
        removeAddInfo(infos, key, typeName);

        // add:
        for (final String v : value)
        {
            // One new entry is added per collection element, so duplicate values produce duplicate
            // entries; an empty collection leaves the key removed and the container possibly null.
            final InfoTemplate info = createInfoTemplate(key, typeName);
            // Created inside the loop so that no empty container is attached when the collection
            // is empty.
            createAddInfos(infos);
            infos.getAdditionalInformation().getInfo().add(info);
            info.setValue(v);
        }
    }

    /**
     * Sets an existing AdditionalInformation value or creates a new entry
     * 
     * Invoking this method with value == null is equivalent to
     * {@link #removeAddInfo(FrameTemplate, String, String)}.
     * 
     * @param element The concerning frame Template
     * @param key
     *            the key of the information
     * @param typeName
     *            the type of information
     * @param value
     *            the value to set
     */
    public static void setAddInfoValue(FrameTemplate element, String key, String typeName, String value)
    {
        if (value != null)
        {
            // Unlike the TemplateElement overload, this updates the first matching entry in place
            // and leaves any further duplicates untouched.
            InfoTemplate info = getAddInfoTemplate(element.getAdditionalInformation(), key, typeName);

            // No match, or no container yet, so a new entry is created and the container is
            // attached if needed.
            if (info == null)
            {
                info = createInfoTemplate(key, typeName);
                createAddInfos(element);
                element.getAdditionalInformation().getInfo().add(info);
            }
            info.setValue(value);
        }
        else
        {
            // A null value removes all matching entries instead of storing null.
            removeAddInfo(element, key, typeName);
        }
    }

    /**
     * Creates an {@link InfoTemplate}-object with the given type and key.
     * @param key Key of {@link InfoTemplate}.
     * @param typeName Type of {@link InfoTemplate}.
     * @return A new instance of {@link InfoTemplate}.
     */
    private static InfoTemplate createInfoTemplate(String key, String typeName)
    {
        InfoTemplate info = new InfoTemplate();
        info.setType(typeName);
        info.setKey(key);
        return info;
    }

    /**
     * Creates the AddInfo objects if not existing.
     */
    private static void createAddInfos(TemplateElement infos)
    {
        if (infos != null && infos.getAdditionalInformation() == null)
        {
            infos.setAdditionalInformation(new AdditionalInformation());
        }
    }

    /**
     * Creates the AddInfo objects if not existing.
     */
    private static void createAddInfos(FrameTemplate infos)
    {
        if (infos != null && infos.getAdditionalInformation() == null)
        {
            infos.setAdditionalInformation(new AdditionalInformation());
        }
    }

    /**
     * Removes InfoTemplate with certain key and typeName.
     * @param addInfos the AddInfo data to change
     * @param key Removes all entries with this key.
     * @param typeName Removes all entries with this type. If this parameter is null or empty, the check for equal type is skipped.
     */
    private static void removeInfoTemplate(AdditionalInformation addInfos, final String key, final String typeName)
    {
        // The matches are collected into a separate list first, so removing from the live AddInfo
        // list does not disturb the iteration.
        final List<InfoTemplate> infos = getAddInfoTemplates(addInfos, key, typeName);
        for (final InfoTemplate info : infos)
        {
            // Only reached with a non-empty match list, which requires addInfos to be non-null.
            addInfos.getInfo().remove(info);
        }
    }

    /**
     * Checks whether the given addInfos exist but contain no entries.
     * @param addInfos the AddInfo data to check
     * @return true if the addInfos are not null and their list is null or empty
     */
    private static boolean removeEmptyAddInfos(AdditionalInformation addInfos)
    {
        if (addInfos != null)
        {
            List<InfoTemplate> list = addInfos.getInfo();
            // A null list counts as empty, so such a container is also dropped by the callers.
            if (list == null || list.isEmpty())
            {
                return true;
            }
        }

        return false;
    }

}
