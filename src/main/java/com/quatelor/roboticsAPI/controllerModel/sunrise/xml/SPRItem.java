/*
 * Runtime step that hands its SPR to the executor service as a command. If created as blocking, it
 * waits on the returned container before execute returns; otherwise execute returns at once.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

import com.quatelor.roboticsAPI.executionModel.ICommandContainer;

class SPRItem extends RuntimeItem {
    private final XmlSPR _spr;
    private final boolean _blocking;

    public SPRItem(final XmlSPR spr, final boolean blocking) {
        _spr = spr;
        _blocking = blocking;
    }

    @Override
    public void execute() {
        final ICommandContainer c = getExecutionService().executeSPRAsCommand(_spr);

        if (_blocking) {
            c.await();
        }
    }

    public XmlSPR getSPR() {
        return _spr;
    }

}
