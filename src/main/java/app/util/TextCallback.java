/*
 * Callback contract with a close method plus edit and handle methods that take an expression and a
 * variable name.
 */
package app.util;

public interface TextCallback {
    void onClose();

    void onEdit(String expression, String variableName);

    void onHandle(String expression, String variableName);
}
