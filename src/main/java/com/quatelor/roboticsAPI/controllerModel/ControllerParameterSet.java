package com.quatelor.roboticsAPI.controllerModel;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;

/**
 * Object representing a set of named parameters. The names are represented as Strings and the
 * corresponding parameters are represented as {@link Object}s.
 */
public class ControllerParameterSet implements Iterable<Object> {

    /**
     * Shared message for every method that rejects a null parameter name.
     */
    private static final String NAME_IS_NULL_MSG = "name is null";

    /**
     * Backed by a HashMap, so iteration order of names and values is unspecified and a null value
     * can be stored under a name.
     */
    private Map<String, Object> _parameters = new HashMap<String, Object>();

    private String _name;

    /**
     * Non-null exactly while the set is locked; only the identical object returned by lock() can
     * clear it.
     */
    private Object _key;

    /**
     * Creates a new instance of the set.
     */
    public ControllerParameterSet() {
    }

    /**
     * Creates a copy of a {@link ControllerParameterSet}.
     *
     * @param source
     *         The source parameter set which should be copied.
     */
    public ControllerParameterSet(final ControllerParameterSet source) {
        // Shallow copy of the entries only: the name and any lock key are not carried over, and
        // values are shared with the source.
        _parameters.putAll(source._parameters);
    }

    /**
     * Internal use.
     *
     * @param node
     * @return
     */
    public static synchronized ControllerParameterSet createParameterSetFromNode(final Node node) {

        if (node == null) {
            throw new IllegalArgumentException("Node is null");
        }

        NamedNodeMap attributes = node.getAttributes();
        ControllerParameterSet parameterSet = new ControllerParameterSet();

        Node attribute;
        String attributeName;
        String attributeValue;

        for (int j = 0; j < attributes.getLength(); j++) {
            attribute = attributes.item(j);
            attributeName = attribute.getNodeName();
            attributeValue = attribute.getNodeValue();
            parameterSet.put(attributeName, attributeValue);
        }

        return parameterSet;
    }

    /**
     * Sets the name of this {@link ControllerParameterSet}.
     *
     * @param name
     *         the name.
     */
    public final void setName(final String name) {
        _name = name;
    }

    /**
     * Returns entrySet of containing parameter.
     *
     * @return entry of containing parameter.
     */
    public Iterable<Map.Entry<String, Object>> entrySet() {
        // Live view of the backing map, so removals through it bypass the lock check.
        return _parameters.entrySet();
    }

    /**
     * Gets the name of this {@link ControllerParameterSet}.
     *
     * @return The name of this {@link ControllerParameterSet}.
     */
    public final String getName() {
        return _name;
    }

    /**
     * Returns the value for a given name. If the given name is not found, the specified value will
     * be returned. No exception is thrown.
     *
     * @param name
     *         The name of the desired parameter.
     * @param defaultValue
     *         The default value returned if no value with the specified name has been found.
     */
    public Object optionalParameter(final String name, final Object defaultValue) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }

        // A name stored with a null value also yields defaultValue, the same as an absent name.
        Object parameter = _parameters.get(name);
        if (parameter == null) {
            parameter = defaultValue;
        }
        return parameter;
    }

    /**
     * Returns the value for a given name. If the given name is not found, an exception stating the
     * missing input is thrown.
     *
     * @param name
     *         The name of the desired parameter.
     * @return The value or object of the requested parameter.
     */
    public Object requiredParameter(final String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }

        Object parameter = _parameters.get(name);
        // Tells a stored null apart from a missing name, so a null value is returned instead of
        // throwing.
        if ((parameter == null) && !_parameters.containsKey(name)) {
            throw new IllegalArgumentException("no parameter with given name known: " + name);
        }
        return parameter;
    }

    /**
     * Indicates if entry is known.
     *
     * @param name
     *         name of entry
     * @return boolean
     */
    public boolean contains(final String name) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }

        return _parameters.containsKey(name);
    }

    /**
     * Returns the number of parameters that this {@link ControllerParameterSet} holds.
     *
     * @return The number of parameters in this {@link ControllerParameterSet}.
     */
    public int size() {
        return _parameters.size();
    }

    /**
     * Adds the specified key-value pair to a copy of this set.
     *
     * @param name
     *         The desired name.
     * @param value
     *         The desired value.
     * @return A copy of this parameter set including the given <b>name/value</b> pair.
     */
    public ControllerParameterSet copyAndPut(final String name, final Object value) {

        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }

        ControllerParameterSet newSet = new ControllerParameterSet(this);
        newSet._parameters.put(name, value);
        return newSet;
    }

    /**
     * Puts the parameters of the specified {@link ControllerParameterSet} into this set.
     *
     * @param other
     *         The {@link ControllerParameterSet} which should be attached to the current set.
     * @return This parameter set including the given ControllerParameterSet.
     */
    public ControllerParameterSet put(final ControllerParameterSet other) {
        return put(other, true);
    }

    /**
     * Puts the parameters of the specified {@link ControllerParameterSet} into this set.
     *
     * @param other
     *         The {@link ControllerParameterSet} which should be attached to the current set.
     * @param override
     *         Whether existing parameters of this set are replaced.
     * @return This parameter set including the given ControllerParameterSet.
     */
    public ControllerParameterSet put(final ControllerParameterSet other, final boolean override) {
        if (other == null) {
            throw new IllegalArgumentException("other is null");
        }
        // Checked after the null test, so a null argument throws IllegalArgumentException even on
        // a locked set.
        checkUnlocked();
        for (Map.Entry<String, Object> entry : other._parameters.entrySet()) {
            // With override false, names already present keep their value, including names mapped
            // to null.
            if (override || !_parameters.containsKey(entry.getKey())) {
                _parameters.put(entry.getKey(), entry.getValue());
            }
        }
        return this;
    }

    /**
     * Creates a name/value pair and adds it to the set.
     *
     * @param name
     *         The desired name.
     * @param value
     *         The desired value.
     * @return This parameter set including the given <b>name/value</b> pair.
     */
    public ControllerParameterSet put(final String name, final Object value) {
        if (name == null) {
            throw new IllegalArgumentException(NAME_IS_NULL_MSG);
        }
        checkUnlocked();
        // A null value is accepted and stored, unlike copyAndPut.
        _parameters.put(name, value);
        return this;
    }

    /**
     * {@inheritDoc}
     *
     * @return String
     */
    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();

        builder.append("ParameterSet");
        if (_name != null) {
            builder.append("[").append(_name).append("]");
        }
        builder.append("\r\n");

        if (!_parameters.isEmpty()) {
            for (Map.Entry<String, Object> entry : _parameters.entrySet()) {
                String val = "null";
                if (entry.getValue() != null) {
                    val = entry.getValue().toString();
                }

                builder.append("\t").append(entry.getKey()).append(" = ").append(val).append("\r\n");
            }
        }
        else {
            builder.append("\t<< EMPTY SET >>\r\n");
        }
        return builder.toString();
    }

    /**
     * Indicates if there are no entries.
     *
     * @return true if there are no entries. false in all other cases.
     */
    public boolean isEmpty() {
        return _parameters.isEmpty();
    }

    /**
     * Clear all parameters.
     */
    public void clear() {
        checkUnlocked();
        _parameters.clear();
    }

    /**
     * Returns an iterator over parameter values of this set.
     */
    @Override
    public Iterator<Object> iterator() {
        // Values only, in HashMap order; names are reachable through entrySet().
        return _parameters.values().iterator();
    }

    /**
     * Locks the access to the parameter set. If the returned key is not provided to release the set
     * again, an exception is thrown if a write access is attempted.
     *
     * @return temporary objects valid until locked the object is un-locked again.
     */
    public synchronized Object lock() {
        // A set that is already locked cannot be locked again, so at most one key is valid at a
        // time.
        checkUnlocked();
        _key = new Object();
        return _key;
    }

    /**
     * Unlocks write access to the parameter set.
     *
     * @param key
     *         the key provided in {@link #lock()}.
     */
    public synchronized void unlock(Object key) {
        checkLocked();
        // Compared by identity, so only the object returned by lock() is accepted.
        if (key != _key) {
            throw new IllegalArgumentException("incorrect key to unlock the set");
        }
        _key = null;
    }

    /**
     * Indicates if the parameter set is locked.
     */
    public synchronized boolean isLocked() {
        if (_key != null) {
            return true;
        }
        return false;
    }

    /**
     * Guards every write path except entrySet() and merge(), which write directly to the maps.
     */
    private void checkUnlocked() {
        if (isLocked()) {
            throw new IllegalStateException("set is locked");
        }
    }

    private void checkLocked() {
        if (!isLocked()) {
            throw new IllegalStateException("set is not locked");
        }
    }

    /**
     * Merges the parameters into one parameter set.
     *
     * @param params
     *         The parameters objects.
     */
    public static ControllerParameterSet asOne(ControllerParameterSet[] params) {
        ControllerParameterSet primary = new ControllerParameterSet();

        return merge(primary, params);
    }

    /**
     * Merges the parameters into a copy of the primary parameter set. Values of the primary set take
     * precedence over those of the additional sets.
     *
     * @param primary
     *         The primary parameter set whose values have the highest priority.
     * @param sets
     *         One or more sets of parameters which will be merged into the primary set.
     * @return
     */
    public static ControllerParameterSet merge(ControllerParameterSet primary, ControllerParameterSet... sets) {
        if (primary == null) {
            throw new IllegalArgumentException("primary is null");
        }

        // Works on a copy, so neither primary nor the additional sets are modified and a lock on
        // primary is ignored.
        ControllerParameterSet newSet = new ControllerParameterSet(primary);

        // fill missing parameter in merged set
        for (ControllerParameterSet set : sets) {
            for (Map.Entry<String, Object> entry : set._parameters.entrySet()) {
                if (!newSet._parameters.containsKey(entry.getKey())) {
                    newSet._parameters.put(entry.getKey(), entry.getValue());
                }
            }
        }

        return newSet;
    }
}
