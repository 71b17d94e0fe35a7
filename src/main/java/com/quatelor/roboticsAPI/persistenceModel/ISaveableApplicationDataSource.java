package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;

/**
 * An {@link IApplicationDataSource} whose changes can be written back to its store.
 */
public interface ISaveableApplicationDataSource extends IApplicationDataSource
{
    /**
     * Writes all data to the store.
     * 
     * @throws PersistenceException
     *             if the data could not be written
     */
    void save();

    /**
     * Adds an object template.
     * 
     * @param templateElement
     *            the template to add
     */
    void addObjectTemplate(TemplateElement templateElement);
}
