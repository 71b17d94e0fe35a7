package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ComplexSerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableIntegerArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.TypeIdentifier;
import com.quatelor.util.XmlUtil;

import org.w3c.dom.Node;

/**
 * Provides functionality to convert XML representation to
 * {@link ISerializableType}s
 */
public final class XmlTypes {
    private XmlTypes() {}

    private static final String DIMENSION_STRING = "Dim";

    /**
     * Create concrete {@link ISerializableType} based on the provided XML
     * {@link Node} and assign the value of its "Value" xml attribute, or of
     * its "Default" attribute if no value is given
     *
     * @param parameter
     *            the XML node describing the parameter
     * @return {@link ISerializableType} containing parsed value or null if no
     *         value was found
     */
    public static ISerializableType getValue(Node parameter) {
        // The type is built first, so a node with a bad or unknown type throws even when it has no
        // value.
        final ISerializableType type = createEmptySerializableType(parameter);
        String value = XmlUtil.optionalAttribute("Value", parameter, "");
        // An empty Value is treated as missing, so the Default attribute is used; if that is empty
        // too, null is returned rather than an empty type.
        if ("".equals(value)) {
            value = XmlUtil.optionalAttribute("Default", parameter, "");
            if ("".equals(value)) {
                return null;
            }
        }
        type.fromString(value);
        return type;
    }

    /**
     * Create concrete {@link ISerializableType} based on the provided XML
     * {@link Node}.
     *
     * @param valueNode
     *            the XML node describing the type
     * @return {@link ISerializableType}
     */
    public static ISerializableType createEmptySerializableType(Node valueNode) {
        // the type name is given either as DataType or as Type attribute
        String type = XmlUtil.optionalAttribute("DataType", valueNode, "");
        if ("".equals(type)) {
            type = XmlUtil.requiredAttribute("Type", valueNode);
        }

        // Checks whether dimensions are numbered from Dim0 or from Dim1. The sentinel default only
        // shows whether Dim0 exists. An XML value exactly equal to the sentinel reads as absent.
        boolean startWith0 = !"doesnotstartwith0"
                .equals(XmlUtil.optionalAttribute(DIMENSION_STRING + "0", valueNode, "doesnotstartwith0"));
        int firstDim = startWith0 ? 0 : 1;
        // Width is used as the default for the first dimension and also, below, as a fallback when
        // every Dim is 1.
        String width = XmlUtil.optionalAttribute("Width", valueNode, "1");

        String dim1 = XmlUtil.optionalAttribute(DIMENSION_STRING + (firstDim + 0), valueNode, width);
        String dim2 = XmlUtil.optionalAttribute(DIMENSION_STRING + (firstDim + 1), valueNode, "1");
        String dim3 = XmlUtil.optionalAttribute(DIMENSION_STRING + (firstDim + 2), valueNode, "1");
        String dim4 = XmlUtil.optionalAttribute(DIMENSION_STRING + (firstDim + 3), valueNode, "1");
        // A non-numeric Width or Dim throws NumberFormatException.
        int widthi = Integer.parseInt(width);
        int dim1i = Integer.parseInt(dim1);
        int dim2i = Integer.parseInt(dim2);
        int dim3i = Integer.parseInt(dim3);
        int dim4i = Integer.parseInt(dim4);
        // Example: Width="3" with Dim1="1" written explicitly still gives a list of 3.
        if (widthi != 1 && dim1i == 1 && dim2i == 1 && dim3i == 1 && dim4i == 1) {
            // width is set while all dimensions are 1: width becomes the first dimension
            dim1i = widthi;
        }

        // Compute total number of elements in the data structure
        int dim = dim1i * dim2i * dim3i * dim4i;
        // if simple derivation, return early
        if (dim == 1 && dim1i == 1 && dim2i == 1 && dim3i == 1 && dim4i == 1) {
            // Only a total of 1 with every dimension equal to 1 is scalar. A zero or negative
            // dimension is not scalar and falls through to the list or complex case.
            return createEmptySimpleType(type);
        }
        // Example: Dim1="6" with the rest left at 1 gives a list of length 6; Dim1="3" Dim2="2"
        // gives a complex type.
        if (dim2i == 1 && dim3i == 1 && dim4i == 1) {
            // if only the first dimension is larger than 1, the base type is a list
            return createEmptyListType(type, dim1i);
        }
        // else, it is a 2D or higher complex type
        return createEmptyComplexType(type, dim1i, dim2i, dim3i, dim4i);
    }

    /**
     * Construct a {@link ComplexSerializableType}
     *
     * @param type
     *            The string representation of the underlying {@link TypeIdentifier}
     * @param dim1
     *            The first dimension of the new complex type
     * @param dim2
     *            The second dimension of the new complex type
     * @param dim3
     *            The third dimension of the new complex type
     * @param dim4
     *            The fourth dimension of the new complex type
     * @return the concrete {@link ComplexSerializableType} instance with
     *         requested size
     */
    public static ComplexSerializableType createEmptyComplexType(String type, int dim1, int dim2, int dim3, int dim4) {
        // The type name is resolved by TypeIdentifier, so complex types accept the names that
        // class knows, not just the names the list and simple types accept.
        final TypeIdentifier id = TypeIdentifier.fromName(type);
        return new ComplexSerializableType(id, dim1, dim2, dim3, dim4);
    }

    /**
     * Create a {@link ISerializableType} based on the type name
     *
     * @param type
     *            The string representation of the underlying {@link TypeIdentifier}
     * @param length
     *            The number of items in the new list type
     * @return the concrete {@link ISerializableType} instance with requested
     *         type and length
     */
    public static ISerializableType createEmptyListType(String type, int length) {
        // Only double and int or integer arrays are supported, matched case-insensitively. A
        // "string" list throws even though a single string is allowed.
        if ("double".equalsIgnoreCase(type)) {
            return new SerializableDoubleArray(length);
        } else if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
            return new SerializableIntegerArray(length);
        } else {
            throw new IllegalArgumentException("unknown type identifier for array type: " + type);
        }
    }

    /**
     * Create a {@link ISerializableType} based on the type name
     *
     * @param type
     *            The string representation of the underlying {@link TypeIdentifier}
     * @return the concrete {@link ISerializableType} instance
     */
    public static ISerializableType createEmptySimpleType(String type) {
        // A failure inside a constructor is wrapped with the type name. An unmatched name falls
        // out of the try block and gets IllegalArgumentException instead.
        try {
            if ("double".equalsIgnoreCase(type)) {
                return new SerializableDouble();
            } else if ("int".equalsIgnoreCase(type) || "integer".equalsIgnoreCase(type)) {
                return new SerializableInteger();
            } else if ("string".equalsIgnoreCase(type) || "char".equalsIgnoreCase(type)) {
                return new SerializableString();
            }
        } catch (Exception ex) {
            throw new IllegalStateException("could not create '" + type + "' type", ex);
        }
        throw new IllegalArgumentException("unknown type identifier for simple type: " + type);
    }
}
