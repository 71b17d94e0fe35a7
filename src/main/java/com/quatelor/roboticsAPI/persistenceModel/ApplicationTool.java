package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.RoboticsAPIContext;
import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.PhysicalObject;
import com.quatelor.roboticsAPI.geometricModel.ToolData;

/**
 * This class represents a tool for use in an LBR program.
 */
@Deprecated
public class ApplicationTool extends PhysicalObject {

    private final RoboticsAPIContext _context;
    private ToolData _toolData;

    /**
     * Constructor for an application tool.
     * 
     * @param context
     *            the current context
     * @param data
     *            {@link ToolData} for the application tool
     * @throws IllegalArgumentException
     *             if <code>data</code> is null or <code>context</code> is null
     */
    public ApplicationTool(final RoboticsAPIContext context, final ToolData data) {
        // The object is first created under the name "base"; setName then replaces it with the
        // tool data name.
        super("base");

        if (context == null)
            throw new IllegalArgumentException("context is null");
        if (data == null)
            throw new IllegalArgumentException("data is null");

        setName(data.getName());

        _context = context;

        // create a default motion frame with name "DefaultMotionFrame of
        // <toolname>"
        final ObjectFrame motionFrame = addChildFrame("DefaultMotionFrame of " + data.getName(),
                data.getBaseCenterOffset());
        // setLoadData must run before the constructor returns, since getName and
        // getDefaultMotionFrame read _toolData and would otherwise fail with NullPointerException.
        setDefaultMotionFrame(motionFrame);
        setLoadData(data);
    }

    @Override
    public ObjectFrame getDefaultMotionFrame() {
        final ObjectFrame myDefaultMotionFrame = super.getDefaultMotionFrame();
        // The frame is repositioned from the current tool data on every call, so replacing the
        // data through setLoadData moves the motion frame too.
        changeFramePosition(myDefaultMotionFrame, _toolData.getBaseCenterOffset());
        return myDefaultMotionFrame;
    }

    /**
     * Constructor for an application tool.
     * 
     * The tool data are requested by means of the internally held
     * {@link IApplicationDataSource} to retrieve the data connected to the tool
     * object through the specified <code>name</code>.
     * 
     * @param context
     *            the current context
     * @param name
     *            the name of an existing tool data
     */
    public ApplicationTool(final RoboticsAPIContext context, final String name) {
        // Any lookup failure surfaces here, before the main constructor's null checks run.
        this(context, context.getEngine(IPersistenceEngine.class).getDataSource(IApplicationDataSource.class)
                .loadToolData(name));
    }

    /**
     * Get the tools name.
     * 
     * @return the tools name, if no tool data has been applied during
     *         construction method a {@link NullPointerException} is thrown
     *         instead.
     */
    @Override
    public String getName() {
        return _toolData.getName();
    }

    /**
     * Sets the load data of this tool.
     * 
     * @param data
     *            the {@link ToolData} to apply
     * @throws IllegalArgumentException
     *             if <code>data</code> is <code>null</code>
     */
    public final void setLoadData(final ToolData data) {
        if (data == null)
            throw new IllegalArgumentException("data is null");
        _toolData = data;
        // The tool data is copied into the inherited load data so that both stay consistent.
        super.getLoadData().fill(_toolData);
    }

    @Override
    public final ObjectFrame getFrame(final String name) {
        // Resolves the name through the application data source, not through this tool's own child
        // frames.
        return _context.getEngine(IPersistenceEngine.class).getDataSource(IApplicationDataSource.class).loadFrame(name);
    }

}
