/*
 * ObjectFrame subtype whose constructors pass the owner's root frame to the superclass. Its
 * overrides keep the superclass behaviour, but because they are declared in this package, classes
 * in the package can call setName, changeParent, unregisterFromParent and the transformation
 * setter on it.
 */
package com.quatelor.roboticsAPI.persistenceModel;

import com.quatelor.roboticsAPI.geometricModel.ObjectFrame;
import com.quatelor.roboticsAPI.geometricModel.SceneGraphObject;
import com.quatelor.roboticsAPI.geometricModel.math.ITransformation;

/**
 * Special {@link ObjectFrame} implementation that is only usable within the package
 * <code>com.quatelor.roboticsAPI.persistenceModel</code> portion of the API.
 * 
 */
class PersistentFrame extends ObjectFrame {
    PersistentFrame(final String name, final SceneGraphObject owner) {
        super(name, owner, owner.getRootFrame());
    }

    PersistentFrame(final String id, final String name, final SceneGraphObject owner) {
        super(id, name, owner, owner.getRootFrame());
    }

    @Override
    protected void setName(final String name) {
        super.setName(name);
    }

    @Override
    protected void setTransformationFromParent(final ITransformation offsetFromParent) {
        // Rejects a null offset with IllegalArgumentException before it reaches the superclass.
        if (offsetFromParent == null) {
            throw new IllegalArgumentException("offsetFromParent is null");
        }
        super.setTransformationFromParent(offsetFromParent);
    }

    @Override
    protected void changeParent(final ObjectFrame parent) {
        super.changeParent(parent);
    }

    @Override
    protected void unregisterFromParent() {
        super.unregisterFromParent();
    }
}
