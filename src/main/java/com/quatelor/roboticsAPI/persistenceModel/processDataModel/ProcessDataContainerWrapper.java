package com.quatelor.roboticsAPI.persistenceModel.processDataModel;

import com.quatelor.roboticsAPI.persistenceModel.XmlApplicationDataSource;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * A wrapper class of the ProcessDataContainer class.
 *
 */
public class ProcessDataContainerWrapper {

    private ProcessDataContainer _wrappedObject;

    /**
     * @return the wrappedObject
     */
    public final ProcessDataContainer getWrappedObject() {
        return _wrappedObject;
    }

    private XmlApplicationDataSource _dataSource;

    /**
     * Insertion order follows the first appearance of each ID. values() is a live view, so callers
     * iterating getAllProcessData() must synchronize on this map.
     */
    private final Map<String, IProcessData> _processData = Collections
            .synchronizedMap(new LinkedHashMap<String, IProcessData>());

    /**
     * Remembered so that wrappers created by later update calls get the same listeners.
     */
    private final List<IProcessDataListener> _processDataListeners = new ArrayList<IProcessDataListener>();

    /**
     * Default constructor.
     */
    public ProcessDataContainerWrapper() {
        super();
    }

    /**
     * Constructor: Wrapper will be created by the given parameters.
     * 
     * @param dataSource
     *            is needed to save all data.
     * @param processDataContainer
     *            the process data objects
     */
    public ProcessDataContainerWrapper(final XmlApplicationDataSource dataSource,
        final ProcessDataContainer processDataContainer) {
        // update is final, so no subclass override runs from this constructor.
        update(dataSource, processDataContainer);
    }

    /**
     * Updates the {@link ProcessDataContainerWrapper} instance. Creates a
     * {@link ProcessDataWrapper} for each generated {@link ProcessData} element. If a
     * {@link ProcessData} element with the same ID already exists, it will be
     * updated.
     * 
     * @param dataSource
     *            is needed to save all data.
     * @param processDataContainer
     *            the process data objects
     */
    public final void update(final XmlApplicationDataSource dataSource,
        final ProcessDataContainer processDataContainer) {
        // Wrappers whose IDs are absent from the new container are kept. A null container sets the
        // wrapped object to null but leaves existing wrappers in place.
        _dataSource = dataSource;
        _wrappedObject = processDataContainer;
        if (processDataContainer != null) {
            for (ProcessData processData : processDataContainer.getProcessDataGroup()) {
                putNewProcessData(processData);
            }
        }
    }

    /**
     * @param id
     *            the id of the process data object
     * @return the {@link IProcessData} with the given ID, or null if no process
     *         data object with the given ID could be found
     */
    public IProcessData getProcessData(final String id) {
        return _processData.get(id);
    }

    /**
     * @return a collection of all {@link IProcessData} managed by this wrapper class.
     */
    public Collection<IProcessData> getAllProcessData() {
        return _processData.values();
    }

    /**
     * Creates an {@link IProcessData} for the given {@link ProcessData} element. If a
     * {@link ProcessData} element with the same ID already exists, the
     * {@link IProcessData} wrapper will be updated.
     * 
     * @param processData
     *            the process data object to put
     */
    private void putNewProcessData(final ProcessData processData) {
        // An existing wrapper is updated in place, so references already handed out stay valid and
        // its listeners are notified. A new wrapper gets every stored listener but sends no
        // notification on creation.
        if (!_processData.containsKey(processData.getId())) {
            ProcessDataWrapper processDataWrapper = new ProcessDataWrapper(processData);
            _processData.put(processData.getId(), processDataWrapper);
            for (IProcessDataListener listener : _processDataListeners) {
                processDataWrapper.addProcessDataListener(listener);
            }
        }
        else {
            ((ProcessDataWrapper) _processData.get(processData.getId()))
                .update(processData);
        }
    }

    /**
     * Saves the {@link ProcessDataContainer}.
     */
    public void save() {
        // Only the data source passed to the constructor or update is used. After the default
        // constructor it is null and this throws NullPointerException.
        _dataSource.saveFile(true);
    }

    /**
     * Clears the wrapped object and all managed process data objects.
     */
    public void clear() {
        // The data source and stored listeners are kept, and those listeners are attached to
        // wrappers created by the next update.
        _wrappedObject = null;
        _processData.clear();
    }

    /**
     * Adds the given listener to all managed process data objects. To remove a listener
     * use {@link IProcessData#removeProcessDataListener(IProcessDataListener)}.
     * 
     * @param processDataListener
     *            the listener to add
     */
    public void addProcessDataListener(final IProcessDataListener processDataListener) {
        // Calling this twice with the same listener registers it once, since the wrappers also
        // skip duplicates.
        if (!_processDataListeners.contains(processDataListener)) {
            _processDataListeners.add(processDataListener);
        }
        for (IProcessData processData : _processData.values()) {
            processData.addProcessDataListener(processDataListener);
        }
    }

}
