/*
 * Extends Callable and FunctionType with boolean flags for function modifiers such as suspend and
 * inline.
 */
package reflection.api;

public interface FunctionSignature extends Callable, functions.FunctionType {
  boolean isSuspend();
  boolean isInline();
  boolean isExternal();
  boolean isOperator();
  boolean isInfix();
}
