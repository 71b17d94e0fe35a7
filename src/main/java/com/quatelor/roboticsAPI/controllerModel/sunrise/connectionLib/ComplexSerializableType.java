/*
 * Holds a fixed-shape four-dimensional grid of serializable values that all share one type:
 * double, string or integer. Every cell is created at construction from the identifier. Writing
 * and reading visit cells with the last index changing fastest, placing them back to back in the
 * buffer. Reading advances past each cell by its own length. The total length is the sum of the
 * cell lengths, and the parameter type is a named or unnamed blob depending on whether a parameter
 * name is set.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

/**
 * A complex message parameter type to be sent over the channel, holding a
 * four-dimensional array of inner values of one type.
 */
public final class ComplexSerializableType extends SerializableType {

	/**
	 * The shape is fixed at construction, and `getDimensions` hands out copies of it.
	 */
	private final int[] _dimensions;
	/**
	 * Indexed as `[dim1][dim2][dim3][dim4]`, with every cell filled by `initializeValue`.
	 */
	private ISerializableType[][][][] _value;
	private final TypeIdentifier _identifier;

	/**
	 * @param identifier The {@link TypeIdentifier} for the complex serializable type.
	 * @param dim1 The first dimension.
	 * @param dim2 The second dimension.
	 * @param dim3 The third dimension.
	 * @param dim4 The fourth dimension.
	 */
	public ComplexSerializableType (TypeIdentifier identifier, int dim1, int dim2, int dim3, int dim4) {
		_identifier = identifier;
		_dimensions = new int[] {dim1, dim2, dim3, dim4};
		// For example, dimensions 2, 1, 1, 3 give six cells, while any dimension of 0 gives no
		// cells and a total length of 0.
		_value = new ISerializableType[dim1][dim2][dim3][dim4];
		
		// This must run after `_value` is allocated. An unsupported identifier makes the
		// constructor throw.
		initializeValue();
	}
	
	@Override
	public void setValue(Object value) {
		throw new IllegalStateException("not implemented yet");
	}
	
	private void initializeValue() {
		for (int i=0; i<_dimensions[0]; i++) {
			for (int j=0; j<_dimensions[1]; j++) {
				for (int k=0; k<_dimensions[2]; k++) {
					for (int l=0; l<_dimensions[3]; l++) {
						_value[i][j][k][l] = createInnerValue();
					}
				}
			}
		}
	}

	@Override
	public void fromString(String value) {
		throw new IllegalStateException("Parsing complex type contents is not implemented!");
	}
	
	/**
	 * Chooses the cell class from the identifier. For example, `TypeIdentifier.INTEGER` yields a
	 * `SerializableInteger`, and any identifier other than double, string or integer throws.
	 */
	private ISerializableType createInnerValue() {
		if (_identifier == TypeIdentifier.DOUBLE) {
			return new SerializableDouble();
		}
		if (_identifier == TypeIdentifier.STRING) {
			return new SerializableString();
		}
		if (_identifier == TypeIdentifier.INTEGER) {
			return new SerializableInteger();
		}
		
		throw new IllegalArgumentException("unsupported value type");
	}
	
	@Override
	public int[] getDimensions() {
		if(_dimensions == null)
		{
			int[] emptyArray = {};
			return emptyArray;			
		}
		// Array clone gives the caller an independent copy, so editing it cannot change this
		// grid's shape.
		return _dimensions.clone();
	}

	/**
	 * {@inheritDoc}
	 */
	@Override
	public int getLength() {
		int length = 0;
		// Sums each cell's own length. For the 2×1×1×3 example, that is six cell lengths added
		// together.
		for (int i=0; i<_dimensions[0]; i++) {
			for (int j=0; j<_dimensions[1]; j++) {
				for (int k=0; k<_dimensions[2]; k++) {
					for (int l=0; l<_dimensions[3]; l++) {
						length += _value[i][j][k][l].getLength();
					}
				}
			}
		}
	    return length;
	}

	/**
	 * {@inheritDoc}
     */
	@Override
	public MessageParameterType getParameterType() {
		return this.hasParameterNameSet() ? MessageParameterType.BLOB_NAMED : MessageParameterType.BLOB;
	}

	/**
	 * {@inheritDoc}
     */
	@Override
	public TypeIdentifier getTypeIdentifier() {
		return _identifier;
	}

	/**
     * {@inheritDoc}
     */
	@Override
	public Object getValue() {
		if (_value == null)
			return null;
		// Array clone is shallow: the inner arrays and cell objects stay shared with this
		// instance.
		return _value.clone();
	}

	/**
	 * {@inheritDoc}
     */
	@Override
	public void fromByteBuffer(FastByteBuffer buffer, int startIndexIn) {
		
		int startIndex = startIndexIn;
		for (int i=0; i<_dimensions[0]; i++) {
			for (int j=0; j<_dimensions[1]; j++) {
				for (int k=0; k<_dimensions[2]; k++) {
					for (int l=0; l<_dimensions[3]; l++) {
						// Each cell decodes at the running index, and the index then advances by
						// that cell's length after decoding.
						_value[i][j][k][l].fromByteBuffer(buffer, startIndex);
						startIndex += _value[i][j][k][l].getLength();
					}
				}
			}
		}
	}

	/**
	 * {@inheritDoc}
     */
	@Override
	public int toByteBuffer(FastByteBuffer buffer, int startIndexIn) {

		int startIndex = startIndexIn;
		for (int i=0; i<_dimensions[0]; i++) {
			for (int j=0; j<_dimensions[1]; j++) {
				for (int k=0; k<_dimensions[2]; k++) {
					for (int l=0; l<_dimensions[3]; l++) {
						// Each cell writes at the running index, which advances by the byte count
						// that cell reports writing.
						startIndex += _value[i][j][k][l].toByteBuffer(buffer, startIndex);
					}
				}
			}
		}
	    // Reports the total as the sum of the cell lengths, the same value `getLength` computes.
	    return getLength();
	}
	
	/**
	 * @return not implemented yet
	 */
	@Override
	public ISerializableType clone() {
		throw new IllegalStateException("unsupported operation!");
	}
	
}
