package com.quatelor.roboticsAPI.geometricModel;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.OutPort;

/**
 * Transformation provider that also exposes its identifier, reference and target frames, and
 * published OutPort, along with an active state.
 */
public interface IDynamicTransformationProvider extends ITransformationProvider {

	public boolean isActive();

	/**
	 * @return the identifier and identification of the transformation provider.
	 */
	public String getIdentifier();

	/**
	 * @return the TargetFrame of the ITransformationProvider.
	 */
	public AbstractFrame getTargetFrame();

	/**
	 * @return the ReferenceFrame of the ITransformationProvider.
	 */
	public AbstractFrame getReferenceFrame();

	/**
	 * Returns the {@link OutPort} published by this
	 * {@link ITransformationProvider}.
	 * 
	 * @return the {@link OutPort} of the provider
	 */
	public OutPort getPublishedPort();

}
