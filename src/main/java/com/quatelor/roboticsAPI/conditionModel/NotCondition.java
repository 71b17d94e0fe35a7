package com.quatelor.roboticsAPI.conditionModel;

/**
 * Condition class that encapsulates a single <i>NOT</i> condition connected with an operand.
 * Such a condition renders a true result whenever the operand renders a false result.
 *
 */
public final class NotCondition extends AbstractComplexCondition {

	/**
	 * Package-private constructor. The single operand is element 0 of getConditions(), which
	 * toString reads.
	 */
	NotCondition(ICondition operand) {
		super(operand);
	}

	/**
	 * @return The representation of the encapsulated operand wrapped in <i>NOT(...)</i>.
	 */
	@Override
	public String toString() {
		return new StringBuilder("NOT(").append(getConditions().get(0)).append(")").toString();
	}

}
