package com.quatelor.roboticsAPI.persistenceModel;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Reports objects which were requested from the {@link XmlApplicationDataSource} but are not in
 * it.
 */
final class XmlApplicationDataSourceDebugHelper
{
    private static final Logger LOG = LoggerFactory.getLogger(XmlApplicationDataSourceDebugHelper.class);

    private XmlApplicationDataSourceDebugHelper()
    {
    }

    /**
     * Reports a missing object.
     * 
     * @param message
     *            the description of the missing object
     * @param logOnly
     *            <code>true</code> to log a warning only
     * @throws NullPointerException
     *             with the message, unless <code>logOnly</code>
     */
    static void objectNotFoundException(String message, boolean logOnly)
    {
        // Unless logOnly, the exception carries the message and no warning is logged.
        if (!logOnly)
        {
            throw new NullPointerException(message);
        }
        // Reached only when logOnly, so the caller goes on without the object.
        LOG.warn(message);
    }
}
