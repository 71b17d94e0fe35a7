package com.quatelor.roboticsAPI.motionModel;

import com.quatelor.roboticsAPI.deviceModel.Device;

import java.util.Observable;

/**
 * Data which is used as a source for the runtime data of commands. Mainly for low level use!
 */
public abstract class CommandDataSource extends Observable {
  /**
   * Volatile because cancel() may be called on one thread while isCancel() is polled on another.
   */
  private volatile boolean _cancel;
  
  private Device _device;

  protected CommandDataSource() {
  }

  /**
   * Resetting also notifies observers with "CANCEL"; they must read isCancel() to tell a reset
   * from a cancel.
   */
  public void reset() {
    this.cancel(false);
  }

  public boolean isCancel() {
    return _cancel;
  }

  public void cancel() {
    this.cancel(true);
  }

  /**
   * setChanged must come before notifyObservers, or Observable sends no notification.
   */
  private void cancel(boolean cancel) {
    this._cancel = cancel;
    this.setChanged();
    this.notifyObservers("CANCEL");
  }

  @Override
  public String toString() {
    final StringBuilder sb = new StringBuilder();
    sb.append("Cancel: " + _cancel);
    return sb.toString();
  }

  /**
   * Link this command data source with a controller device. This can be used when the commands are executed on multiple
   * controller devices to adapt the data source to the target device. This method can be called any number of times,
   * so the implementations have to be ready to reconfigure themselves multiple times.
   * 
   * @param controller
   *          A controller device that will be the target of the motions which relies on this data source.
   * 
   */
  public final void setDevice(Device controller) {
    // The field is assigned before onSetDevice, so a subclass hook that calls getDevice sees the
    // new controller.
    _device = controller;

    // Runs on every call, including when the same controller is set again, as the contract above
    // requires.
    onSetDevice(controller);
    setChanged();
    notifyObservers("DEVICE");
  }

  /**
   * Will be called when {@link #setDevice(Device)} changes the device.
   * 
   * @param controller
   *          A controller device that will be the target of the motions which relies on this data source.
   */
  protected void onSetDevice(Device controller) {
  }

  public Device getDevice() {
    return _device;
  }
}
