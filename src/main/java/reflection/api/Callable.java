/*
 * Describes a callable member's parameters, type parameters, return type, visibility and
 * modifiers, invoked positionally through call or with a Map through callBy.
 */
package reflection.api;

import java.util.List;
import java.util.Map;

public interface Callable extends AudioSink {
  List getParameters();
  List getTypeParameters();
  TypeInfo getReturnType();
  Object callBy(Map arguments);
  Object call(Object... args);
  Visibility getVisibility();
  boolean isFinal();
  boolean isOpen();
  boolean isAbstract();
}
