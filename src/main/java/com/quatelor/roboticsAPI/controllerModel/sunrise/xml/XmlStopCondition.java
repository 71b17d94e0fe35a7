/*
 * Extends the base stop condition with two strings, a reaction type and a reaction container. Both
 * are fixed in the constructor and read back through getters, while the condition expression is
 * handed to the superclass.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.SunriseStopCondition;

public final class XmlStopCondition extends SunriseStopCondition {

    private final String _reactionType;
    private final String _reactionContainer;

    public XmlStopCondition(String condition, String reactionType, String reactionContainer) {
        super(condition);
        this._reactionType = reactionType;
        this._reactionContainer = reactionContainer;
    }

    /**
     * Get reaction type
     *
     * @return reaction type
     */
    public String getReactionType() {
        return _reactionType;
    }

    /**
     * Get reaction container
     *
     * @return reaction container
     */
    public String getReactionContainer() {
        return _reactionContainer;
    }
}
