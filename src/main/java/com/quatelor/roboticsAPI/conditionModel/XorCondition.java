package com.quatelor.roboticsAPI.conditionModel;

/**
 * Condition holds a condition which renders a true result whenever the state of the first operand is different to the
 * state of the second operand, otherwise a false result.
 *
 */
public final class XorCondition extends AbstractComplexCondition {

	/**
	 * XOR takes exactly two operands, unlike OR.
	 */
	XorCondition(ICondition operand1, ICondition operand2) {
		super(operand1, operand2);
	}

	/**
	 * @return The concatenated representation of all encapsulated operands which are connected with a <i>XOR</i>
	 *         operation
	 */
	@Override
	public String toString() {
		return toString("XOR");
	}

}
