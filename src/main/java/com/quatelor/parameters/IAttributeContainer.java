package com.quatelor.parameters;

import java.util.Map;

/**
 * Named attributes attached to an object.
 */
public interface IAttributeContainer extends Map<String, Object> {
}
