/*
 * Adds to Property and UnaryFunction a get that reads from a target object.
 */
package reflection.api;

import lambda.UnaryFunction;

public interface Accessor extends Property, UnaryFunction {
  Object get(Object target);
}
