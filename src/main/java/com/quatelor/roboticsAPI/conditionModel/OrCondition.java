package com.quatelor.roboticsAPI.conditionModel;

/**
 * This condition renders a true result if at least one of all its connected operands render a true
 * result as well.
 *
 */
public final class OrCondition extends AbstractComplexCondition {

	/**
	 * At least two operands are required by the signature, and any further ones are appended.
	 */
	OrCondition(ICondition operand1, ICondition operand2, ICondition... additionalOperands) {
		super(operand1, operand2, additionalOperands);
	}

	/**
	 * @return The concatenated representation of all encapsulated operands which are connected with a <i>OR</i>
	 *         operation
	 */
	@Override
	public String toString() {
		return toString("OR");
	}

}
