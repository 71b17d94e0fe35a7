package com.quatelor.roboticsAPI.controllerModel;

/**
 * Immutable snapshot of one controller's state, as delivered to state listeners.
 */
public class ControllerStateInfo {

    private final String _controllerName;
    private final ControllerState _state;
    private final ControllerErrorReason _reason;
    private final String _details;

    /**
     * Creates a new instance of this class.
     *
     * @param controllerName
     *         The name of the controller.
     * @param state
     *         The state of the controller.
     * @param reason
     *         The error reason of the controller in case of an error.
     * @param details
     *         The details of the occurred error.
     */
    public ControllerStateInfo(final String controllerName, final ControllerState state, final ControllerErrorReason reason,
                               final String details) {
        this._controllerName = controllerName;
        this._state = state;
        this._reason = reason;
        this._details = details;
    }

    /**
     * @return The name of the corresponding controller.
     */
    public String getName() {
        return _controllerName;
    }

    /**
     * @return The state of the controller.
     */
    public ControllerState getState() {
        return _state;
    }

    /**
     * @return The error reason raised from the controller.
     */
    public ControllerErrorReason getReason() {
        return _reason;
    }

    /**
     * @return The details about this state.
     */
    public String getDetails() {
        return _details;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        // Combines the same four fields that equals compares, so equal instances share a hash
        // code.
        result = prime * result + ((_controllerName == null) ? 0 : _controllerName.hashCode());
        result = prime * result + ((_details == null) ? 0 : _details.hashCode());
        result = prime * result + ((_reason == null) ? 0 : _reason.hashCode());
        result = prime * result + ((_state == null) ? 0 : _state.hashCode());
        return result;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
			return true;
		}
        if (obj == null) {
			return false;
		}
        if (getClass() != obj.getClass()) {
			return false;
		}
        final ControllerStateInfo other = (ControllerStateInfo) obj;
        if (this._controllerName == null) {
            if (other._controllerName != null) {
				return false;
			}
        } else if (!this._controllerName.equals(other._controllerName)) {
            return false;
        }
        if (this._details == null) {
            if (other._details != null) {
				return false;
			}
        } else if (!this._details.equals(other._details)) {
            return false;
        }
        // Reason and state are compared by reference, which is correct for enum constants and
        // treats two nulls as equal.
        if (this._reason != other._reason) {
			return false;
		}
        if (this._state != other._state) {
			return false;
		}
        return true;
    }

    /**
     *  {@inheritDoc}
     */
    @Override
    public String toString() {

        // Null fields are printed as "null" by String.format.
        return String.format("Name=%s, State=%s, Reason:%s, details: %s", _controllerName, _state, _reason, _details);
    }
}
