package com.quatelor.threading;

/**
 * An object that holds threads or registrations which {@link #dispose()} releases.
 */
public interface IDisposable {

    void dispose();
}
