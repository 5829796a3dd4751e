package com.hg.sql.func;

/**
 * Base of aggregates that compute one value from the whole group: calculate runs once, also in
 * set mode (see ScalarFunction.eval).
 */
public class AggregateFunction extends ScalarFunction {
}
