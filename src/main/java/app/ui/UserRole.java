/*
 * Lists two user roles, ADMIN and WIFI, with no behaviour attached.
 */
package app.ui;

public enum UserRole
{
    ADMIN, WIFI
}
