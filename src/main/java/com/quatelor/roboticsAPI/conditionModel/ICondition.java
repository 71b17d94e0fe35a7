package com.quatelor.roboticsAPI.conditionModel;

/** Based on this Interface several Condition types are created.
 *
 */
public interface ICondition {

	/**
	 * Adds a new Condition, which is connected via AND.
	 * 
	 * @param theOtherCondition
	 * @param theAdditionalConditions
	 */
	public ICondition and(ICondition theOtherCondition, ICondition... theAdditionalConditions);

	/**
	 * Adds a new Condition, which is connected via OR.
	 * 
	 * @param theOtherCondition
	 * @param theAdditionalConditions
	 */
	public ICondition or(ICondition theOtherCondition, ICondition... theAdditionalConditions);

	/**
	 * Inverts the Condition.
	 */
	public ICondition invert();
	
	/**
	 * Adds a new Condition, which is connected via XOR.
	 * 
	 * @param theOtherCondition
	 */
	public ICondition xor(ICondition theOtherCondition);
}
