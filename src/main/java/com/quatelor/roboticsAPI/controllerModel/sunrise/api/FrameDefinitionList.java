/*
 * Collects the frame relations of one SPR as a module whose name and instance name are both
 * "TRANS_GRAPH". A static setting joins a reference frame and a target frame through a fixed
 * transformation; a dynamic setting takes its transformation from an OutPort of another component.
 * Settings are appended in call order and found again by a case-insensitive name search. On
 * serialization each dynamic setting becomes an assignment on the owning SPR, which the
 * constructor stores.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

public class FrameDefinitionList extends Module {
	/**
	 * Holds static settings in insertion order; duplicate reference/target pairs are not rejected.
	 */
	private final List<StaticFrameSetting> _staticSettings = new ArrayList<StaticFrameSetting>();
	/**
	 * Holds dynamic settings in insertion order; each one is turned into an SPR assignment during
	 * serialization.
	 */
	private final List<DynamicFrameSetting> _dynamicSettings = new ArrayList<DynamicFrameSetting>();

	public FrameDefinitionList(SPR spr) {
		super("TRANS_GRAPH");
		this.setInstanceName("TRANS_GRAPH");
		// The SPR must be stored here because onSerialization calls getSPR to register
		// assignments.
		this.setSPR(spr);
	}

	public final DynamicFrameSetting getDynamicFrameSetting(String reference,
			String target) {
		return getSetting(reference, target, this._dynamicSettings);
	}

	/**
	 * Searches the list in order and returns the first setting whose target and reference both
	 * match, ignoring case. With duplicate pairs the earliest added setting wins. A miss throws
	 * instead of returning null.
	 */
	private <T extends FrameSetting> T getSetting(String reference,
			String target, Collection<T> settings) {
		if (reference == null)
			throw new IllegalArgumentException("reference is null");
		if (target == null)
			throw new IllegalArgumentException("target is null");
		for (T setting : settings) {
			if (setting.getTargetName().equalsIgnoreCase(target)
					&& setting.getReferenceName().equalsIgnoreCase(reference)) {
				return setting;
			}
		}
		throw new IllegalArgumentException(String.format(
				"Did not find a static frame setting from '%s' to '%s'.",
				reference, target));
	}

	public final StaticFrameSetting getStaticFrameSetting(String reference,
			String target) {
		return getSetting(reference, target, this._staticSettings);
	}

	/**
	 * Returns the backing list itself, so changes made through it are seen by later lookups and by
	 * serialization.
	 */
	public final Collection<StaticFrameSetting> getStaticFrameSettings() {
		return this._staticSettings;
	}

	public final Collection<DynamicFrameSetting> getDynamicFrameSettings() {
		return this._dynamicSettings;
	}

	public void addFrameSetting(StaticFrameSetting frameSetting) {
		if (frameSetting == null)
			throw new IllegalArgumentException("frameSetting is null");

		this._staticSettings.add(frameSetting);
	}

	public void addFrameSetting(DynamicFrameSetting frameSetting) {
		if (frameSetting == null)
			throw new IllegalArgumentException("frameSetting is null");

		this._dynamicSettings.add(frameSetting);
	}

	/**
	 * Builds the static setting, appends it, and returns the same object that is stored in the
	 * list.
	 */
	public StaticFrameSetting addFrameSetting(String referenceFrame,
			ITransformation transformation, String targetFrame) {
		StaticFrameSetting frameSetting = new StaticFrameSetting(
				referenceFrame, transformation, targetFrame);
		this._staticSettings.add(frameSetting);

		return frameSetting;
	}

	public DynamicFrameSetting addFrameSetting(String referenceFrame,
			OutPort port, String targetFrame) {
		DynamicFrameSetting frameSetting = new DynamicFrameSetting(
				referenceFrame, port, targetFrame);
		this._dynamicSettings.add(frameSetting);

		return frameSetting;
	}

	/**
	 * Returns whatever addOutPort yields for the given name.
	 */
	public OutPort getGraphOutport(String name) {
		return (addOutPort(name));
	}

	@Override
	public String toString() {
		// Writes one CRLF-terminated line per setting, static settings first; with both lists
		// empty the result is "".
		StringBuilder s = new StringBuilder();
		for (StaticFrameSetting sfs : this._staticSettings) {
			s.append(sfs.getReferenceName());
			s.append(" => ");
			s.append(sfs.getTransformation());
			s.append(" => ");
			s.append(sfs.getTargetName());
			s.append("\r\n");
		}
		for (DynamicFrameSetting sfs : this._dynamicSettings) {
			s.append(sfs.getReferenceName());
			s.append(" => ");
			s.append(sfs.getOutPort().getFullName());
			s.append(" => ");
			s.append(sfs.getTargetName());
			s.append("\r\n");
		}
		return s.toString();
	}

	/**
	 * True only when both lists are empty.
	 */
	public boolean isEmpty() {
		if (this._staticSettings.isEmpty() && this._dynamicSettings.isEmpty()) {
			return true;
		} else {
			return false;
		}
	}

	@Override
	public void onSerialization() {
		// For reference "base" and target "tool" the assignment is named "base->tool" and points
		// at the OutPort's component and port name.
		for (DynamicFrameSetting d : this._dynamicSettings) {
			this
					.getSPR()
					.addAssignment(
							this,
							d.getReferenceName() + "->" + d.getTargetName(),
							d.getOutPort().getSPRComponent(),
							d.getOutPort().getName());
		}
	}
}
