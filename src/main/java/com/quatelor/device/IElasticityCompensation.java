/*
 * Declares a member-less interface; implementing it requires no methods.
 */
package com.quatelor.device;

public interface IElasticityCompensation
{

}
