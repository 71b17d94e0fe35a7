package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

/**
 * Each constant carries the short frame name returned by getName. name() still returns the
 * constant identifier.
 */
public enum PredefinedFrames {
    /**
     * This is the task frame TF. The _Msr constant below is its snapshot.
     */
    TASKFRAME("TF"),
    /** Snapshot of the task frame <em>TF</em>. */
    TASKFRAME_MSR("TF_Msr"),
    /** Alignment frame <em>AF</em>. */
    ALIGNMENTFRAME("AF"),
    /** Snapshot of the alignment frame <em>AF</em>. */
    ALIGNMENTFRAME_MSR("AF_Msr"),
    /** Commanded alignment frame <em>AF</em>. */
    ALIGNMENTFRAME_CMDT1M("AF_CmdT1m"),
    /** Control action frame <em>CA</em>. */
    CONTROLACTIONFRAME("CA"),
    /** Reference frame of the robot base. */
    ROBOTBASEFRAME("RF"),
    /** Reference frame of the robot's mounting flange. */
    ROBOTFLANGEFRAME("FF"),
    /** Snapshot of the flange frame <em>FF</em>. */
    ROBOTFLANGEFRAME_MSR("FF_Msr"),
    /** Commanded robot mounting flange frame <em>FF</em>. */
    ROBOTFLANGEFRAME_CMDT1M("FF_CmdT1m"),
    AUXILIARYFRAME("AuxFrame"),
    /** World frame. */
    WORLDFRAME("WF");

    /**
     * This is set once by the constructor and never changed afterwards.
     */
    private String _name;

    /**
     * @param name the short name of the frame.
     */
    PredefinedFrames(final String name) {
        _name = name;
    }

    /**
     * Returns the name.
     *
     * @return the name
     */
    public String getName() {
        return _name;
    }

}
