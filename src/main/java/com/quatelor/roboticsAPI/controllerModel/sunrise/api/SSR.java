package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.ISerializableType;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.Message;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableBLOB;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDouble;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableDoubleArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableInteger;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableIntegerArray;
import com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib.SerializableString;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * This class represents a Sunrise Service Request (SSR).
 */
public class SSR implements Iterable<ISerializableType> {
	/**
	 * Parameters stay in the order they were added, and duplicates are kept. The controller reads
	 * them by position, and a wrong order is reported as VERSION_MISMATCH.
	 */
	private final List<ISerializableType> _parameters;

	/**
	 * Stays null after the no-argument constructor until setRequestType is called.
	 */
	private String _ssrType;
	/** Default component version */
	private String _componentVersion = "1.0";
	/** The future of the last sending of this SSR */
	private volatile SSRFuture _future;

	public SSR() {
		_parameters = new ArrayList<ISerializableType>();
	}

	/**
	 * Unlike setRequestType, this constructor does not reject a null type.
	 */
	public SSR(String requestType) {
		this();
		_ssrType = requestType;
	}

	/**
	 * Sets the name of the request type.
	 * 
	 * @param type
	 *            the request type identifier
	 */
	public final void setRequestType(String type) {
		if (type == null) {
			throw new IllegalArgumentException("type is null");
		}
		this._ssrType = type;
	}

	/**
	 * Returns the request type identifier.
	 * 
	 * @return the request type identifier
	 */
	public final String getRequestType() {
		return _ssrType;
	}

	/**
	 * Sets the component version, which should be used, when creating the SSR. (If not set, it defaults to 1.0) Because
	 * of compatibility reasons, it might be possible, that several co-existing versions of one component are allowed to
	 * be addressed.
	 * 
	 * @param majorVersion
	 *            the major version of the component, which this SSR addresses.
	 * @param minorVersion
	 *            the minor version of the component, which this SSR addresses.
	 */
	public final void setComponentVersion(int majorVersion, int minorVersion) {
		if (majorVersion < 0) {
			throw new IllegalArgumentException("The major version of the SSR must not be less than 0.");
		}

		if (minorVersion < 0) {
			throw new IllegalArgumentException("The minor version of the SSR must not be less than 0.");
		}

		// Built as "major.minor", so (1, 1) gives "1.1" and (1, 10) gives "1.10". Only negative
		// values are rejected.
		_componentVersion = majorVersion + "." + minorVersion;
	}

	/**
	 * Returns the component version which should be addressed by this SSR. If not set, it will return 1.0.
	 * 
	 * @return the component version of this SSR.
	 */
	public final String getComponentVersion() {
		return _componentVersion;
	}

	final void setFuture(SSRFuture future) {
		_future = future;
	}

	/**
	 * Returns the answer to the last sending of this SSR, waiting for it if it has not arrived yet.
	 * 
	 * @return the answer message.
	 */
	public final Message getResponseMessage() {
		return _future.get();
	}

	/**
	 * Returns an iterator to iterate over all composed parameters
	 * 
	 * @return an iterator to iterate over all composed parameters
	 */
	@Override
	public final Iterator<ISerializableType> iterator() {
		// This iterates the live list, so remove() through it changes this request. Adding a
		// parameter during iteration makes the ArrayList iterator fail.
		return _parameters.iterator();
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(double value) {
		addParam(new SerializableDouble(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(int value) {
		addParam(new SerializableInteger(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(double[] value) {
		addParam(new SerializableDoubleArray(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(int[] value) {
		addParam(new SerializableIntegerArray(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(byte[] value) {
		addParam(new SerializableBLOB(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String value) {
		addParam(new SerializableString(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(ISerializableType value) {
		// Nulls are not filtered here. The factory methods drop null arguments before they reach
		// this method.
		_parameters.add(value);
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, double value) {
		addParam(name, new SerializableDouble(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, int value) {
		addParam(name, new SerializableInteger(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, double[] value) {
		addParam(name, new SerializableDoubleArray(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, int[] value) {
		addParam(name, new SerializableIntegerArray(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, byte[] value) {
		addParam(name, new SerializableBLOB(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, String value) {
		addParam(name, new SerializableString(value));
	}

	/**
	 * Adds the given parameter to the current SSR.
	 * 
	 * @param name
	 *            the parameter name
	 * @param value
	 *            the parameter value
	 */
	public final void addParam(String name, ISerializableType value) {
		// The name is set on the passed object itself. Passing one instance twice under two names
		// leaves both entries as the same object with the last name.
		value.setParameterName(name);
		addParam(value);
	}

	@Override
	public String toString() {
		// One header line, then one tab-indented "[index] value" line per parameter. Lines are
		// separated by CRLF with none after the last, and a request with no parameters is a single
		// line.
		final StringBuilder builder = new StringBuilder();
		builder.append("Type: ");
		builder.append(_ssrType);
		builder.append(")\r\n");
		final int numParameter = _parameters.size();
		for (int i = 0; i < numParameter; i++) {
			builder.append("\t[");
			builder.append(i);
			builder.append("] ");
			builder.append(_parameters.get(i));
			if (i != numParameter - 1) {
				builder.append("\r\n");
			}
		}
		return builder.toString();
	}
}
