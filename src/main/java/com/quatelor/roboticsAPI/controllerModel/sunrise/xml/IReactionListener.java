/*
 * Callback that receives an actor and a reaction, both as plain strings.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.xml;

public interface IReactionListener {

    public void reactOn(String actor, String reaction);

}
