/*
 * Keeps an ordered, growable list of serializable elements and writes them back to back, with no
 * header or count. The byte length is the sum of the elements' lengths, and the first dimension is
 * the element count. The type identifier is taken from the first element, so an empty list has
 * none. fromByteBuffer walks the elements already in the list, so the list must hold elements of
 * the right kinds and number before it is called.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Represents a list of {@link ISerializableType} object.
 *
 * @param <T>
 *            The type of the values which should be saved in this list.
 */
public final class SerializableList<T extends ISerializableType> extends SerializableType {
    private static final Logger LOG = LoggerFactory.getLogger(SerializableList.class);
    private List<T> _innerList = new ArrayList<>();

    /**
     * Returns the {@link ISerializableType} object saved on given index in the
     * list.
     *
     * @param index
     *            The index of the saved object.
     * @return The object on index position.
     */
    public T get(int index) {
        return _innerList.get(index);
    }

    /**
     * Adds a new object to this list.
     *
     * @param value
     *            The value to add to the list.
     */
    public void add(T value) {
        // Nulls are refused so that the length, type and buffer walks never meet a missing
        // element.
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        _innerList.add(value);
    }

    @Override
    public int[] getDimensions() {
        // Three SerializableInteger elements give {3, 1, 1, 1}, while getLength for the same list
        // gives 12 bytes.
        return new int[] { size(), 1, 1, 1 };
    }

    @Override
    public int getLength() {
        int size = 0;
        for (ISerializableType type : _innerList) {
            size += type.getLength();
        }
        return size;
    }

    @Override
    public void setValue(Object value) {
        if (value == null) {
            throw new IllegalArgumentException("value is null");
        }
        @SuppressWarnings("unchecked")
        List<T> list = (List<T>) value;
        // The caller's list is stored as it is, with no copy and no check of element types, so
        // later changes to that list show here.
        this._innerList = list;
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.BLOB_NAMED : MessageParameterType.BLOB;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        if (_innerList.isEmpty()) {
            throw new IllegalStateException("SerializableList cannot determine type of it's inner values because no "
                    + "value is added to the list.");
        }
        // Only the first element is consulted; the other elements are not checked.
        return _innerList.get(0).getTypeIdentifier();
    }

    @Override
    public Object getValue() {
        return _innerList;
    }

    @Override
    public void fromByteBuffer(FastByteBuffer buffer, int startIndex) {
        int startPos = startIndex;
        for (ISerializableType type : _innerList) {
            type.fromByteBuffer(buffer, startPos);
            // The offset moves on after the element has read its data, so an element whose length
            // depends on that data, such as a string, advances by its new length.
            startPos += type.getLength();
        }
    }

    @Override
    public int toByteBuffer(FastByteBuffer buffer, int startIndex) {
        int pos = startIndex;
        for (ISerializableType type : _innerList) {
            pos += type.toByteBuffer(buffer, pos);
        }
        // The total number of bytes written, summed from each element's own return value.
        return pos - startIndex;
    }

    @Override
    public void fromString(String value) {
        throw new IllegalStateException("Deserializing a LIST out of a string is not supported");
    }

    public int size() {
        return _innerList.size();
    }

    @Override
    public String toString() {
        StringBuilder b = new StringBuilder();
        b.append('[');
        for (int i = 0; i < _innerList.size(); i++) {
            // Each element is followed by ", ", so two elements a and b print as "[a, b, ]".
            b.append(String.format("%s, ", _innerList.get(i)));
        }
        return b.append(']').toString();
    }

    @Override
    public ISerializableType clone() {
        SerializableList<T> cloned = new SerializableList<>();
        for (T elem : _innerList) {
            try {
                cloned.add((T) elem.clone());
            } catch (CloneNotSupportedException e) {
                LOG.debug("Clone not supported", e);
                cloned.add(null);
            }
        }
        return cloned;
    }
}
