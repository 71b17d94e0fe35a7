/*
 * Backs an IAttributeContainer with a ConcurrentHashMap, so null names or values are rejected.
 */
package com.quatelor.parameters;

import java.util.concurrent.ConcurrentHashMap;

/**
 * A thread safe {@link IAttributeContainer}.
 */
public class Attributes extends ConcurrentHashMap<String, Object> implements IAttributeContainer {

    private static final long serialVersionUID = 1L;
}
