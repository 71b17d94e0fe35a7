/*
 * Wraps one generated process data element, which stores its value, default and bounds as text and
 * doubles, and exposes them as typed Boolean, Integer, Double or String values chosen by the
 * element's data type. Every setter converts and checks its input against that type and, for
 * values, against the optional minimum and maximum, writes the text form back into the element,
 * and then notifies the registered listeners. Each check-and-write runs under this object's
 * monitor, and listeners are called only after the monitor is released, from a snapshot of the
 * list. ProcessDataContainerWrapper creates one instance per id and calls update when the same id
 * appears again.
 */
package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ValidProcessDataTypes;

import java.io.Serializable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Wrapper class for the {@link ProcessData} element. Implements
 * {@link IProcessData}. The {@link ProcessData} objects should only be managed by
 * {@link ProcessDataContainerWrapper}. Do not use this class directly.
 *
 */
class ProcessDataWrapper implements IProcessData {

    private static final Logger LOG = LoggerFactory.getLogger(ProcessDataWrapper.class);

    /**
     * Replaced as a whole by update, so every read and write of it goes through this object's
     * monitor to see the current element.
     */
    private ProcessData _processData;

    /**
     * A copy-on-write list lets removeApplicationProcessDataListeners remove entries while
     * iterating, because the loop walks a snapshot and cannot throw
     * ConcurrentModificationException.
     */
    private List<IProcessDataListener> _processDataListeners = new CopyOnWriteArrayList<IProcessDataListener>();

    /**
     * Constructor.
     * 
     * @param processData
     *            the {@link ProcessData} element to wrap
     */
    protected ProcessDataWrapper(final ProcessData processData) {
        _processData = processData;
    }

    @Override
    public synchronized String getId() {
        return _processData.getId();
    }

    @Override
    public synchronized String getDisplayName() {
        return _processData.getDisplayName();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends Serializable> T getValue() {
        // The value is parsed anew on each call, so a stored text that does not fit the data type
        // makes this getter throw instead of returning null.
        return (T) convertToTargetType(_processData.getValue());
    }

    @SuppressWarnings("unchecked")
    private <T extends Serializable> T convertToTargetType(final String value) {
        T retVal = null;
        ValidProcessDataTypes targetType = _processData.getDataType();
        if (targetType.equals(ValidProcessDataTypes.JAVA_LANG_BOOLEAN)) {
            // Only "true" or "false" in any letter case is accepted, with no trimming; "yes" or "
            // true" throws, whereas Boolean.valueOf would quietly map them to false.
            retVal = (T) Boolean.valueOf(parseBooleanStrict(value));
        }
        else if (targetType.equals(ValidProcessDataTypes.JAVA_LANG_INTEGER)) {
            // Integer.parseInt throws NumberFormatException for text such as "3.5" or for null, so
            // a decimal stored for an Integer item cannot be read.
            retVal = (T) Integer.valueOf(Integer.parseInt(value));
        }
        else if (targetType.equals(ValidProcessDataTypes.JAVA_LANG_DOUBLE)) {
            retVal = (T) Double.valueOf(Double.parseDouble(value));
        }
        else if (targetType.equals(ValidProcessDataTypes.JAVA_LANG_STRING)) {
            // String items get the stored text unchanged, including null.
            retVal = (T) value;
        }
        else {
            throw new IllegalArgumentException(String.format(
                "Process data '%s': The value '%s' can not be used for target type '%s'",
                _processData.getId(), value, targetType));
        }
        return retVal;
    }

    @Override
    public void setValue(final Serializable value) {
        synchronized (this) {
            // isValid first converts a String input to the target type, then checks the type and
            // then the bounds. Example: an Integer item with min 0 and max 10 accepts
            // setValue("7") and rejects setValue(11).
            if (!isValid(value)) {
                throw new IllegalArgumentException(String.format(
                    "Process data '%s': The value '%s' is not in the interval from '%s' to '%s'.",
                    _processData.getId(), value, getMin(), getMax()));

            }
            // The stored form is toString(); an Integer 5 written to a Double item is stored as
            // "5" and read back as 5.0.
            _processData.setValue(value.toString());
        }
        // Runs outside the synchronized block so that no listener callback holds this object's
        // monitor.
        processDataChanged();
    }

    @SuppressWarnings("unchecked")
    @Override
    public synchronized <T extends Serializable> T getDefaultValue() {
        return (T) convertToTargetType(_processData.getDefaultValue());
    }

    @Override
    public void setDefaultValue(final Serializable value) {
        synchronized (this) {
            // Unlike setValue, the default value is checked for type only, never against the
            // minimum and maximum.
            checkDataType(convertSerializableValue(value));
            _processData.setDefaultValue(value.toString());
        }
        processDataChanged();
    }

    @Override
    public synchronized Class<?> getDataType() {
        Class<?> retVal = null;
        try {
            // The enum's value() is used as a fully qualified class name; if no class matches, a
            // warning is logged and null is returned.
            retVal = Class.forName(_processData.getDataType().value());
        } catch (ClassNotFoundException e) {
            LOG.warn(
                "Process data '{}': The value type '{}' is invalid: Matching class could not be found.",
                _processData.getId(), _processData.getDataType().value());
        }
        return retVal;
    }

    @Override
    public synchronized Number getMin() {
        return _processData.getMin();
    }

    @Override
    public void setMin(final Number min) {
        synchronized (this) {
            // Passing null removes the lower bound without any further checks.
            if (min == null) {
                _processData.setMin(null);
            }
            else {
                // Bounds are accepted only for items whose data type resolves to Double or
                // Integer.
                if (!isNumberDataType()) {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': A minimum can not be set for the data type '%s'.",
                        _processData.getId(), getDataType()));
                }
                // Only Integer instances or finite Double instances pass; a Long or a Float is
                // rejected even when finite.
                if (!isValidNumber(min)) {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': The value '%s' is not a valid number.",
                        _processData.getId(), min));
                }
                // The new minimum must not exceed the current value or the current maximum.
                // Example: with value 5 and max 10, min 5 is accepted and min 6 is rejected.
                if (isValidMin(min)) {
                    _processData.setMin(min.doubleValue());
                }
                else {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': The minimum '%s' could not be set "
                                + "with regard to value '%s' and maximum '%s'.",
                        _processData.getId(), min, getValue(), getMax()));
                }
            }
        }
        // Listeners are notified on every path through this method that does not throw, including
        // when the bound is cleared.
        processDataChanged();
    }

    @Override
    public synchronized Number getMax() {
        return _processData.getMax();
    }

    @Override
    public void setMax(final Number max) {
        synchronized (this) {
            if (max == null) {
                _processData.setMax(null);
            }
            else {
                if (!isNumberDataType()) {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': A maximum can not be set for the data type '%s'.",
                        _processData.getId(), getDataType()));
                }
                if (!isValidNumber(max)) {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': The value '%s' is not a valid number.",
                        _processData.getId(), max));
                }
                // Mirrors setMin: with min 2 and value 5, max 4 fails because 4 is below the
                // value, and max 5 is accepted.
                if (isValidMax(max)) {
                    _processData.setMax(max.doubleValue());
                }
                else {
                    throw new IllegalArgumentException(String.format(
                        "Process data '%s': The maximum '%s' could not be set "
                                + "with regard to value '%s' and minimum '%s'.",
                        _processData.getId(), max, getValue(), getMin()));
                }
            }
        }
        processDataChanged();
    }

    @Override
    public synchronized String getUnit() {
        return _processData.getUnit();
    }

    @Override
    public synchronized String getComment() {
        return _processData.getComment();
    }

    @Override
    public void setComment(final String comment) {
        synchronized (this) {
            _processData.setComment(comment);
        }
        processDataChanged();
    }

    @Override
    public synchronized boolean isEditableOnHmi() {
        // An absent flag in the element counts as true, so items are editable unless they are
        // explicitly marked otherwise.
        return _processData.isEditableOnHmi() == null ? true : _processData
                .isEditableOnHmi().booleanValue();
    }

    @Override
    public synchronized boolean isVisibleOnHmi() {
        return _processData.isVisibleOnHmi() == null ? true : _processData
                .isVisibleOnHmi().booleanValue();
    }

    @Override
    public synchronized void addProcessDataListener(
        final IProcessDataListener listener) {
        // Adding the same listener twice has no effect, so it is notified only once per change.
        if (!_processDataListeners.contains(listener)) {
            _processDataListeners.add(listener);
        }
    }

    @Override
    public synchronized void removeProcessDataListener(
        final IProcessDataListener listener) {
        _processDataListeners.remove(listener);
    }

    /**
     * Updates the process data element and notifies the listeners.
     * 
     * @param processData
     *            the process data object to update
     */
    protected void update(final ProcessData processData) {
        synchronized (this) {
            // Swaps in the whole new element and keeps the registered listeners; they are notified
            // even when the new element carries the same data.
            _processData = processData;
        }
        processDataChanged();
    }

    private void processDataChanged() {
        IProcessDataListener[] listeners = null;
        synchronized (this) {
            // The array is taken under the monitor so that it matches the listener list as the
            // synchronized add and remove methods leave it.
            listeners = _processDataListeners
                .toArray(new IProcessDataListener[_processDataListeners.size()]);
        }
        for (IProcessDataListener listener : listeners) {
            try {
                // Each listener receives this wrapper; an exception from one is logged and does
                // not stop the others from being called.
                listener.onProcessDataValueChanged(this);
            }
            catch (Exception ex) {
                LOG.error("Error occured in IProcessDataListener.onProcessDataValueChanged callback", ex);
            }
        }
    }

    @Override
    public synchronized String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("[ProcessData ");
        sb.append(_processData.getId());
        sb.append("=");
        sb.append(_processData.getValue());
        sb.append("]");
        return sb.toString();
    }

    private boolean isNumberDataType() {
        if (getDataType().equals(Double.class) || getDataType().equals(Integer.class)) {
            return true;
        }
        return false;
    }

    private boolean isValidNumber(final Number value) {
        if (((value instanceof Double) && (!Double.isInfinite((Double) value)) && (!Double
                .isNaN((Double) value)))
                || ((value instanceof Integer))) {
            return true;
        }

        return false;
    }

    private boolean isValidMax(final Number max) {
        // All comparisons are done in double, and a missing value or a missing minimum drops that
        // part of the check.
        Number current = (Number) getValue();
        boolean retVal = true;
        if (current != null) {
            retVal &= (max.doubleValue() >= current.doubleValue());
        }
        if (getMin() != null) {
            retVal &= (max.doubleValue() >= getMin().doubleValue());
        }
        return retVal;
    }

    private boolean isValidMin(final Number min) {
        Number current = (Number) getValue();
        boolean retVal = true;
        if (current != null) {
            retVal &= (min.doubleValue() <= current.doubleValue());
        }
        if (getMax() != null) {
            retVal &= (min.doubleValue() <= getMax().doubleValue());
        }
        return retVal;
    }

    private boolean isValid(final Serializable value) {
        Serializable convertedValue = convertSerializableValue(value);
        checkDataType(convertedValue);
        // Booleans and Strings have no range, so once the type check has passed they are always
        // valid.
        if (convertedValue instanceof Boolean || convertedValue instanceof String) {
            return true;
        }
        else if (convertedValue instanceof Integer) {
            // Bounds are truncated with intValue here: a stored min of 2.5 becomes 2, so the value
            // 2 passes. An Integer given for a Double item also takes this branch.
            return isIntegerInRange((Integer) convertedValue);
        }
        else if (convertedValue instanceof Double) {
            return isDoubleInRange((Double) convertedValue);
        }
        throw new IllegalArgumentException(String.format("Process data '%s': "
                + "The value '%s' is not a Boolean, a String or a Number.",
            _processData.getId(), convertedValue));
    }

    private void checkDataType(final Serializable convertedValue) {
        // An Integer is also accepted where Double is expected, so setValue(3) on a Double item
        // passes the type check.
        if (!getDataType().isInstance(convertedValue)
                && !(getDataType().equals(Double.class) && convertedValue instanceof Integer)) {
            throw new IllegalArgumentException(String.format(
                "Process data '%s': The value '%s' is not of type '%s'.",
                _processData.getId(), convertedValue, getDataType()));
        }
    }

    private Serializable convertSerializableValue(final Serializable value) {
        // Only Strings are converted, and only when the item is not a String item; "42" becomes 42
        // for an Integer item and stays "42" for a String item. Other mismatches are returned
        // unchanged for checkDataType to reject.
        if (!getDataType().isInstance(value) && (value instanceof String)) {
            return convertToTargetType((String) value);
        }
        return value;
    }

    private boolean isDoubleInRange(final Double value) {
        // NaN and the infinities are out of range even when neither bound is set.
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return false;
        }
        if (getMin() != null) {
            Double min = getMin().doubleValue();
            if (value < min) {
                return false;
            }
        }
        if (getMax() != null) {
            Double max = getMax().doubleValue();
            if (value > max) {
                return false;
            }
        }
        return true;
    }

    private boolean isIntegerInRange(final Integer value) {
        if (getMin() != null) {
            Integer min = getMin().intValue();
            if (value < min) {
                return false;
            }
        }
        if (getMax() != null) {
            Integer max = getMax().intValue();
            if (value > max) {
                return false;
            }
        }
        return true;
    }

    private boolean parseBooleanStrict(final String value) {
        if ("true".equalsIgnoreCase(value)) {
            return true;
        }
        if ("false".equalsIgnoreCase(value)) {
            return false;
        }
        throw new IllegalArgumentException(String.format(
            "Process data '%s': The value '%s' could not be converted to java.lang.Boolean.",
            _processData.getId(), value));
    }

    @Override
    public synchronized void removeApplicationProcessDataListeners() {
        // Keeps only listeners that implement ISystemProcessDataListener; the call back into
        // removeProcessDataListener re-enters the monitor already held by this method.
        for (IProcessDataListener list : _processDataListeners) {
            if (!(list instanceof ISystemProcessDataListener)) {
                removeProcessDataListener(list);
            }
        }
    }
}
