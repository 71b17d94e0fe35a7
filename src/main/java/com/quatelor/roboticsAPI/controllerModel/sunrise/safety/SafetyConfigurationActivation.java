/*
 * Routes safety-configuration activation, deactivation and ID queries to the
 * IExtendedSafetyControl capability of a resource from the injected resource manager. Each public
 * operation looks up the capability anew and calls one method on it. Any SafetyControlException is
 * turned into a SafetyActivationException carrying the same safety error code, and the original is
 * logged at debug level.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.safety;

import com.quatelor.resource.IResource;
import com.quatelor.resource.IResourceManager;
import com.quatelor.roboticsAPI.safetyModel.ISafetyConfigurationActivation;
import com.quatelor.roboticsAPI.safetyModel.SafetyActivationException;
import com.quatelor.sunrise.safety.IExtendedSafetyControl;
import com.quatelor.sunrise.safety.SafetyControlException;

import java.io.IOException;
import java.util.Collection;
import java.util.NoSuchElementException;
import java.util.Optional;

import javax.inject.Inject;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class SafetyConfigurationActivation implements ISafetyConfigurationActivation {

    private static final Logger LOG = LoggerFactory.getLogger(SafetyConfigurationActivation.class);

    private final IResourceManager _resourceManager;

    @Inject
    public SafetyConfigurationActivation(final IResourceManager resourceManager) {
        this._resourceManager = resourceManager;
    }

    @Override
    public void activateSafetyConfiguration() throws IOException, SafetyActivationException {

        // fetch the extended safety control
        final IExtendedSafetyControl extendedSafetyControl = getExtendedSafetyControlCapability();

        try {
            extendedSafetyControl.activateConfiguration();

        } catch (com.quatelor.sunrise.safety.SafetyControlException e) {
            LOG.debug("Convert exception to SafetyActivationException", e);
            // Only the safety error code is carried over; the original message and stack trace
            // survive only in the debug log.
            throw new SafetyActivationException(e.getSafetyErrorCode());
        }
    }

    @Override
    public void deactivateSafetyConfiguration() throws SafetyActivationException {

        final IExtendedSafetyControl extendedSafetyControl = getExtendedSafetyControlCapability();

        try {
            extendedSafetyControl.deactivate();

        } catch (com.quatelor.sunrise.safety.SafetyControlException e) {
            LOG.debug("Convert exception to SafetyActivationException", e);
            throw new SafetyActivationException(e.getSafetyErrorCode());
        }
    }

    @Override
    public int getSafetyConfigurationId() throws SafetyActivationException {

        final IExtendedSafetyControl extendedSafetyControl = getExtendedSafetyControlCapability();

        try {
            // The configuration ID is returned unchanged; only a failure is converted.
            return extendedSafetyControl.getSafetyConfigurationId();

        } catch (com.quatelor.sunrise.safety.SafetyControlException e) {
            LOG.debug("Convert exception to SafetyActivationException", e);
            throw new SafetyActivationException(e.getSafetyErrorCode());
        }
    }

    // Looks up the IExtendedSafetyControl capability of the first matching resource on every call.
    private IExtendedSafetyControl getExtendedSafetyControlCapability() {
        final Collection<IResource> resource = _resourceManager
                .getResources(IExtendedSafetyControl.class);
        // When several resources offer the capability, the one chosen depends on the collection's
        // iteration order.
        final Optional<IResource> firstResource = resource.stream().findFirst();
        // With no matching resource, NoSuchElementException is thrown here and escapes every
        // public method unconverted, because the lookup happens before their try blocks.
        return firstResource.orElseThrow(NoSuchElementException::new)
                .getCapability(IExtendedSafetyControl.class);
    }

}
