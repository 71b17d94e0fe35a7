package com.quatelor.roboticsAPI.controllerModel.sunrise;

import com.quatelor.roboticsAPI.controllerModel.StatePortState;
import com.quatelor.roboticsAPI.controllerModel.VersionInfoData;
import com.quatelor.roboticsAPI.deviceModel.IHardwareVersion;
import com.quatelor.roboticsAPI.deviceModel.VersionInfoGroup;

import javax.inject.Inject;

/**
 * The class determines the hardware version of the slaves attached to the kuka.Ethercat master
 */
public final class HardwareVersionSunrise implements IHardwareVersion {
    private ISSRExecutor _ssrExecutor;
    private String _name;
    /** hardware version info of the slaves on the field bus */
    private volatile VersionInfoGroup[] _hardwareVersion;

    /**
     * Creates a new {@link HardwareVersionSunrise}.
     *
     * @param controller
     *            connection to the controller
     * @param name
     *            system variable name of the hardware version info variable
     */
    @Inject
    public HardwareVersionSunrise(final ISSRExecutor controller, final String name) {
        _ssrExecutor = controller;
        _name = name;
    }

    @Override
    public StatePortState refreshHardwareVersion() {
        final SunriseEcatCtrlBus ctrlBus = new SunriseEcatCtrlBus(_ssrExecutor);
        final VersionInfoData result = ctrlBus.readHardwareVersionInfo(_name);
        // The field is volatile so a refresh on one thread is seen by readers on other threads.
        _hardwareVersion = result.getItems();
        return result.getResultState();
    }

    @Override
    public VersionInfoGroup[] getHardwareVersion() {
        // Returns an empty array before the first refresh, never null.
        if (_hardwareVersion == null) {
            return new VersionInfoGroup[0];
        }
        // A copy is returned so callers cannot alter the stored array.
        return _hardwareVersion.clone();
    }

}
