/*
 * Keeps an application's persisted frames, tools, user data, object templates and process data in
 * memory, loading them from one XML data file and writing them back to it. Loading reads the root
 * element's version, picks a reader for that version and passes each section through a chain of
 * converters up to version 3 before replacing the in-memory maps; saving builds a fresh version 3
 * document from those maps. Loading, saving and the lookups take one read-write lock, and a failed
 * load is kept as a stored exception that most lookups rethrow. Edits change the maps under the
 * write lock, then save and notify change listeners when auto save is on, and an optional file
 * watcher reloads the data when the file changes on disk.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.controllerModel.ControllerParameterSet;
import com.quatelor.util.XmlUtil;
import com.quatelor.roboticsAPI.params.IParameter;
import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.deviceModel.JointConfigurationInformation;
import com.quatelor.roboticsAPI.deviceModel.MeasurementInformation;
import com.quatelor.roboticsAPI.deviceModel.TeachInformation;
import com.quatelor.roboticsAPI.geometricModel.AbstractFrame;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.ToolData;
import com.quatelor.roboticsAPI.geometricModel.World;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;
import com.quatelor.roboticsAPI.geometricModel.math.MatrixTransformation;
import com.quatelor.roboticsAPI.geometricModel.math.Transformation;
import com.quatelor.roboticsAPI.geometricModel.math.Vector;
import com.quatelor.roboticsAPI.geometricModel.math.XyzAbcTransformation;
import com.quatelor.roboticsAPI.geometricModel.physics.Inertia;
import com.quatelor.roboticsAPI.geometricModel.redundancy.IRedundancyCollection;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementMethod;
import com.quatelor.roboticsAPI.persistenceModel.measurementModel.MeasurementType;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessData;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.IProcessDataListener;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.ProcessDataContainerWrapper;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.ProcessDataSerializer;
import com.quatelor.roboticsAPI.persistenceModel.processDataModel.generated.ProcessDataContainer;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FrameTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.FramesTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.MeasurementTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ObjectTemplate;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.TemplateElement;
import com.quatelor.roboticsAPI.persistenceModel.templateModel.ToolTemplate;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantReadWriteLock;

import javax.xml.bind.JAXBException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;
import org.w3c.dom.Attr;
import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.NamedNodeMap;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;
import org.xml.sax.SAXParseException;

/**
 * Implements the {@link ISaveableApplicationDataSource} interface using
 * XML-documents as backing store
 *
 */
public class XmlApplicationDataSource implements ISaveableApplicationDataSource, IFileStateListener
{
    /**
     * Messages for argument and lookup errors; the not-found text is appended after the quoted
     * name, giving for example: The tool 'Gripper' was not found in the data source.
     */
    private static final String NAME_IS_NULL = "name is null";
    private static final String ID_IS_NULL = "id is null";
    private static final String NOT_FOUND_EX_MESSAGE = "' was not found in the data source.";
    private static final String XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN = "XmlApplicationDataSource is not open.";
    /**
     * Opening the data file is tried at most 10 times with a 100 ms sleep after each failed
     * attempt, so a file that cannot be opened delays the load by about one second before the last
     * error is thrown.
     */
    private static final int FILELOAD_RETRY_ATTEMPTS = 10;
    private static final int FILELOAD_SLEEP_INTERVAL = 100;

    private static final Logger LOG = LoggerFactory.getLogger(XmlApplicationDataSource.class);

    /**
     * Name of the single root element that loading requires and saving writes;
     * CURRENT_DATA_VERSION is the version attribute every save writes and the target of the
     * converter chain.
     */
    public static final String ROBOTICS_API_DATA_ELEMENT_NAME = "RoboticsAPIData";
    public static final int CURRENT_DATA_VERSION = 3;

    public static final String DEFAULT_DATAFILE_NAME = "RoboticsAPI.data.xml";
    /**
     * Text of a data file without content: the format yields an opening RoboticsAPIData tag with
     * version="3", a CRLF line break and the closing tag.
     */
    public static final String EMPTY_DATAFILE_CONTENT = String.format("<%s version=\"%d\">\r\n</%s>",
        ROBOTICS_API_DATA_ELEMENT_NAME,
        CURRENT_DATA_VERSION,
        ROBOTICS_API_DATA_ELEMENT_NAME);

    /**
     * Prefix for generated frame names; createUniqueChildName appends the smallest positive number
     * not yet used by a sibling, giving P1, P2 and so on.
     */
    private static final String FRAME_NAME_DEFAULT_PREFIX = "P";

    /**
     * Tools and user data keyed by their names; a load replaces these map references with the maps
     * returned by the reader and converters.
     */
    private Map<String, ToolData> _tools = new ConcurrentHashMap<String, ToolData>();
    private Map<String, UserData> _userDatas = new ConcurrentHashMap<String, UserData>();

    // frames contains the frames with the full name (all path elements of the
    // name-path, separated by "/")
    // as the key.
    // This allows to lookup frames by path name in the frames array.
    private Map<String, PersistentFrame> _frames = new ConcurrentHashMap<String, PersistentFrame>();
    /**
     * Frames indexed by id rather than path, filled during loading and by addFrame, emptied per
     * frame by removeFrame, and also holding the world root frame under a fixed id so id lookups
     * can resolve it.
     */
    private Map<String, ObjectFrame> _framesById = new ConcurrentHashMap<String, ObjectFrame>();
    
    /**
     * Holds the loaded process data; the wrapper object is created once and its content is
     * replaced through update on each load instead of the field being reassigned.
     */
    private ProcessDataContainerWrapper _processDataContainerWrapper = new ProcessDataContainerWrapper();
    
    /**
     * Root of the object templates; loading empties its group first and then assigns the object
     * returned by the template loading and conversion.
     */
    private ObjectTemplate _objectTemplate = new ObjectTemplate();
    
    /**
     * Set from the ReactOnChanges parameter; only together with a file URL does it make
     * openInternal create a FileWatcher.
     */
    private boolean _useFileWatcher;
    private String _name;
    /**
     * Location of the data file, from a URL string or resolved through the context; reading uses
     * openStream, while saving and watching use the path converted by decodeURL.
     */
    private URL _dataFile;
    /**
     * Volatile because finishAction reads it outside the lock to decide whether an edit is saved
     * and announced.
     */
    private volatile boolean _autoSave;
    /**
     * Version read from the last loaded document; it selects the reader and the converters but not
     * the version written on save.
     */
    private int _version;

    /**
     * True only after a load has finished every section; it stays false after a failed load, so
     * read methods then report the data source as not open.
     */
    private boolean _isOpen;

    /**
     * Watcher that reports file changes to fileStateChanged; saveFileSilent disables it around
     * each write and enables it again afterwards, and it is disposed on close or on a failed open.
     */
    private FileWatcher _fileWatcher;

    private RoboticsAPIContext _context;

    /**
     * Reader for the loaded file's version and the converters that lift that version's data to the
     * current one; both are reset by clear and rebuilt on each load, while the list of known
     * converters is filled once by the constructor.
     */
    private IXmlApplicationDataReader _xmlReader = null;
    private List<IXmlApplicationDataConverter> _knownXmlConverters = new ArrayList<IXmlApplicationDataConverter>();
    private List<IXmlApplicationDataConverter> _xmlConverters = null;

    /**
     * Copy-on-write list so fireApplicationDataChanged can iterate without the lock while
     * listeners are added or removed on other threads.
     */
    private List<IApplicationDataChanged> _applicationDataChangedListeners = new CopyOnWriteArrayList<IApplicationDataChanged>();

    /**
     * Error of the last failed open or load; most read methods rethrow it before checking the open
     * flag, and closing, clearing or a new open reset it to null.
     */
    private PersistenceException _persistenceException = null;

    /**
     * Serializers are created on first use by their getters and then reused for every save.
     */
    private TemplateSerializer _templateSerializer = null;

    /**
     * One lock guards the state: readers share the read lock, while loading, saving and most edits
     * take the write lock. The lock is reentrant, so a thread holding the write lock may also take
     * the read lock or the write lock again, as save does when called from
     * applyFrameTemplateMeasurement; taking the write lock while holding only the read lock would
     * block.
     */
    private final ReentrantReadWriteLock _readWriteLock = new ReentrantReadWriteLock();
    private final Lock _readLock = _readWriteLock.readLock();
    private final Lock _writeLock = _readWriteLock.writeLock();

    private ProcessDataSerializer _processDataSerializer;

	/**
	 * Scheduler passed to each new FileWatcher; it must be set through setFileWatcherExecutor
	 * before open for a watcher to receive it.
	 */
	private ScheduledExecutorService _executor;

    /**
     * Creates an instance of a {@link XmlApplicationDataSource} instance.
     */
    public XmlApplicationDataSource()
    {
        // Registers the only known converter; createXmlConverter picks from this list for files
        // older than the current version.
        _knownXmlConverters.add(new XmlApplicationDataConverterV2ToV3());
    }

    /**
     * Loads the version number from the document. The version attribute
     * determines the format of the document root element.
     *
     * @param doc
     *            the document to load the version from
     * @return the version number
     */
    public static int loadVersion(Document doc)
    {
        Attr versionNode = null;

        // getRoot throws unless the document has exactly one data element, so no version is
        // returned for a document with zero or several of them.
        Element root = XmlApplicationDataSource.getRoot(doc);

        // Get version from attribute to distinguish different format in
        // different version
        versionNode = root.getAttributeNode("version");

        // Fall back to the capitalized attribute name.
        if (versionNode == null)
        {
            versionNode = root.getAttributeNode("Version");
        }

        // The lower-case attribute wins when both exist. A missing attribute returns 0, which
        // createXmlReader rejects as unsupported; a non-numeric value such as "3a" makes parseInt
        // throw NumberFormatException, which loading wraps into a PersistenceException.
        if (versionNode != null)
        {
            return Integer.parseInt(versionNode.getNodeValue());
        }
        else
        {
            return 0;
        }
    }

    /**
     * Returns the single RoboticsAPIData element and rejects a null document. getElementsByTagName
     * searches the whole document, so a nested element of that name also counts and makes the
     * document unusable here.
     */
    private static Element getRoot(Document doc)
    {
        Element root;

        if (doc == null)
        {
            throw new IllegalArgumentException("document is null");
        }
        // Allow only one root, since a data source with multiple roots is not
        // specified in the current/
        // known format. If this happens, throw an exception because configured
        // file cannot be used
        // in the current format.
        NodeList rootNodes = doc.getElementsByTagName(ROBOTICS_API_DATA_ELEMENT_NAME);

        if (rootNodes.getLength() == 1)
        {
            root = (Element) rootNodes.item(0);
        }
        else
        {
            throw new IllegalStateException(String.format(
                    "No or more than one data element '%s' found! Only exactly one data element is supported by the current version.",
                    ROBOTICS_API_DATA_ELEMENT_NAME));
        }

        return root;
    }

    /**
     * Reads the frames with the version reader, indexes each by id, then runs the converters in
     * list order, each receiving the previous result. The id index is built from the frames as
     * read, before conversion.
     */
    private Map<String, PersistentFrame> loadFrameData(Document doc)
    {
        Map<String, PersistentFrame> frames = null;
        frames = _xmlReader.loadFrames(doc);
        for (PersistentFrame frame : frames.values())
        {
            _framesById.put(frame.getId(), frame);
        }

        // Convert to the current format via converter stack
        for (int i = 0; i < _xmlConverters.size(); i++)
        {
            IXmlApplicationDataConverter converter = _xmlConverters.get(i);
            frames = converter.convertFrames(frames);
        }
        
        // The world root frame is added under a fixed id after the loop, so id lookups resolve it
        // although it is not part of the path map.
        _framesById.put("_b1e2a01e-cae8-41ad-8a8a-04384a468694", World.Current.getRootFrame());

        return frames;
    }

    /**
     * Same pattern as loadFrameData: read with the version reader, then pass through each
     * converter in order; for a version 3 file the converter list is empty and the read map is
     * returned as it is.
     */
    private Map<String, ToolData> loadToolData(Document doc)
    {
        Map<String, ToolData> tools = _xmlReader.loadTools(doc);

        // Convert to the current format via converter stack
        for (int i = 0; i < _xmlConverters.size(); i++)
        {
            IXmlApplicationDataConverter converter = _xmlConverters.get(i);
            tools = converter.convertTools(tools);
        }
        return tools;
    }

    /**
     * User data follows the same read-then-convert chain; the resulting map replaces _userDatas as
     * a whole in loadFileInWriteLock.
     */
    private Map<String, UserData> loadUserData(Document doc)
    {
        Map<String, UserData> userDatas = _xmlReader.loadUserDatas(doc);

        // Convert to the current format via converter stack
        for (int i = 0; i < _xmlConverters.size(); i++)
        {
            IXmlApplicationDataConverter converter = _xmlConverters.get(i);
            userDatas = converter.convertUserData(userDatas);
        }
        return userDatas;
    }

    /**
     * Templates follow the same chain; the result replaces _objectTemplate as a whole.
     */
    private ObjectTemplate loadObjectTemplateRoot(Document doc)
    {
        ObjectTemplate objectTemplateData = null;

        objectTemplateData = _xmlReader.loadTemplateElements(doc);

        // Convert to the current format via converter stack
        for (int i = 0; i < _xmlConverters.size(); i++)
        {
            IXmlApplicationDataConverter converter = _xmlConverters.get(i);
            objectTemplateData = converter.convertObjectTemplates(objectTemplateData);
        }
        return objectTemplateData;
    }

    /**
     * Process data follows the same chain; the result is handed to the existing wrapper rather
     * than stored in a field.
     */
    private ProcessDataContainer loadProcessDataContainerRoot(Document doc)
    {
        ProcessDataContainer processDataContainer = null;

        processDataContainer = _xmlReader.loadProcessDataContainer(doc);

        // Convert to the current format via converter stack
        for (int i = 0; i < _xmlConverters.size(); i++)
        {
            IXmlApplicationDataConverter converter = _xmlConverters.get(i);
            processDataContainer = converter.convertProcessDataContainer(processDataContainer);
        }

        return processDataContainer;
    }

    /**
     * @{inheritDoc}
     */
    @Override
    public void open()
    {
        // Delegates to openInternal, which reports failures through hasError and getErrorMessage
        // rather than throwing.
        openInternal();
    }

    /**
     * Open routine called by all other calls
     */
    protected void openInternal()
    {
        // Holds the write lock for the whole reopen so readers cannot see a half-loaded state; an
        // already open source is closed first, which clears all maps and disposes its watcher.
        _writeLock.lock();
        try
        {
            if (_isOpen)
            {
                closeInternal();
            }

            // Reset before loading so an old error does not block readers once this load succeeds;
            // a watcher left from before is disposed so at most one watcher reports to this
            // source.
            _persistenceException = null;
            if (_fileWatcher != null)
            {
                _fileWatcher.dispose();
            }

            // A watcher is created only for file URLs with ReactOnChanges enabled, e.g.
            // file:/data/RoboticsAPI.data.xml; a jar or http URL is loaded but not watched. A null
            // _dataFile throws here and ends up as the stored error.
            if ("file".equalsIgnoreCase(_dataFile.getProtocol()) && _useFileWatcher)
            {
                _fileWatcher = new FileWatcher(new File(decodeURL(_dataFile)), this, _executor);
            }

            // Loading runs while the write lock is held and sets _isOpen only when every section
            // has loaded.
            loadFileInWriteLock();
        }
        catch (PersistenceException pe)
        {
            // Any failure disposes the new watcher and is kept as the stored error instead of
            // being thrown; exceptions other than PersistenceException are wrapped with their
            // message.
            disposeFileWatcher();

            LOG.warn("Error opening XmlApplicationDataSource: " + this, pe);
            _persistenceException = pe;
        }
        catch (Exception e)
        {
            disposeFileWatcher();

            LOG.warn("Error opening XmlApplicationDataSource: " + this, e);
            _persistenceException = new PersistenceException(e.getMessage(), e);
        }
        finally
        {
            // Unlocking before notifying lets listeners call read methods; when open(String) is
            // the caller, its own hold on the write lock is still active during this notification.
            _writeLock.unlock();

            // Notify listeners in any case, also after a failed load
            fireApplicationDataChanged();
        }
    }

    /**
     * Opens the data source with the given data file.
     *
     * @param dataFileName
     *            URL or resource name of the data file
     */
    public void open(String dataFileName)
    {
        // Null is rejected. If the name is not a URL and no context is set, the previous data file
        // is kept; if the context cannot resolve it, _dataFile becomes null and the open ends with
        // a stored error.
        if (dataFileName == null)
        {
            throw new IllegalArgumentException("dataFileName is null");
        }

        // The write lock is taken here and again inside openInternal; being reentrant, the file
        // change and the reload form one step that no reader can interleave.
        _writeLock.lock();
        try
        {
            if (_isOpen)
            {
                // Make sure any previous data source is disposed (previous
                // fileWatcher may be running).
                // In case, dispose data source and open with new file
                // definition.
                closeInternal();
            }

            setDataFile(dataFileName);

            // Now, open with given filename.
            openInternal();
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void close()
    {
        closeInternal();
    }

    /**
     * Routine called by all other close or dispose calls.
     */
    protected void closeInternal()
    {
        // Clears every map, drops the reader and converters and disposes the watcher; the flags
        // are reset in a finally block so they are reset even when clearing or disposing throws,
        // and the lock is released in all cases.
        _writeLock.lock();
        try
        {
        	clear();
        	disposeFileWatcher();
        }
        finally
        {
        	try 
        	{
	            _isOpen = false;
	            _persistenceException = null;
        	}
        	finally
        	{
        		_writeLock.unlock();
        	}
        }
    }

    /**
     * Setting the field to null after dispose lets openInternal and saveFileSilent tell that no
     * watcher is active.
     */
    private void disposeFileWatcher()
    {
        if (_fileWatcher != null)
        {
            _fileWatcher.dispose();
            _fileWatcher = null;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getName()
    {
        _readLock.lock();
        try
        {
            return _name;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean isOpen()
    {
        _readLock.lock();
        try
        {
            return _isOpen;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean isReadOnly()
    {
        // Read only is coded, not configured
        return true;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Collection<? extends ObjectFrame> loadAllFrames()
    {
        // Checks the stored load error first, so a failed open reports its cause rather than only
        // that the source is not open.
        _readLock.lock();
        try
        {
            if (_persistenceException != null)
            {
                throw _persistenceException;
            }

            // The returned collection is a live view of the current path map: later edits show
            // through it, and a reload first empties that map and then assigns a new one, so a
            // view obtained before a reload ends up empty.
            if (!_isOpen)
            {
                throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
            }

            // internal collection is returned - control from outside breaks
            // collection
            // but who is doing a thing like this :-)
            return _frames.values();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public ObjectFrame loadFrame(String path)
    {
        // Same lookup as tryLoadFrame, but a missing frame is reported through the debug helper
        // before null is returned; null or relative paths still throw.
        _readLock.lock();
        try
        {
            ObjectFrame frame = loadFrameInternal(path);
            if (frame == null) // something went wrong, show debug warning
            {
                XmlApplicationDataSourceDebugHelper.objectNotFoundException(new StringBuilder("The given frame '")
                    .append(path)
                    .append(NOT_FOUND_EX_MESSAGE)
                    .toString(), false);

            }
            return frame;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ObjectFrame tryLoadFrame(String path)
    {
        // Returns null without any report for an unknown path; the read lock is taken inside
        // loadFrameInternal.
        return loadFrameInternal(path);
    }

    /**
     * Try to load a {@link ObjectFrame} without error debug output.
     *
     * @param path
     *            of the frame to search - absolute path
     * @return {@link ObjectFrame} or null
     */
    private ObjectFrame loadFrameInternal(String path)
    {
        // The null check runs before the lock; the stored-error and open checks follow inside it,
        // in that order.
        if (path == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }

        _readLock.lock();
        try    
        {
        if (_persistenceException != null)
        {
            throw _persistenceException;
        }

        if (!_isOpen)
        {
            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
        }

        // Since all frames in the frames collection are stored with their full name
        // (including all parents) the full name must start with a path seperator.
        // A full name can also be a frame below the root frame.
        if (path.startsWith("/") == false)
        {
            // Only absolute paths are accepted: "/Base/P1" is looked up as it is, while "Base/P1"
            // is rejected with a PersistenceException rather than returning null.
            throw new PersistenceException(String.format(
                    "The given frame '%s' is not an absolute path name. An absolute path name must start the path separator '%s'.",
                    path, "/"));
        }

        // Try to find the item using the related full name as the key.
        return _frames.get(path);
        }
        finally
        {
        _readLock.unlock();
        }
    }

    /**
     * Tries to load an {@link ObjectFrame} with a given id.
     *
     * @param id
     *            id to search
     * @return {@link ObjectFrame} or null
     */
    @Override
    public ObjectFrame loadFrameById(String id)
    {
        // Looks up the id index, which unlike the path map also contains the world root frame; an
        // unknown id gives null without a debug report.
        if (id == null)
        {
            throw new IllegalArgumentException(ID_IS_NULL);
        }

        _readLock.lock();
        try
        {
            if (_persistenceException != null)
            {
                throw _persistenceException;
            }

            if (!_isOpen)
            {
                throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
            }

            return _framesById.get(id);
        }
        finally
        {
	        _readLock.unlock();
        }
    }

    /**
     * Disposes the data source, i.e. close it and release all resources
     */
    protected void dispose()
    {
        closeInternal();
    }

    @Override
    public Collection<? extends TemplateElement> loadAllTemplates()
    {
        // Returns whatever the template root holds as its group, after the stored-error and open
        // checks.
        _readLock.lock();
        try 
        {
        if (_persistenceException != null)
        {
            throw _persistenceException;
        }

        if (!_isOpen)
        {
            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
        }

        return _objectTemplate.getObjectTemplateGroup();
        }
        finally
        {
        _readLock.unlock();
        }
    }
    
    @Override
    public Collection<IProcessData> loadAllProcessData()
    {
        _readLock.lock();
        try 
        {
        if (_persistenceException != null)
        {
            throw _persistenceException;
        }

        if (!_isOpen)
        {
            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
        }

        return _processDataContainerWrapper.getAllProcessData();
        }
        finally
        {
        _readLock.unlock();
        }
    }

    @Override
    public Collection<ToolTemplate> getToolTemplates()
    {
        // Filters the template group down to ToolTemplate instances in a new list;
        // loadAllTemplates takes the read lock again, which the reentrant lock allows, and throws
        // the same error or not-open exceptions.
        Collection<ToolTemplate> toolTemplates = new ArrayList<ToolTemplate>();
        _readLock.lock();
        try 
        {
	        Collection<? extends TemplateElement> list = loadAllTemplates();
	        // collect all tool templates
	        for (TemplateElement element : list)
	        {
	            if (element instanceof ToolTemplate)
	            {
	                toolTemplates.add((ToolTemplate) element);
	            }
	        }
	
	        return toolTemplates;
        }
        finally
        {
        	_readLock.unlock();
        }
    }

    /**
     * Matches names ignoring case and returns the first match in group order, so "gripper" finds
     * "Gripper"; the not-found report is made after the lock is released.
     */
    @Override
    public TemplateElement loadTemplate(String name)
    {
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }

        TemplateElement template = null;
        _readLock.lock();
        try    
        {

        if (_persistenceException != null)
        {
            throw _persistenceException;
        }

        if (!_isOpen)
        {
            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
        }

        // An empty group skips the loop and leaves the result null, which is then reported as not
        // found.
        if (_objectTemplate != null && !_objectTemplate.getObjectTemplateGroup().isEmpty())
        {
            for (TemplateElement objectTemplate : _objectTemplate.getObjectTemplateGroup())
            {
                if (objectTemplate.getName().equalsIgnoreCase(name))
                {
                    template = objectTemplate;
                    break;
                }
            }
        }
        }
        finally
        {
        _readLock.unlock();
        }

        if (template == null)
        {
            XmlApplicationDataSourceDebugHelper.objectNotFoundException(new StringBuilder("The object template '")
                .append(name)
                .append(NOT_FOUND_EX_MESSAGE)
                .toString(), false);
        }

        return template;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Collection<ToolData> loadAllToolDatas()
    {
        // Unlike the frame accessors this checks neither the open flag nor the stored error, so a
        // closed or failed source yields the current, possibly empty, tool values.
        _readLock.lock();
        try
        {
            // internal map is returned - control from outside breaks map
            // but who is doing a thing like this :-)
            return _tools.values();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public ToolData loadToolData(String name)
    {
        // Exact, case-sensitive lookup by name. Only the open flag is checked, which a failed load
        // also leaves false, so such a source reports not open here instead of the stored error.
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }

        ToolData tool;
        _readLock.lock();
        try 
        {
	        if (!_isOpen)
	        {
	            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
	        }
	
	        tool = _tools.get(name);
        }
        finally
        {
        	_readLock.unlock();
        }

        if (tool == null)
        {
            XmlApplicationDataSourceDebugHelper.objectNotFoundException(new StringBuilder("The tool '").append(name)
                .append(NOT_FOUND_EX_MESSAGE)
                .toString(), false);
        }

        return tool;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public Collection<UserData> loadAllUserData()
    {
        // Like loadAllToolDatas, no open or error check is made, so a closed source yields the
        // current, possibly empty, user data values.
        _readLock.lock();
        try
        {
            // internal map is returned - control from outside breaks map
            // but who is doing a thing like this :-)
            return _userDatas.values();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public UserData loadUserData(String name)
    {
        // Exact, case-sensitive lookup by name with only the open check; a missing entry is
        // reported through the debug helper after the lock is released and null is returned.
        if (name == null)
        {
            throw new IllegalArgumentException(NAME_IS_NULL);
        }

        UserData data;
        _readLock.lock();
        try
        {
            if (!_isOpen)
            {
                throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
            }

            data = _userDatas.get(name);
        }
        finally
        {
            _readLock.unlock();
        }

        if (data == null)
        {
            XmlApplicationDataSourceDebugHelper.objectNotFoundException(new StringBuilder("The user data object '")
                .append(name)
                .append(NOT_FOUND_EX_MESSAGE)
                .toString(), false);
        }

        return data;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setParameters(ControllerParameterSet attributes)
    {
        // Name is required; DataFile is optional and a missing one leaves the current file
        // unchanged. Boolean.valueOf yields true only for "true" in any case, so ReactOnChanges
        // defaults to off and AutoSave to on, and a value such as "yes" turns either off.
        _writeLock.lock();
        try 
        {
	        _name = (String) attributes.requiredParameter("Name");
	        setDataFile((String) attributes.optionalParameter("DataFile", null));
	
	        _useFileWatcher = Boolean.valueOf((String) attributes.optionalParameter("ReactOnChanges", "false"));
	        _autoSave = Boolean.valueOf((String) attributes.optionalParameter("AutoSave", "true"));
        }
        finally
        {
        	_writeLock.unlock();
        }
    }

    /**
     * Tries the name as a URL first, e.g. "file:/data/RoboticsAPI.data.xml"; a bare name such as
     * "RoboticsAPI.data.xml" has no protocol, so it is resolved through the context instead. A
     * null name returns at once without changing anything.
     */
    private void setDataFile(String dataFileName)
    {
        if (dataFileName == null)
        {
            return;
        }

        try
        {
            _dataFile = new URL(dataFileName);
        }
        catch (MalformedURLException e)
        {
            // If the parsed filename can not be a URL, try it
            // as a file resource
            if (_context != null)
            {
                // Without a context the previous _dataFile stays; with one, an unresolvable name
                // sets it to null and is only logged.
                _dataFile = _context.resolve(dataFileName);
                if (_dataFile == null)
                {
                    LOG.info("dataFileName could not be found", e);
                }
            }
        }
    }

    /**
     * @return The URL used to load the data xml.
     */
    public URL getDataFile()
    {
        _readLock.lock();
        try
        {
            return _dataFile;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void fileStateChanged(FileWatchState state)
    {
        // Called by the FileWatcher that openInternal registers with this source. A created or
        // changed file is reloaded and listeners are notified even when the reload fails, in which
        // case the error is logged and stored; a deleted file closes the source and notifies
        // listeners. Other states are ignored.
        switch (state)
        {
            case Created:
            case Changed:
                try
                {
                    loadFile();
                }
                catch (Exception ex)
                {
                    LOG.warn("Error reloading config file after change.", ex);
                }
                break;
            case Deleted:
                // closeInternal disposes this source's watcher, so no further file events reach it
                // until it is opened again.
                closeInternal();
                fireApplicationDataChanged();
                break;
            default:
                break;
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public void setContext(RoboticsAPIContext context)
    {
        // Must be set before setParameters or open(String) for bare file names to be resolved
        // through it.
        _writeLock.lock();
        try
        {
            _context = context;
        }
        finally
        {
            _writeLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public RoboticsAPIContext getContext()
    {
        _readLock.lock();
        try 
        {
           return _context;
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Clears all the collection and data of the collection
     */
    private void clear()
    {
        // Calls unregisterFromParent on every loaded frame while the path map still lists them,
        // then empties all maps. The template group is not touched here; loadFileInWriteLock
        // empties it separately.
        _writeLock.lock();
        try 
        {
	        for (PersistentFrame frame : _frames.values())
	        {
	            frame.unregisterFromParent();
	        }
	
	        _frames.clear();
	        _framesById.clear();
	
	        _tools.clear();
	        _userDatas.clear();
	        if (_processDataContainerWrapper != null)
	        {
	            _processDataContainerWrapper.clear();
	        }
	        // The converter list is null until the first load has built it; the reader is dropped
	        // as well, and saveFileSilent creates a current-version reader if a save happens
	        // before the next load.
	        if (_xmlConverters != null)
	        {
	            _xmlConverters.clear();
	        }
	        _xmlReader = null;
	        _persistenceException = null;
        }
        finally
        {
        	_writeLock.unlock();
        }
    }

    /**
     * Renames the given frame and updates the paths of its children.
     *
     */
    public void renameFrame(AbstractFrame frameToChange, String newName)
    {
        // Renames a frame and rekeys its path map entries. The frame must be in the path map under
        // its current path, and the new sibling path parentPath/newName must be free, so renaming
        // /Base/P1 to P2 fails when /Base/P2 exists.
        if (frameToChange == null)
        {
            throw new IllegalArgumentException("frame is null");
        }

        if (newName == null)
        {
            throw new IllegalArgumentException("newName is null");
        }

        _writeLock.lock();
        try
        {
        	
	        // Get the full name from the frame to find the frames residual name in the
	        // datas.
	        String oldFullName = frameToChange.getPath();
	        PersistentFrame frame = _frames.get(oldFullName);
	
	        if (frame == null)
	        {
	            throw new IllegalArgumentException(String.format("The given frame '%s' is unknown", oldFullName));
	        }
	        
	        // The new path is built from the parent's path, so the frame stays on the same level
	        // of the tree.
	        String newFullName = frame.getParent().getPath() + "/" + newName;
	
	        // If a frame with the new name (on the same level) alrready exists, abort rename.
	        if (_frames.containsKey(newFullName))
	        {
	            throw new IllegalArgumentException(String.format("A frame with the same name '%s' already exists.",
	                newName));
	        }
	
	        // The frame's own entry is removed first so the scan below collects only other keys
	        // starting with the old path.
	        _frames.remove(oldFullName);
	
	        // When the frame has any children, they are stored amongst many frames. We trace down all
	        // child elements that start with the name path of the frame to rename.
	        // Due to path lineage of the frame (/nw/nw/nw) each of the children names (/nw/fo/nw/nw) also
	        // start with the name of the frame to rename. Otherwise, the frame wouldn't have its child
	        // configured.
	        // With a simple start-to trip, all child names can be contained.
	        List<PersistentFrame> childs = new ArrayList<PersistentFrame>();
	        // Children are collected and removed under their old paths before setName, because
	        // afterwards each child's getPath already returns the new path and the old keys could
	        // no longer be found.
	        for (String key : _frames.keySet())
	        {
	            if (key.startsWith(oldFullName))
	            {
	                childs.add(_frames.get(key));
	            }
	        }
	
	        // Now we know all childs, so we can remove them one by one...
	        for (PersistentFrame child : childs)
	        {
	            _frames.remove(child.getPath());
	        }
	
	        // After setName the frame and each collected child are put back under the paths that
	        // getPath now returns.
	        frame.setName(newName);
	        _frames.put(frame.getPath(), frame);
	
	        // ... and re-insert them again.
	        // This will set the their full path to the correct place, but when the frame is not a parent
	        // to any other frames, this list is empty.
	        for (PersistentFrame child : childs)
	        {
	            _frames.put(child.getPath(), child);
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }

        // Saving and notification happen after the lock is released; with auto save off the rename
        // stays in memory until save is called.
        finishAction();

    }

    /**
     * Moves the given frame to a new parent frame.
     *
     */
    public void moveFrame(AbstractFrame frameToMove, ObjectFrame newParent)
    {
        // Rejects nulls, moving a frame onto itself and moving a frame without a parent, such as
        // the world root, before taking the lock.
        if (frameToMove == null)
        {
            throw new IllegalArgumentException("frameToMove is null");
        }
        if (newParent == null)
        {
            throw new IllegalArgumentException("newParent is null");
        }
        if (frameToMove.equals(newParent))
        {
            throw new IllegalArgumentException("The given frame and parent are identical");
        }
        // world check
        if (frameToMove.getParent() == null)
        {
            throw new IllegalArgumentException("The frameToMove has no parent");
        }

        _writeLock.lock();
        try
        {
	        // The frame must be in the path map under its current path, otherwise the move is
	        // rejected.
	        PersistentFrame persFrame = _frames.get(frameToMove.getPath());
	        if (persFrame == null)
	        {
	            throw new IllegalArgumentException(String.format("The given frame '%s' is unknown", frameToMove.getPath()));
	        }
	
	        // check if the parent is a child of the given frame
	        //
	        // The parent is a not a child if the following conditions are met:
	        // - the parent is a not a virtual construction
	        // (since virtual construction have not path by definition).
	        // - walk down the tree of parents via parent.getParent()...
	        // - stop at the world frame (treated as virtual construction) or when
	        // getParent() returns null (this should never happen for regular frames)
	        // - if reference of any temp net equals the given frame, throw exception
	        //
	        // This test is O(depth), pretty fast in real live.
	        if (newParent != World.Current.getRootFrame())
	        {
	            // Walks up from the new parent towards the world to refuse cycles: moving /A under
	            // /A/B/C meets /A/B and then /A, which equals the frame and throws. A world parent
	            // needs neither this walk nor the membership check below.
	            AbstractFrame tempParent = newParent.getParent();
	            while ((tempParent != null) && (tempParent != World.Current.getRootFrame()))
	            {
	                if (tempParent.equals(frameToMove))
	                {
	                    throw new IllegalArgumentException(
	                        String
	                            .format(
	                                    "The given parent '%s' is a child of the given frame '%s'. Circular relationships are not supported",
	                                    newParent.getName(),
	                                    frameToMove.getName()));
	                }
	                tempParent = tempParent.getParent();
	            }
	
	            // If the new parent is not a child of this frame,
	            // ensure that the new parent is a member of the frames list,
	            // i.e., it is known in the data source.
	            if (!_frames.containsKey(newParent.getPath()))
	            {
	                // A parent other than the world must itself be a frame of this data source.
	                throw new IllegalStateException(String.format(
	                    "The parent '%s' of the given frame '%s' is not known.",
	                    newParent.getPath(),
	                    frameToMove.getName()));
	            }
	        }
	
	        // Name clash check at the target: moving /A/P1 under /B fails when /B/P1 already
	        // exists.
	        String newFullName = newParent.getPath() + "/" + frameToMove.getName(); // this is the new full name
	
	        // If a frame with the new name (on the same level) alrready exists, abort move.
	        if (_frames.containsKey(newFullName))
	        {
	            throw new IllegalArgumentException(String.format(
	                "A frame '%s' already exists on the given new parent '%s'",
	                frameToMove.getName(),
	                newParent.getPath()));
	        }
	
	        // The new transformation from parent is the one from the old parent to the
	        // given newParent.
	        Transformation matrix = newParent.transformationTo(persFrame);
	        // The transformation is taken from the new parent to the frame while the frame is
	        // still attached to its old parent, so it expresses the frame's current placement
	        // relative to the new parent.
	        persFrame.setTransformationFromParent(matrix);
	
	        // When the frame has any children, they will be stored amongst many frames. We trace down all
	        // child elements that start with the name path of the frame to move.
	        // Due to path lineage of the frame (/nw/nw/nw) each of the children names (/nw/fo/nw/nw) also
	        // start with the name of the frame to move. Otherwise, the frame wouldn't have its child
	        // configured.
	        // With a simple start-to trip, we gather all child names.
	        _frames.remove(persFrame.getPath());
	        // As in renameFrame, children are collected and removed under their old paths before
	        // changeParent, because afterwards their paths already reflect the new parent.
	        List<PersistentFrame> childs = new ArrayList<PersistentFrame>();
	        for (String key : _frames.keySet())
	        {
	            if (key.startsWith(persFrame.getPath()))
	            {
	                childs.add(_frames.get(key));
	            }
	        }
	        // Now we know all childs, so we can remove them one by one...
	        for (PersistentFrame child : childs)
	        {
	            _frames.remove(child.getPath());
	        }
	
	        // After changeParent the frame and its collected children are reinserted under the
	        // paths getPath now returns.
	        persFrame.changeParent(newParent);
	
	        _frames.put(persFrame.getPath(), persFrame);
	        // ... and re-insert them again.
	        // This will set the their full path to the correct place, but when the frame is not a parent
	        // to any other frames, this list is empty.
	        for (PersistentFrame child : childs)
	        {
	            _frames.put(child.getPath(), child);
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public ObjectFrame addFrame(ObjectFrame parent)
    {
        // Generates the next free name such as P3 and creates the frame under the same write lock,
        // so no other thread can take that name between the check and the insert.
        ObjectFrame newFrame;
        _writeLock.lock();
        try 
        {
            String newFrameName = createUniqueChildName(parent);
            newFrame = addFrame(newFrameName, parent);
        } finally {
        	_writeLock.unlock();
        }
        finishAction();
        return newFrame;
    }

    /**
     * Creates a frame named newFrameName under parent with an identity transformation and the
     * current time as LastModificationTime in its additional data, then registers it in both maps.
     * The parent must be the world or a frame of this data source, and the sibling path must be
     * free.
     */
    private ObjectFrame addFrame(String newFrameName, ObjectFrame parent)
    {
        if (newFrameName == null)
        {
            throw new IllegalArgumentException("frame name is null");
        }

        if (parent == null)
        {
            throw new IllegalArgumentException("parent is null");
        }

        // If the parent is not the world frame, ensure that it is already a member of the frames list, i.e., it
        // is known in the data source.
        if (parent != World.Current.getRootFrame() && !_frames.containsKey(parent.getPath()))
        {
            throw new IllegalStateException(String.format("The parent '%s' of the given frame '%s' is not known.",
                parent.getPath(),
                newFrameName));
        }

        // The new frame takes its owner from the parent; the identity transformation places it
        // exactly at the parent until it is changed.
        PersistentFrame frame = new PersistentFrame(newFrameName, parent.getOwner());
        frame.setTransformationFromParent(MatrixTransformation.IDENTITY);
        frame.getAdditionalFrameData().put("LastModificationTime", Long.valueOf(System.currentTimeMillis()));

        String newFullName = parent.getPath() + "/" + frame.getName(); // this is the new full name

        // If a frame with the new name (on the same level) alrready exists, abort move.
        if (_frames.containsKey(newFullName))
        {
            throw new IllegalArgumentException(String.format(
                "A frame '%s' already exists on the given new parent '%s'",
                frame.getName(),
                parent.getPath()));
        }

        // Attaching to the parent makes getPath return parentPath/name, which is the key the path
        // map uses.
        frame.changeParent(parent);

        _frames.put(frame.getPath(), frame);
        _framesById.put(frame.getId(), frame);
        return frame;
    }

    /**
     * Counts up from 1 and returns the first P-name no sibling uses: siblings P1, P2 and P4 give
     * P3, no siblings give P1. Siblings with other names, such as Base, never clash since only
     * P-numbers are tried.
     */
    private String createUniqueChildName(ObjectFrame frame)
    {
        int currentSuffix = 0;
        String currentName;
        List<String> namesToCheck = getNamesToCheck(frame);
        do
        {
            currentSuffix++;
            currentName = FRAME_NAME_DEFAULT_PREFIX + String.valueOf(currentSuffix);
        }
        while (namesToCheck.contains(currentName));

        return currentName;
    }

    /**
     * Children of the world are taken from this data source's frames only; for any other parent
     * its child snapshot is used.
     */
    private List<String> getNamesToCheck(ObjectFrame frame)
    {
        List<ObjectFrame> childrenToCheck;
        if (World.Current.getRootFrame().equals(frame))
        {
            childrenToCheck = getChildrenOfWorldForThisDataSource();
        }
        else
        {
            // if the frame is not world it has a snapshot there is no need to create a copy
            childrenToCheck = frame.getChildrenSnapshot();
        }
        List<String> namesToCheck = new ArrayList<String>();
        for (ObjectFrame child : childrenToCheck)
        {
            namesToCheck.add(child.getName());
        }
        return namesToCheck;
    }

    /**
     * Scans the id index for frames whose parent is the world root; the null check skips frames
     * without a parent.
     */
    private List<ObjectFrame> getChildrenOfWorldForThisDataSource()
    {
        List<ObjectFrame> actualChildrenOfWorld = new ArrayList<ObjectFrame>();
        ObjectFrame worldFrame = World.Current.getRootFrame();
        
        // Iterate under the read lock so that concurrent changes of the map do not alter the iteration.
        _readLock.lock();
        try 
        {
	        for(ObjectFrame currFrame : _framesById.values())
	        {
	            ObjectFrame parent = currFrame.getParent();
	            if (parent !=null && parent.equals(worldFrame))
	            {
	                actualChildrenOfWorld.add(currFrame);
	            }
	        }
	        return actualChildrenOfWorld;
        }
        finally
        {
        	_readLock.unlock();
        }
    }
    
    /**
     * Changes the transformation of the given frame relative to its parent.
     *
     */
    public void changeFrameTransformation(ObjectFrame frameToChange, ITransformation newTransformation)
    {
        // Replaces the frame's transformation relative to its parent. The frame is found by its
        // path and must belong to this data source, otherwise IllegalArgumentException is thrown
        // and nothing is saved.
        if (frameToChange == null)
        {
            throw new IllegalArgumentException("frameToChange is null");
        }
        if (newTransformation == null)
        {
            throw new IllegalArgumentException("newTransformation is null");
        }

        _writeLock.lock();
        try 
        {
	        PersistentFrame ourFrame = _frames.get(frameToChange.getPath());
	        if (ourFrame == null)
	        {
	            throw new IllegalArgumentException("Frame " + frameToChange + " does not belong to the data source.");
	        }
	
	        ourFrame.setTransformationFromParent(newTransformation);
        }
        finally
        {
        	_writeLock.unlock();
        }
        finishAction();
    }

    /**
     * Removes the given frame and all of its children.
     *
     */
    public void removeFrame(ObjectFrame frame)
    {
        // Removes a frame and its whole subtree from both maps. An unknown path changes nothing
        // and triggers no save.
        if (frame == null)
        {
            throw new IllegalArgumentException("frame is null");
        }

        if (frame.getParent() == null)
        {
            throw new IllegalArgumentException("frame has no parent");
        }

        boolean doSave = false;
        _writeLock.lock();
        try 
        {
        	if (_frames.containsKey(frame.getPath()))
        	{
        		
	            PersistentFrame topFrame = _frames.get(frame.getPath());
	            // Only the top frame is detached from its parent; its descendants are only dropped
	            // from the maps.
	            topFrame.unregisterFromParent();
	
	            // When deleting a frame, we also want to delete all of its children. Otherwise, we will run into
	            // an issue as the frame (one path element) is still known, but an entry with the same name is not
	            // found when trying to store it.
	            //
	            // In order to delete a frame with all of its children, we iterate over all currently available
	            // frame entries and collect the entries that must / should be deleted.
	            // This is the frame to delete, expressed by its full name, and each child entry that starts with the
	            // frame full name.
	            // After iteration, we remove all frame with the collected names.
	            String path = frame.getPath() + "/";
	            // The trailing slash limits the scan to real descendants: removing /Base also
	            // removes /Base/P1 and /Base/P1/Q, but not /Base2.
	            List<String> toRemove = new ArrayList<String>();
	
	            toRemove.add(frame.getPath());
	            for (String key : _frames.keySet())
	            {
	                if (key.startsWith(path))
	                {
	                    toRemove.add(key);
	                }
	            }
	
	            for (String key : toRemove)
	            {
	                // An id entry is removed only when its path entry existed, so the two maps
	                // lose the same frames.
	                PersistentFrame frameToRemove = _frames.remove(key);
	                if (frameToRemove != null)
	                {
	                	_framesById.remove(frameToRemove.getId());
	                }
	            }
	            doSave = true;
        	}
        }
        finally
        {
        	_writeLock.unlock();
        }

        if (doSave)
        {
        	finishAction();
        }
    }

    /**
     * Common tail of every edit: with auto save on it writes the file and notifies listeners,
     * otherwise the change stays in memory and no listener is told. It runs after the edit's lock
     * has been released, so another edit may land between a change and its save, and that save
     * then writes both.
     */
    private void finishAction()
    {
        // Save and notify listeners only if auto save is enabled
        if (_autoSave)
        {
            saveFileAndBoastAboutIt();
        }
    }

    /**
     * Renames the given tool.
     *
     */
    public void renameTool(ToolData tool, String newName)
    {
        // The tool must be known under its current name and the new name must be free; the entry
        // is then moved from the old key to the new one after setName, so map key and tool name
        // stay equal.
        if (tool == null)
        {
            throw new IllegalArgumentException("tool is null");
        }

        if (newName == null)
        {
            throw new IllegalArgumentException("newName is null");
        }

        _writeLock.lock();
        try 
        {
	        if (!_tools.containsKey(tool.getName()))
	        {
	            throw new IllegalArgumentException(String.format("The given tool '%s' is unknown", tool.getName()));
	        }
	
	        // Seek for existing entry, if it is found, this name is not available.
	        if (_tools.containsKey(newName))
	        {
	            throw new IllegalArgumentException(String.format("A tool item with the same name '%s' already exists.",
	                newName));
	        }
	
	        if (_tools.containsKey(tool.getName()))
	        {
	            _tools.remove(tool.getName());
	            tool.setName(newName);
	            _tools.put(newName, tool);
	        }        	
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    /**
     * Adds the given tool.
     *
     */
    public void addTool(ToolData tool)
    {
        // A tool with the same name replaces the stored one without a warning.
        if (tool == null)
        {
            throw new IllegalArgumentException("tool is null");
        }

        _writeLock.lock();
        try 
        {
        	_tools.put(tool.getName(), tool);
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    /**
     * Removes the given tool.
     *
     */
    public void removeTool(ToolData tool)
    {
        // Removal is by name, so any tool object carrying a stored name removes the stored entry;
        // an unknown name skips the save.
        if (tool == null)
        {
            throw new IllegalArgumentException("tool is null");
        }

        boolean doSave = false;
        _writeLock.lock();
        try 
        {
        	if (_tools.containsKey(tool.getName()))
	        {
	            _tools.remove(tool.getName());
	            doSave = true;
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }

        if (doSave)
        {
        	finishAction();
        }
    }

    /**
     * Renames the given user data.
     *
     */
    public void renameUserData(UserData userData, String newName)
    {
        // Same rules as renameTool: the current name must be known and the new one free, and the
        // entry is rekeyed after setName.
        if (userData == null)
        {
            throw new IllegalArgumentException("userData is null");
        }

        if (newName == null)
        {
            throw new IllegalArgumentException("newName is null");
        }

        _writeLock.lock();
        try 
        {
	        if (!_userDatas.containsKey(userData.getName()))
	        {
	            throw new IllegalArgumentException(String.format("The given user data '%s' is unknown",
	                userData.getName()));
	        }
	
	        // Seek for existing entry, if it is found, this name is not available.
	        if (_userDatas.containsKey(newName))
	        {
	            throw new IllegalArgumentException(String.format(
	                "A user data item with the same name '%s' already exists.",
	                newName));
	        }
	
	        if (_userDatas.containsKey(userData.getName()))
	        {
	            _userDatas.remove(userData.getName());
	            userData.setName(newName);
	            _userDatas.put(newName, userData);
	        }        	
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    /**
     * Adds the given user data.
     *
     */
    public void addUserData(UserData userData)
    {
        // User data with the same name replaces the stored entry without a warning.
        if (userData == null)
        {
            throw new IllegalArgumentException("userData is null");
        }

        _writeLock.lock();
        try 
        {
        	_userDatas.put(userData.getName(), userData);
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    /**
     * Removes the given user data.
     *
     */
    public void removeUserData(UserData userData)
    {
        // Removal is by name; an unknown name leaves the map unchanged and skips the save.
        if (userData == null)
        {
            throw new IllegalArgumentException("userData is null or empty");
        }

        boolean doSave = false;
        _writeLock.lock();
        try 
        {
        	if (_userDatas.containsKey(userData.getName()))
        	{
        		_userDatas.remove(userData.getName());
        		doSave = true;
        	}
        }
        finally
        {
            _writeLock.unlock();
        }

        if (doSave)
        {
        	finishAction();
        }
    }

    private int getVersion()
    {
        return _version;
    }

    /**
     * Maps a file version to its reader: 2 and 3 are supported, and any other value, including 0
     * for a file without a version attribute, throws a PersistenceException that the load stores
     * as its error.
     */
    private static IXmlApplicationDataReader createXmlReader(int version)
    {
        IXmlApplicationDataReader reader = null;
        switch (version)
        {
            case 2:
                reader = new XmlApplicationDataReaderV2();
                break;
            case 3:
                reader = new XmlApplicationDataReaderV3();
                break;
            default:
                throw new PersistenceException(String.format("Xml file format version '%d' is not supported.", version));
        }

        return reader;
    }

    /**
     * Builds the ordered converter chain from the file version up to CURRENT_DATA_VERSION, one
     * step per missing version, allowing at most one matching converter per step. For version 2
     * the loop runs once and adds the V2-to-V3 converter if its canConvert accepts the version;
     * for version 3 the loop does not run and the list is empty, so data passes through unchanged.
     */
    private static List<IXmlApplicationDataConverter> createXmlConverter(int version,
                                                                         List<IXmlApplicationDataConverter> knownConverters)
    {
        List<IXmlApplicationDataConverter> result = new ArrayList<IXmlApplicationDataConverter>();
        int currentVersion = version;

        while (currentVersion < CURRENT_DATA_VERSION)
        {
            int hitCounter = 0;
            for (int i = 0; i < knownConverters.size(); i++)
            {
                IXmlApplicationDataConverter converter = knownConverters.get(i);
                if (converter.canConvert(version))
                {
                    // A second match in the same step throws IllegalStateException, which the load
                    // wraps into its stored error.
                    if (hitCounter >= 1)
                    {
                        throw new IllegalStateException(String.format(
                            "More than one xml converter found for version '%d'",
                            currentVersion));
                    }

                    result.add(converter);
                    hitCounter++;
                }
            }

            currentVersion++;
        }

        return result;
    }

    /**
     * Reload used by the file watcher and forceLoadFile: it loads under the write lock and
     * notifies listeners after unlocking, even when the load threw.
     */
    private void loadFile()
    {
        _writeLock.lock();
        try
        {
        	loadFileInWriteLock();
        }
        finally
        {
            _writeLock.unlock();
            
            // Notify listeners in any case, also after a failed load
            fireApplicationDataChanged();
        }
    }

    /**
     * This method must be called in a write lock context.
     */
    private void loadFileInWriteLock()
    {
    	Document doc = null;
    	InputStream in = null;
        try
        {
        	LOG.debug("Loading data source {} in {}", _dataFile, _name);
        	
            // The template root is emptied in place, or created when missing, before anything
            // else, so templates of a previous load do not survive a failed reload.
            if (_objectTemplate == null)
            {
            	_objectTemplate = new ObjectTemplate();
            }
            else
            {
            	_objectTemplate.getObjectTemplateGroup().clear();
            }
            
            // clear drops frames, tools, user data and process data; the open flag is reset so
            // readers see the source as not open until every section has loaded.
            clear();
            _persistenceException = null;

            _isOpen = false;

            Exception lastException = null;
            int attempts = 0;
            // Opening the stream is retried up to FILELOAD_RETRY_ATTEMPTS times with a sleep after
            // each failure, so a file that cannot be opened costs 10 attempts and about one
            // second. An interrupt during a sleep ends the load with the interrupt wrapped as the
            // stored error.
            do
            {
	            try
	            {
	            	attempts++;
	            	
	            	in = _dataFile.openStream();
	            }
	            catch (Exception e)
	            {
	            	LOG.info("Failed on {}. attempt to load the data xml. Max attempts: {}. Sleep between attempts: {} ms.", 
	            			attempts, FILELOAD_RETRY_ATTEMPTS, FILELOAD_SLEEP_INTERVAL, e);
	            	
	            	lastException = e;
	            	Thread.sleep(FILELOAD_SLEEP_INTERVAL);
	            }
            } while (in == null && attempts < FILELOAD_RETRY_ATTEMPTS);
            
            // After the last failed attempt the most recent opening error is rethrown here and
            // wrapped by the catch blocks below.
            if (in == null && lastException != null)
            {
            	throw lastException;
            }
            
            // Load and get the version number from the read document, since the data type may
            // have changed
            doc = XmlUtil.getXmlDocument(in);
            // The reader and converters are chosen from this file's version, so each reload may
            // switch between the version 2 and version 3 paths.
            _version = loadVersion(doc);
            _xmlReader = createXmlReader(getVersion());
            _xmlConverters = createXmlConverter(getVersion(), _knownXmlConverters);

            // Validation runs before any section is read; the sections then replace the maps in
            // this order, and an exception in any of them leaves _isOpen false with the earlier
            // sections already replaced.
            _xmlReader.validate(doc);
            _frames = loadFrameData(doc);
            _tools = loadToolData(doc);
            _objectTemplate = loadObjectTemplateRoot(doc);
            // Process data is pushed into the existing wrapper with this source as its owner
            // instead of replacing the wrapper object.
            _processDataContainerWrapper.update(this, loadProcessDataContainerRoot(doc));
            _userDatas = loadUserData(doc);

            _isOpen = true;
        }
        catch (PersistenceException nfe)
        {
            // Every failure is stored in _persistenceException and rethrown: a
            // PersistenceException as it is, a parse error with the file path in the message,
            // anything else wrapped with its message.
            _persistenceException = nfe;
            throw _persistenceException;
        }
        catch (SAXParseException spe)
        {
            _persistenceException = new PersistenceException(String.format("Error while parsing %s! Cause: %s",
                _dataFile.getFile(), spe.getMessage()), spe);
            throw _persistenceException;
        }
        catch (Exception ex)
        {
            _persistenceException = new PersistenceException(ex.getMessage(), ex);
            throw _persistenceException;
        }
        finally
        {
        	// The stream is closed whenever it was opened; a failure to close is only logged, so
        	// it does not replace the load's result or exception.
        	if (in != null)
        	{
	        	try 
	        	{
					in.close();
				} 
	        	catch (IOException e) 
				{
					LOG.warn(String.format("Failed closing file '%s'", _dataFile.getPath()), e);
				}
        	}
        }
    }

    /**
     * Saves, then notifies listeners; when the save throws, this method notifies no one.
     */
    private void saveFileAndBoastAboutIt()
    {
    	saveFileSilent();
        
        // change after save
        fireApplicationDataChanged();
    }

    /**
     * Writes the whole in-memory state to the data file under the write lock. The file watcher is
     * disabled for the duration and enabled again in the finally block.
     */
    private void saveFileSilent()
    {
        _writeLock.lock();
        try
        {
        	if (_fileWatcher != null)
        	{
            	_fileWatcher.disable();
            }

            LOG.debug("Saving data source file {}", _dataFile);
            
            // Check file for validity
            File file = new File(decodeURL(_dataFile));
            // Only the URL's decoded path is used to reach the file; it must already exist and be
            // writable, otherwise the save fails and takes the reload path below.
            if (!file.exists())
            {
                throw new FileNotFoundException(String.format("File %s does not exist", file.getAbsolutePath()));
            }

            if (!file.canWrite())
            {
                throw new IOException(String.format("File %s cannot be written", file.getAbsolutePath()));
            }

            // Write the current datas
            Document doc = XmlUtil.newDocument();

            // Each save builds a new document at the current version, so a version 2 file is
            // written back in version 3 format on its first save.
            Element rootNode = doc.createElement(ROBOTICS_API_DATA_ELEMENT_NAME);
            rootNode.setAttribute("version", Integer.toString(CURRENT_DATA_VERSION));
            doc.appendChild(rootNode);

            // The world element comes first and holds all frames nested by parent; tools, user
            // data, templates and process data follow as siblings under the root, each of these
            // four left out when empty.
            Node worldNode = XmlApplicationDataSource.saveWorld(doc, rootNode);
            XmlApplicationDataSource.saveFrames(doc, worldNode, _frames);

            XmlApplicationDataSource.saveTools(doc, rootNode, _tools);
            XmlApplicationDataSource.saveUserDatas(doc, rootNode, _userDatas);
            saveTemplates(doc, rootNode, _objectTemplate);
            saveProcessDataContainer(doc, rootNode, _processDataContainerWrapper.getWrappedObject());
            // A save before any load leaves no reader, so one for the current version is created.
            if (_xmlReader == null)
            {
                _xmlReader = XmlApplicationDataSource.createXmlReader(CURRENT_DATA_VERSION);
            }

            // The file is written only after the whole tree has been built, so an exception while
            // building it leaves the file as it was.
            XmlUtil.writeDocumentToXml(doc, file);
            LOG.debug("Data source file saved.");
        }
        catch (Exception e)
        {
        	// On any failure the data is reloaded from the file, discarding in-memory changes that
        	// were not written, and the error is rethrown wrapped; if that reload fails too, its
        	// own PersistenceException propagates instead.
        	LOG.warn("Got exception while trying to save datasource {}, trying to reload", this, e);
        	
			loadFileInWriteLock();
            throw new PersistenceException(e);
        }
        finally
        {
        	// The watcher is enabled again and the lock released even when the save or the reload
        	// threw.
        	try
        	{
                // enable anyway
                if (_fileWatcher != null)
                {
                    _fileWatcher.enable();
                }        		
        	}
        	finally
        	{
        		_writeLock.unlock();
        	}
        }
    }

    /**
     * @param doc
     *            the current xml document
     * @param rootNode
     *            the XML root node
     * @param processDataContainer
     *            the container holding the process data objects
     */
    private void saveProcessDataContainer(Document doc, Element rootNode, ProcessDataContainer processDataContainer)
    {
        // Nothing is written for a missing or empty container. The serializer marshals into a
        // throw-away element of the same document, and its first child is then moved under the
        // root by appendChild; JAXB errors become PersistenceExceptions.
        try
        {
            if (processDataContainer == null || processDataContainer.getProcessDataGroup().isEmpty())
            {
                return;
            }
            Node tempNode = doc.createElement("tempNode");

            Node serializedNode = getProcessDataSerializer().serializeProcessDataContainer(processDataContainer,
                tempNode);
            rootNode.appendChild(serializedNode.getFirstChild());
        }
        catch (JAXBException e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
    }

    /**
     * @param doc
     *            the current xml document
     * @param rootNode
     *            the XML root node
     * @param objectTemplate
     *            the object template containing template objects
     */
    private void saveTemplates(Document doc, Element rootNode, ObjectTemplate objectTemplate)
    {
        // Same approach as for process data: an empty or missing template root writes nothing,
        // otherwise the serialized element is moved from a temporary element under the root, and
        // JAXB errors become PersistenceExceptions.
        try
        {
            if (objectTemplate == null || objectTemplate.getObjectTemplateGroup().isEmpty())
            {
                return;
            }
            
            Node objectTemplatesNode = doc.createElement("tempNode");

            Node serializedNode = getTemplateSerializer().serializeObjectTemplate(objectTemplate, objectTemplatesNode);
            rootNode.appendChild(serializedNode.getFirstChild());
        }
        catch (JAXBException e)
        {
            throw new PersistenceException(e.getMessage(), e);
        }
    }

    /**
     * Saves all data.
     *
     * @throws PersistenceException
     */
    @Override
    public void save()
    {
        // Saves and notifies regardless of the auto save setting.
        saveFileAndBoastAboutIt();
    }

    /**
     * Saves all data to the file and inform listeners.
     */
    public void saveFile()
    {
        saveFileAndBoastAboutIt();
    }

    /**
     * Saves all data to the file.
     *
     * @param silent
     *            if true, listeners are not informed
     */
    public void saveFile(boolean silent)
    {
        // With silent set to true the file is written but listeners are not notified.
        if (silent)
        {
            saveFileSilent();
        }
        else
        {
            saveFileAndBoastAboutIt();
        }
    }

    /**
     * Writes the world element with the gravitation vector as its first child and the world root's
     * additional data, and returns it so saveFrames can nest the frames inside it.
     */
    private static Node saveWorld(Document doc, Node rootNode)
    {
        Node node = null;

        node = doc.createElement("world");
        node.appendChild(saveWorldGravitation(doc));

        // save world's additional information
        XmlApplicationDataSource.saveAdditionalInfo(doc, node, World.Current.getRootFrame().getAdditionalFrameData());
        rootNode.appendChild(node);

        return node;
    }

    /**
     * Stores the components of World.Current's gravitation as x, y and z attributes formatted with
     * String.valueOf, e.g. "0.0".
     */
    private static org.w3c.dom.Element saveWorldGravitation(org.w3c.dom.Document doc)
    {
        org.w3c.dom.Element elem = null;

        Vector grav = World.Current.getGravitation();

        elem = doc.createElement("gravitation");
        XmlApplicationDataSource.createAttribute("x", String.valueOf(grav.getX()), elem);
        XmlApplicationDataSource.createAttribute("y", String.valueOf(grav.getY()), elem);
        XmlApplicationDataSource.createAttribute("z", String.valueOf(grav.getZ()), elem);

        return elem;
    }

    /**
     * Two passes because the map has no parent-first order: the first creates one frame element
     * per frame keyed by its path, the second appends each element to the element of its parent's
     * path. For /Base/P1 the element keyed /Base/P1 is placed inside the element keyed /Base.
     */
    private static void saveFrames(Document doc, Node worldNode, Map<String, PersistentFrame> frames)
    {
        Node node;

        Map<String, Node> frameNodes = new HashMap<String, Node>();

        // total frame list is built, add all parents to the right parents
        // write all frame informations without parents and keep
        // the node of the frames
        frameNodes.put(World.Current.getRootFrame().getName(), worldNode);
        for (PersistentFrame frame : frames.values())
        {
            node = doc.createElement("frame");
            XmlApplicationDataSource.saveName(doc, node, frame.getName());
            // The id attribute is written only when the frame has an id.
            if (frame.getId() != null)
            {
                XmlApplicationDataSource.saveId(doc, node, frame.getId());
            }
            node.appendChild(XmlApplicationDataSource.saveTransformation(doc, frame.getTransformationFromParent(),
                "transformation"));
            XmlApplicationDataSource.saveAdditionalInfo(doc, node, frame.getAdditionalFrameData());
            XmlApplicationDataSource.saveRedundancyData(doc, node, frame);

            frameNodes.put(frame.getPath(), node);
        }

        for (AbstractFrame frame : frames.values())
        {
            // Every frame's parent must be the world or a frame in the map; otherwise the lookup
            // returns null and appendChild throws NullPointerException, which ends the save in the
            // reload path.
            Node parentNode = frameNodes.get(frame.getParent().getPath());
            parentNode.appendChild(frameNodes.get(frame.getPath()));
        }
    }

    /**
     * For each redundancy entry, a redundancy element records the collection's class name and the
     * transformation provider name, and each parameter becomes an info element with its class
     * name, its value's toString and the value's class name. Frames without redundancy data get no
     * element.
     */
    private static void saveRedundancyData(Document doc, Node node, PersistentFrame frame)
    {

        if (frame.getRedundancyInformation() == null || frame.getRedundancyInformation().isEmpty())
        {
            return;
        }

        Node addInfoNode = doc.createElement("redundancyData");
        node.appendChild(addInfoNode);

        for (Map.Entry<String, IRedundancyCollection> entry : frame.getRedundancyInformation().entrySet())
        {

            Node collNode = doc.createElement("redundancy");
            addInfoNode.appendChild(collNode);
            XmlApplicationDataSource.createAttribute("type", entry.getValue().getClass().getName(), collNode);
            XmlApplicationDataSource.createAttribute("transformationProviderName", entry.getKey(), collNode);

            for (IParameter<?> info : entry.getValue().getAllParameters())
            {
                Node entryNode = doc.createElement("info");
                collNode.appendChild(entryNode);
                Class<?> infoClass = info.getClass();
                XmlApplicationDataSource.createAttribute("type", infoClass.getName(), entryNode);
                XmlApplicationDataSource.createAttribute("value", info.value().toString(), entryNode);
                XmlApplicationDataSource.createAttribute("valueType", info.value().getClass().getName(), entryNode);
            }
        }
    }

    /**
     * Each tool element carries name, mass in kilograms, centre of mass as cogX to cogC, the three
     * inertia values, the base-centre offset as a transformation child and optional additional
     * data; an empty map writes no tools element.
     */
    private static void saveTools(Document doc, Element rootNode, Map<String, ToolData> tools)
    {
        if (tools.isEmpty())
        {
            return;
        }

        Element toolsNode = doc.createElement("tools");
        rootNode.appendChild(toolsNode);

        Node node1;

        for (ToolData tool : tools.values())
        {
            node1 = doc.createElement("tool");
            XmlApplicationDataSource.saveName(doc, node1, tool.getName());
            XmlApplicationDataSource.saveMass(node1, tool.getMass());
            XmlApplicationDataSource.saveCenterOfMass(node1, tool.getCenterOfMass());
            XmlApplicationDataSource.saveInertia(node1, tool.getInertia());
            node1.appendChild(XmlApplicationDataSource.saveTransformation(doc, tool.getBaseCenterOffset(),
                "transformation"));
            XmlApplicationDataSource.saveAdditionalInfo(doc, node1, tool.getAdditionalData());
            toolsNode.appendChild(node1);
        }
    }

    /**
     * User data is written as name and value attributes plus additional data; a null value makes
     * createAttribute throw and the save fail.
     */
    private static void saveUserDatas(Document doc, Element rootNode, Map<String, UserData> userDatas)
    {
        if (userDatas.isEmpty())
        {
            return;
        }

        Element userDatasNode = doc.createElement("userDatas");
        rootNode.appendChild(userDatasNode);

        Node node1;

        for (UserData userData : userDatas.values())
        {
            node1 = doc.createElement("userData");
            XmlApplicationDataSource.saveName(doc, node1, userData.getName());
            XmlApplicationDataSource.createAttribute("value", userData.getValue(), node1);
            XmlApplicationDataSource.saveAdditionalInfo(doc, node1, userData.getAdditionalData());
            userDatasNode.appendChild(node1);
        }
    }

    /**
     * Setting through the attribute map replaces an existing name attribute instead of adding a
     * second one.
     */
    private static void saveName(Document doc, Node node, String name)
    {
        NamedNodeMap attributes = node.getAttributes();
        Attr nameAttr = doc.createAttribute("name");
        nameAttr.setValue(name);
        attributes.setNamedItem(nameAttr);
    }

    private static void saveId(Document doc, Node node, String id)
    {
        NamedNodeMap attributes = node.getAttributes();
        Attr idAttr = doc.createAttribute("id");
        idAttr.setValue(id);
        attributes.setNamedItem(idAttr);
    }

    /**
     * Converts any transformation to x, y, z plus the angles a, b, c in radians as returned by
     * getAlphaRad, getBetaRad and getGammaRad; the caller chooses the element name, e.g.
     * transformation or tcpTransformation.
     */
    private static Element saveTransformation(Document doc, ITransformation transformation,
                                              String transformationName)
    {
        Element elem = null;
        XyzAbcTransformation trafo = XyzAbcTransformation.of(transformation);

        elem = doc.createElement(transformationName);
        createAttribute("x", String.valueOf(trafo.getX()), elem);
        createAttribute("y", String.valueOf(trafo.getY()), elem);
        createAttribute("z", String.valueOf(trafo.getZ()), elem);
        createAttribute("a", String.valueOf(trafo.getAlphaRad()), elem);
        createAttribute("b", String.valueOf(trafo.getBetaRad()), elem);
        createAttribute("c", String.valueOf(trafo.getGammaRad()), elem);

        return elem;
    }

    private static void saveMass(Node node, double mass)
    {
        XmlApplicationDataSource.createAttribute("kilograms", String.valueOf(mass), node);
    }

    /**
     * The same six values as saveTransformation, written as cog-prefixed attributes on the tool
     * element itself.
     */
    private static void saveCenterOfMass(Node node, ITransformation transformation)
    {
        XyzAbcTransformation trafo = XyzAbcTransformation.of(transformation);

        XmlApplicationDataSource.createAttribute("cogX", String.valueOf(trafo.getX()), node);
        XmlApplicationDataSource.createAttribute("cogY", String.valueOf(trafo.getY()), node);
        XmlApplicationDataSource.createAttribute("cogZ", String.valueOf(trafo.getZ()), node);
        XmlApplicationDataSource.createAttribute("cogA", String.valueOf(trafo.getAlphaRad()), node);
        XmlApplicationDataSource.createAttribute("cogB", String.valueOf(trafo.getBetaRad()), node);
        XmlApplicationDataSource.createAttribute("cogC", String.valueOf(trafo.getGammaRad()), node);
    }

    /**
     * Writes JX, JY and JZ as inertiaX, inertiaY and inertiaZ.
     */
    private static void saveInertia(Node node, Inertia inertia)
    {
        XmlApplicationDataSource.createAttribute("inertiaX", String.valueOf(inertia.getJX()), node);
        XmlApplicationDataSource.createAttribute("inertiaY", String.valueOf(inertia.getJY()), node);
        XmlApplicationDataSource.createAttribute("inertiaZ", String.valueOf(inertia.getJZ()), node);
    }

    /**
     * Writes one info element per entry, recording the value's class name as type. Strings, longs,
     * booleans, doubles and integers are written as key and value; the three known complex types
     * write their own attributes and, unlike simple values, no key attribute. Any other type
     * throws IllegalStateException, which aborts the whole save.
     */
    private static void saveAdditionalInfo(Document doc, Node node, Map<String, Object> additionalData)
    {
        if (additionalData == null || additionalData.isEmpty())
        {
            return;
        }

        Node addInfoNode = doc.createElement("additionalInformation");
        node.appendChild(addInfoNode);

        for (Map.Entry<String, Object> informationEntry : additionalData.entrySet())
        {
            Object informations = informationEntry.getValue();
            Node infoNode;
            infoNode = doc.createElement("info");
            addInfoNode.appendChild(infoNode);
            XmlApplicationDataSource.createAttribute("type", informations.getClass().getName(), infoNode);

            if (!(informations instanceof String) && !(informations instanceof Long) && !(informations instanceof Boolean) &&
                    !(informations instanceof Double) && !(informations instanceof Integer))
            { // Complex information types
                // Joint configurations store device and controller names, with null written as an
                // empty string, the axis count and one attribute per axis: three axes give
                // jointCount="3" plus j0, j1 and j2.
                if (informations instanceof JointConfigurationInformation)
                {                    
                	JointConfigurationInformation info = (JointConfigurationInformation) informations;

                    String deviceName = info.getDeviceName();
                    if (deviceName == null)
                    {
                        deviceName = "";
                    }
                    createAttribute("device", deviceName, infoNode);

                    String controllerName = info.getControllerName();
                    if (controllerName == null)
                    {
                        controllerName = "";
                    }
                    createAttribute("controller", controllerName, infoNode);

                    createAttribute("jointCount",
                            String.valueOf(info.getJointPosition().getAxisCount()),
                        infoNode);
                    for (int i = 0; i < info.getJointPosition().getAxisCount(); i++)
                    {
                        createAttribute("j" + i,
                        		String.valueOf(info.getJointPosition()
                                .get(i)), infoNode);
                    }
                }
                else if (informations instanceof TeachInformation)
                {
                    // Teach information writes the device, tool, base, controller and TCP names,
                    // null ones as empty strings, plus a tcpTransformation child only when a TCP
                    // transformation is present.
                    TeachInformation info = (TeachInformation) informations;

                    String deviceName = info.getDeviceName();
                    if (deviceName == null)
                    {
                        deviceName = "";
                    }
                    createAttribute("device", deviceName, infoNode);

                    String toolName = info.getToolName();
                    if (toolName == null)
                    {
                        toolName = "";
                    }
                    createAttribute("tool", toolName, infoNode);

                    String baseName = info.getBaseName();
                    if (baseName == null)
                    {
                        baseName = "";
                    }
                    createAttribute("base", baseName, infoNode);

                    String controllerName = info.getControllerName();
                    if (controllerName == null)
                    {
                        controllerName = "";
                    }
                    createAttribute("controller", controllerName, infoNode);

                    String tcpName = info.getTcpName();
                    if (tcpName == null)
                    {
                        tcpName = "";
                    }
                    createAttribute("tcpName", tcpName, infoNode);

                    if (info.getTcpTransformation() != null)
                    {
                        infoNode.appendChild(saveTransformation(doc, info.getTcpTransformation(), "tcpTransformation"));
                    }
                }
                else if (informations instanceof MeasurementInformation)
                {
                    // Measurement information writes the method name, empty when null, and the
                    // timestamp's toString, with "0" for a missing timestamp.
                    MeasurementInformation info = (MeasurementInformation) informations;

                    String measurementMethodName = info.getMeasurementMethodName();
                    if (measurementMethodName == null)
                    {
                        measurementMethodName = "";
                    }
                    createAttribute("measurementMethod", measurementMethodName, infoNode);

                    String timeStamp = null;
                    if (info.getMeasurementTimeStamp() == null)
                    {
                        timeStamp = "0";
                    }
                    else
                    {
                        timeStamp = info.getMeasurementTimeStamp().toString();
                    }
                    createAttribute("timestamp", timeStamp, infoNode);
                }
                else
                {
                    throw new IllegalStateException("Cannot save additional frame information of type "
                        + informations.getClass().getCanonicalName());
                }
            }
            else
            {
                XmlApplicationDataSource.createAttribute("key", informationEntry.getKey(), infoNode);
                XmlApplicationDataSource.createAttribute("value", informations.toString(), infoNode);
            }
        }
    }

    /**
     * Returns the additional data map of the frame at the given absolute path, which must name a
     * frame of this source: loadFrame returns null for an unknown path, and the cast result is
     * then dereferenced, throwing NullPointerException.
     */
    public Map<String, Object> getFrameParameters(String name)
    {
        _readLock.lock();
        try
        {
            PersistentFrame frame = (PersistentFrame) loadFrame(name); 
            return frame.getAdditionalFrameData();
        }
        finally
        {
            _readLock.unlock();
        }
    }

    /**
     * Sets an attribute with the given name and value on the given node.
     *
     * @param name
     *            the attribute name
     * @param value
     *            the attribute value
     * @param node
     *            the node to add the attribute to
     */
    private static void createAttribute(String name, String value, Node node)
    {
        // All three arguments must be non-null, so callers write empty strings for absent names.
        // The attribute is created by the node's own document and set through the attribute map,
        // replacing an existing attribute of the same name.
        if (name == null)
        {
            throw new IllegalArgumentException("name is null");
        }

        if (value == null)
        {
            throw new IllegalArgumentException("value is null");
        }

        if (node == null)
        {
            throw new IllegalArgumentException("node is null");
        }

        NamedNodeMap attributes = node.getAttributes();
        Attr attribute = node.getOwnerDocument().createAttribute(name);
        attribute.setValue(value);
        attributes.setNamedItem(attribute);

        return;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public boolean hasError()
    {
        // Reports whether a load error is stored; after a successful open, a close or a clear this
        // is false.
        _readLock.lock();
        try 
        {
	        return _persistenceException != null;
        }
        finally
        {
        	_readLock.unlock();
        }
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String getErrorMessage()
    {
        // Message of the stored load error, or null when there is none.
        _readLock.lock();
        try 
        {
        	return _persistenceException != null ? _persistenceException.getMessage() : null;
        }
        finally
        {
        	_readLock.unlock();
        }
    }

    /**
     * Decodes the given URL.
     *
     * @param url
     *            the url which should be decoded.
     * @return the path part of the given instance as escaped string.
     */
    private static String decodeURL(java.net.URL url)
    {
        // Returns the URL's path with percent escapes decoded by java.net.URI, e.g.
        // /data/My%20Data.xml becomes /data/My Data.xml. A path that is not valid URI syntax is
        // logged and rethrown as IllegalStateException.
        if (url == null)
        {
            throw new IllegalArgumentException("URL to decode must not be 'null'.");
        }
        String result;
        try
        {
            java.net.URI pathUri = new java.net.URI(url.getPath());
            result = pathUri.getPath();
        }
        catch (URISyntaxException uriException)
        {
            LOG.warn(String.format("Failed to resolve the givenurl '%s' to uri instance.", url.getPath()), uriException);
            throw new IllegalStateException(String.format("Failed to resolve the given url '%s' to uri instance.",
                url.getPath()));
        }
        return result;
    }

    /**
     * {@inheritDoc}
     *
     */
    @Override
    public String toString()
    {
        // Uses tryLock so a call does not wait for the lock: while another thread holds the write
        // lock a fixed text is returned instead of name and file. A thread that holds the write
        // lock itself, as openInternal does when it logs, still gets the full text.
        if (_readLock.tryLock())
        {
            try
            {
                return new StringBuilder("Data Source '").append(_name)
                    .append("' using file: ")
                    .append(_dataFile)
                    .toString();
            }
            finally
            {
                _readLock.unlock();
            }
        }

        return "Data Source  with read lock";
    }

    /**
     * Created lazily; only saves call it, and they hold the write lock, so the null check is not
     * raced.
     */
    private TemplateSerializer getTemplateSerializer()
    {
        if (_templateSerializer == null)
        {
            _templateSerializer = new TemplateSerializer();
        }
        return _templateSerializer;
    }

    /**
     * @return the {@link ProcessDataSerializer}
     */
    private ProcessDataSerializer getProcessDataSerializer()
    {
        if (_processDataSerializer == null)
        {
            _processDataSerializer = new ProcessDataSerializer();
        }
        return _processDataSerializer;
    }

    /**
     * Null is rejected, and a listener already registered, compared by equals, is not added twice,
     * so it gets one notification per change.
     */
    @Override
    public final void addApplicationDataChangedListener(IApplicationDataChanged listener)
    {
        if (listener == null)
        {
            throw new IllegalArgumentException("listener is null");
        }

        if (!_applicationDataChangedListeners.contains(listener))
        {
            _applicationDataChangedListeners.add(listener);
        }
    }

    @Override
    public final void removeApplicationDataChangedListener(IApplicationDataChanged listener)
    {
        // Null is rejected; removing a listener that is not registered changes nothing.
        if (listener == null)
        {
            throw new IllegalArgumentException("listener is null");
        }

        _applicationDataChangedListeners.remove(listener);
    }

    /**
     * Fire data changed event.
     */
    private void fireApplicationDataChanged()
    {
        // Notifies each listener in registration order on the calling thread; a RuntimeException
        // from one listener is logged and the others are still notified.
        for (IApplicationDataChanged listener : _applicationDataChangedListeners)
        {
            try
            {
                listener.applicationDataChanged();
            }
            catch (RuntimeException ex)
            {
                LOG.warn("Exception by sending application data change to: " + listener, ex);
            }
        }
    }

    /**
     * Forces a loading of the file. <b>Do not use it in controller context!</b>
     *
     * @throws InterruptedException
     *             InterruptedException
     */
    public void forceLoadFile() throws InterruptedException
    {
        // Reloads from the file now and notifies listeners; a failing load throws
        // PersistenceException after the listeners were told.
        loadFile();
    }

    /**
     * Persists the current data; saves and informs listeners if auto save is
     * enabled.
     */
    public void persistExternalDataChanges()
    {
        // For changes made directly on loaded objects: saves and notifies only when auto save is
        // on.
        finishAction();
    }

    @Override
    public void addObjectTemplate(TemplateElement templateElement)
    {
        if (templateElement == null)
        {
            throw new IllegalArgumentException("templateElement is null");
        }

        _writeLock.lock();
        try 
        {
        	// Appends to the template group without checking names; with equally named templates,
        	// loadTemplate returns the first in group order.
        	_objectTemplate.getObjectTemplateGroup().add(templateElement);
        }
        finally
        {
        	_writeLock.unlock();
        }

        finishAction();
    }

    public void removeObjectTemplate(TemplateElement templateElement) throws SAXException
    {
        if (templateElement == null)
        {
            throw new IllegalArgumentException("templateElement is null");
        }

        _writeLock.lock();
        try 
        {
        	// An element not in the group is only logged, and the file is still saved when auto
        	// save is on.
        	if (!_objectTemplate.getObjectTemplateGroup().remove(templateElement))
        	{
	            // elementnode was not found in template document, log warning
	            LOG.warn("Object template could not be removed, because it was not found: {}", templateElement.getName());
        	}
        }
        finally
        {
        	_writeLock.unlock();	
        }

        finishAction();
    }

    /**
     * Renames a template of the group and saves; if the save throws a PersistenceException the old
     * name is restored and the exception rethrown. A template outside the group throws "Name not
     * found". This method takes no lock itself.
     */
    protected TemplateElement renameObjectTemplate(TemplateElement templateElement, String name)
    {
        if (_objectTemplate.getObjectTemplateGroup().contains(templateElement))
        {
            String tmpOldName = templateElement.getName();
            try
            {
                templateElement.setName(name);

                finishAction();
                return templateElement;
            }
            catch (PersistenceException pe)
            {
                templateElement.setName(tmpOldName);
                throw pe;
            }
        }
        throw new PersistenceException("Name not found");
    }

    /**
     * Sets the new name and saves; on a PersistenceException the name is set back to the text
     * toString returned before the change, and the exception is rethrown.
     */
    protected FrameTemplate renameFrameTemplate(FrameTemplate frameElement, String name)
    {
        String tmpOldPath = frameElement.toString();
        try
        {
            frameElement.setName(name);

            finishAction();
            return frameElement;
        }
        catch (PersistenceException pe)
        {
            frameElement.setName(tmpOldPath);
            throw pe;
        }
    }

    public void addFrameToTemplate(Object rootTemplate, FrameTemplate addedTemplate)
    {
        addFrameToTemplate(rootTemplate, addedTemplate, true);
    }

    /**
     * The root may be a TemplateElement or a FrameTemplate; the frame is added to its frames
     * container, which is created when missing. Any other root is only logged and changes nothing,
     * yet is still followed by finishAction when doSave is true.
     */
    public void addFrameToTemplate(Object rootTemplate, FrameTemplate addedTemplate, boolean doSave)
    {
        _writeLock.lock();
        try 
        {
	        if (rootTemplate instanceof TemplateElement)
	        {
	            TemplateElement templateElement = (TemplateElement) rootTemplate;
	
	            templateElement.setFrames(addFrameToFramesTemplate(templateElement.getFrames(), addedTemplate));
	        }
	        else if (rootTemplate instanceof FrameTemplate)
	        {
	            FrameTemplate frameTemplate = (FrameTemplate) rootTemplate;
	
	            frameTemplate.setFrames(addFrameToFramesTemplate(frameTemplate.getFrames(), addedTemplate));
	        }
	        else
	        {
	            LOG.error("Could not cast Object to Template in XMLApplicationDataSource.addFrameToTemplate()");
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }
        if (doSave)
        {
            finishAction();
        }
    }

    /**
     * Adds to the existing container or builds a new one holding only the added frame; the caller
     * stores the result back, so a new container gets attached.
     */
    private FramesTemplate addFrameToFramesTemplate(FramesTemplate framesTemplate, FrameTemplate addedTemplate)
    {
        if (framesTemplate == null)
        {
            FramesTemplate framesTemplateNew = new FramesTemplate();
            framesTemplateNew.getFrame().add(addedTemplate);
            return framesTemplateNew;
        }
        framesTemplate.getFrame().add(addedTemplate);
        return framesTemplate;
    }

    public void removeFrameFromTemplate(Object rootTemplate, FrameTemplate removedTemplate)
    {
        removeFrameFromTemplate(rootTemplate, removedTemplate, true);
    }

    /**
     * Mirror of addFrameToTemplate: the frame is removed from the root's frames container, an
     * unsupported root is only logged, and finishAction runs when doSave is true.
     */
    public void removeFrameFromTemplate(Object rootTemplate, FrameTemplate removedTemplate, boolean doSave)
    {
        _writeLock.lock();
        try 
        {
	        if (rootTemplate instanceof TemplateElement)
	        {
	            TemplateElement templateElement = (TemplateElement) rootTemplate;
	
	            templateElement.setFrames(removeFrameFromFramesTemplate(templateElement.getFrames(), removedTemplate));
	        }
	        else if (rootTemplate instanceof FrameTemplate)
	        {
	            FrameTemplate frameTemplate = (FrameTemplate) rootTemplate;
	
	            frameTemplate.setFrames(removeFrameFromFramesTemplate(frameTemplate.getFrames(), removedTemplate));
	        }
	        else
	        {
	            LOG.error("Could not cast Object to Template in XMLApplicationDataSource.addFrameToTemplate()");
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }

        if (doSave)
        {
            finishAction();
        }
    }

    /**
     * Returns null when there was no container or the removal left it empty, so the root then
     * holds no frames container at all rather than an empty one.
     */
    private FramesTemplate removeFrameFromFramesTemplate(FramesTemplate framesTemplate, FrameTemplate removedTemplate)
    {
        if (framesTemplate == null)
        {
            return null;
        }

        framesTemplate.getFrame().remove(removedTemplate);

        if (framesTemplate.getFrame().isEmpty())
        {
            return null;
        }

        return framesTemplate;
    }

    /**
     * Applies a measured transformation to a frame template. Rotation copies only the three angles
     * and records the measurement as the rotation measurement; Translation copies only x, y and z
     * and records it as the translation measurement. Any other type throws
     * IllegalArgumentException.
     */
    public FrameTemplate applyFrameTemplateMeasurement(FrameTemplate frameTemplate, Transformation newTransformation,
                                                       MeasurementType measurementType,
                                                       MeasurementMethod measurementMethod, Double calculationError,
                                                       boolean doSave)
    {
        if (frameTemplate == null)
        {
            throw new IllegalArgumentException("frameTemplate is null");
        }
        if (newTransformation == null)
        {
            throw new IllegalArgumentException("newTransformation is null");
        }

        _writeLock.lock();
        try 
        {
	        // The measurement stores the method's text, the calculation error and the current time
	        // in milliseconds; measurementMethod and measurementType must be non-null, since
	        // toString and the switch throw NullPointerException otherwise.
	        MeasurementTemplate measurementTemplate = new MeasurementTemplate();
	        measurementTemplate.setCalculationError(calculationError);
	        measurementTemplate.setMethod(measurementMethod.toString());
	        measurementTemplate.setTimestamp(System.currentTimeMillis());
	        switch (measurementType)
	        {
	            case Rotation:
	                frameTemplate.getTransformation().setA(newTransformation.getAlphaRad());
	                frameTemplate.getTransformation().setB(newTransformation.getBetaRad());
	                frameTemplate.getTransformation().setC(newTransformation.getGammaRad());
	                frameTemplate.setMeasurementRotation(measurementTemplate);
	                break;
	            case Translation:
	                frameTemplate.getTransformation().setX(newTransformation.getX());
	                frameTemplate.getTransformation().setY(newTransformation.getY());
	                frameTemplate.getTransformation().setZ(newTransformation.getZ());
	                frameTemplate.setMeasurementTranslation(measurementTemplate);
	                break;
	            default:
	                throw new IllegalArgumentException("Unsupported measurement type: " + measurementType);
	        }
	
	        // With doSave the file is saved and listeners notified through save, independent of
	        // the auto save setting; save takes the write lock again, which the reentrant lock
	        // allows, so listeners run while this method still holds it.
	        if (doSave)
	        {
	            save();
	        }
        }
        finally
        {
        	_writeLock.unlock();
        }

        return frameTemplate;
    }

    public void moveFrameToElement(Object source, Object target, FrameTemplate frameToMove)
    {
        moveFrameToElement(source, target, frameToMove, true);
    }

    /**
     * Removes the frame from the source without saving, then adds it to the target, saving only in
     * that second step when doSave is set; the two steps lock separately, so another thread can
     * see the frame in neither place between them.
     */
    public void moveFrameToElement(Object source, Object target, FrameTemplate frameToMove, boolean doSave)
    {
        removeFrameFromTemplate(source, frameToMove, false);
        addFrameToTemplate(target, frameToMove, doSave);
    }

    @Override
    public IProcessData loadProcessData(String key)
    {
        // Like tryLoadProcessData, but a missing key is reported through the debug helper before
        // null is returned.
        _readLock.lock();
        try
        {
        IProcessData processData = loadProcessDataInternal(key);
        if (processData == null)
        {
            XmlApplicationDataSourceDebugHelper
                    .objectNotFoundException(new StringBuilder("The given process data object '").append(key)
                        .append(NOT_FOUND_EX_MESSAGE).toString(), false);
        }
        return processData;
        }
        finally
        {
        	_readLock.unlock();
        }
    }

    @Override
    public IProcessData tryLoadProcessData(String key)
    {
        // Returns null without any report for an unknown key.
        return loadProcessDataInternal(key);
    }

    /**
     * Try to load a {@link IProcessData} without error debug output.
     *
     * @param key
     *            key of the process data to search
     * @return {@link IProcessData} or null
     */
    private IProcessData loadProcessDataInternal(String key)
    {
        // Null and empty keys are rejected before locking; the lookup then checks the stored error
        // and the open flag like the frame lookups.
        if (key == null || "".equals(key))
        {
            throw new IllegalArgumentException("key is null or empty");
        }
        IProcessData processData;
        
        _readLock.lock();
        try 
        {
	        if (_persistenceException != null)
	        {
	            throw _persistenceException;
	        }
	
	        if (!_isOpen)
	        {
	            throw new PersistenceException(XML_APPLICATION_DATA_SOURCE_IS_NOT_OPEN);
	        }
	
	        // Look up the process data by its key.
	        processData = _processDataContainerWrapper.getProcessData(key);
        }
        finally
        {
        	_readLock.unlock();
        }
        return processData;
    }
    
	public void addProcessDataListener(IProcessDataListener processDataListener) 
	{
		// Registers on the process data wrapper without taking this source's lock.
		_processDataContainerWrapper.addProcessDataListener(processDataListener);
	}

	/**
	 * Sets the executor used to check a {@link FileWatcher} for modifcations of the {@link #_dataFile}.
	 * 
	 * @param executor the executor
	 */
	public void setFileWatcherExecutor(ScheduledExecutorService executor) 
	{
		// Only watchers created by a later open receive this executor; a watcher that already
		// exists is not changed by this call.
		_executor = executor;
	}
}
