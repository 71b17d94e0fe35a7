package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This class represents an container for multiple {@link ISerializableType}.
 * The difference between the {@link SerializableGroup} and the
 * {@link SerializableList} is, that the {@link SerializableList} is an arbitrary
 * length group, in contrast the {@link SerializableGroup} has fixed length
 * which is defined during publishing.
 */
public final class SerializableGroup extends SerializableType implements Iterable<ISerializableType> {
    private static final Logger LOG = LoggerFactory.getLogger(SerializableGroup.class);

    private final List<ISerializableType> _groupElements = new ArrayList<>();

    private final List<String> _groupElementNames = new ArrayList<>();

    @Override
    public void fromString(String value) {
        // Groups can only be built through addElement, since element names cannot be recovered
        // from a string.
        throw new IllegalStateException("Deserializing a Group out of a string is not supported");
    }

    @Override
    public int getLength() {
        // The group length is the sum of its element lengths, e.g. an integer and a 12-element
        // matrix give 4 + 96 = 100 bytes.
        int length = 0;
        for (ISerializableType elem : _groupElements) {
            length += elem.getLength();
        }
        return length;
    }

    @Override
    public MessageParameterType getParameterType() {
        return hasParameterNameSet() ? MessageParameterType.BLOB_NAMED : MessageParameterType.BLOB;
    }

    @Override
    public TypeIdentifier getTypeIdentifier() {
        return TypeIdentifier.GROUP;
    }

    @Override
    public int[] getDimensions() {
        return new int[] { getLength(), 1, 1, 1 };
    }

    @Override
    public void fromByteBuffer(FastByteBuffer buffer, int startIndex) {
        int startPos = startIndex;
        // Elements are read back to back in insertion order, so the order must match the order
        // used when writing.
        for (ISerializableType elem : _groupElements) {
            elem.fromByteBuffer(buffer, startPos);
            startPos += elem.getLength();
        }
    }

    @Override
    public int toByteBuffer(FastByteBuffer buffer, int startIndex) {
        int pos = startIndex;
        for (ISerializableType elem : _groupElements) {
            // Each element returns the number of bytes it wrote, which moves the position on for
            // the next element.
            pos += elem.toByteBuffer(buffer, pos);
        }
        return pos - startIndex;
    }

    @Override
    public Object getValue() {
        // The group itself is the value, so callers reach elements through getElement or the
        // iterator.
        return this;
    }

    @Override
    public void setValue(Object value) {
        throw new IllegalStateException("not supported");
    }

    @Override
    public SerializableGroup clone() {
        SerializableGroup cloned = new SerializableGroup();
        for (int i = 0; i < _groupElements.size(); i++) {
            try {
                cloned._groupElements.add(_groupElements.get(i).clone());
            } catch (CloneNotSupportedException e) {
                LOG.debug("Clone not supported", e);
                // A null is added where cloning fails so that elements and names keep the same
                // indexes.
                cloned._groupElements.add(null);
            }
            cloned._groupElementNames.add(_groupElementNames.get(i));
        }
        return cloned;
    }

    /**
     * Returns the {@link ISerializableType} object of the given string based
     * name.
     *
     * @param elementName
     *            The name of the serializable object to find.
     * @return The {@link ISerializableType} object of the given string based
     *         name..
     */
    public ISerializableType getElement(String elementName) {
        if (elementName == null) {
            throw new IllegalArgumentException("elementName is null");
        }

        // Names are matched ignoring case, and the first match wins when names repeat.
        for (int i = 0; i < _groupElementNames.size(); i++) {
            if (_groupElementNames.get(i).equalsIgnoreCase(elementName)) {
                return _groupElements.get(i);
            }
        }
        throw new IllegalArgumentException("No element with given name found: " + elementName);
    }

    /**
     * Adds a new element to this group.
     *
     * @param elementName
     *            The name of the new element.
     * @param element
     *            The {@link ISerializableType} to add.
     */
    public void addElement(String elementName, ISerializableType element) {
        if (elementName == null) {
            throw new IllegalArgumentException("elementName is null");
        }
        if (element == null) {
            throw new IllegalArgumentException("element is null");
        }
        // Both lists are added to together, so index i in each refers to the same element.
        _groupElements.add(element);
        _groupElementNames.add(elementName);
    }

    @Override
    public Iterator<ISerializableType> iterator() {
        return _groupElements.iterator();
    }

    /**
     * Returns the size of the element list.
     *
     * @return The size of the element list.
     */
    public int size() {
        return _groupElements.size();
    }

    /**
     * Returns the {@link ISerializableType} of the list on given index.
     *
     * @param index
     *            The index which object should be return.
     * @return The {@link ISerializableType} of the list on given index.
     */
    public ISerializableType getElement(int index) {
        return _groupElements.get(index);
    }

    /**
     * Returns the name of the group element for the given index.
     *
     * @param index
     *            The index which object should be return.
     * @return The name of the element.
     */
    public String getElementName(int index) {
        return _groupElementNames.get(index);
    }
}
