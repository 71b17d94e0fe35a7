/*
 * A named, typed message parameter that writes itself to a FastByteBuffer at an offset and reads
 * itself back.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public interface ISerializableType extends Cloneable {
	int toByteBuffer(FastByteBuffer buffer, int offset);

	void fromByteBuffer(FastByteBuffer buffer, int offset);

	Object getValue();

	void setValue(Object value);

	MessageParameterType getParameterType();

	String getParameterName();

	void setParameterName(String parameterName);
	
	TypeIdentifier getTypeIdentifier();

	int getLength();
	
	int[] getDimensions();
	
	void fromString(String strValue);

	/**
	 * Declaring clone here makes it callable through the interface, returning ISerializableType.
	 */
	ISerializableType clone() throws CloneNotSupportedException;
}
