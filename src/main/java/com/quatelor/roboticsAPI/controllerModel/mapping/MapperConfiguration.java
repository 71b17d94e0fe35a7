/*
 * Wraps one DOM element, set at construction and returned unchanged by its getter.
 */
package com.quatelor.roboticsAPI.controllerModel.mapping;

import org.w3c.dom.Element;

public class MapperConfiguration {
	private final Element _parentElement;

	public MapperConfiguration(Element parentElement) {
		_parentElement = parentElement;
	}

	public Element getParentElement() {
		return _parentElement;
	}
}
