/*
 * Package-private callback interface with a single notification method that takes no arguments and
 * returns nothing.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise;

interface IAsyncCallbackListener {

    void onAsyncCallback();

}
