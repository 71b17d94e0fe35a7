package com.quatelor.roboticsAPI.controllerModel.sunrise.api;

import com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.Expression;

/**
 * Class to store an expression as stop condition.
 * <p>
 * Use the expression syntax provided by
 * {@link com.quatelor.roboticsAPI.controllerModel.sunrise.api.expressions.Expression}.
 * </p>
 */
public class ExpressionStopCondition extends SunriseStopCondition {
	/**
	 * Only the constructor and setter assign this field, and both reject null, so an expression is
	 * always present.
	 */
	private Expression _expression;

	/**
	 * Create a stop condition referencing the given Expression.
	 * 
	 * @param expression
	 *            the expression
	 */
	public ExpressionStopCondition(Expression expression) {
		if (expression == null) {
			throw new IllegalArgumentException("expression is null");
		}
		this._expression = expression;
	}

	/**
	 * Get the referenced Expression.
	 */
	public Expression getExpression() {
		return _expression;
	}

	/**
	 * Set a new Expression.
	 * 
	 * @param expression
	 *            the expression
	 */
	public void setExpression(Expression expression) {
		if (expression == null) {
			throw new IllegalArgumentException("expression is null");
		}
		this._expression = expression;
	}

	@Override
	public String getCondition() {
		if (this._expression != null) {
			return this._expression.getExpressionString();
		}
		return null;
	}

	@Override
	public String toString() {
		// Appends " (fired)" once the condition has fired, so the same condition prints
		// differently over time.
		return getCondition() + (hasFired() ? " (fired)" : "");
	}
}
