/*
 * Holds admin login data in memory as one process-wide instance, reached through getInstance. The
 * user name and password start as empty strings and the remember flag starts as false. Each setter
 * replaces one value.
 */
package de.solnotia.intercomlib.models;

import app.device.NewsItem;

import java.util.ArrayList;
import java.util.LinkedHashMap;

public class AdminLoginModel {
    /**
     * Created when the class loads; the private constructor keeps it as the only instance.
     */
    private static final AdminLoginModel instance = new AdminLoginModel();

    private AdminLoginModel() {

    }
    public static AdminLoginModel getInstance() {
        return instance;
    }
    private ArrayList<NewsItem> adminLogins;
    private boolean rememberAdminLogin = false;
    private String adminUserName = "";
    private String adminUserPassword = "";
    private LinkedHashMap<String, String> multipleAdminLogins;
    private long lastLoggedin;

    public String getAdminUserName() {
        return adminUserName;
    }

    public String getAdminUserPassword() {
        return adminUserPassword;
    }

    public boolean isRememberAdminLogin() {
        return rememberAdminLogin;
    }

    public void setAdminUserName(String adminUserName) {
        this.adminUserName = adminUserName;
    }

    public void setAdminUserPassword(String adminUserPassword) {
        this.adminUserPassword = adminUserPassword;
    }

    public void setRememberAdminLogin(boolean rememberAdminLogin) {
        this.rememberAdminLogin = rememberAdminLogin;
    }

    /** Same as setRememberAdminLogin. */
    public void setSaveLogin(boolean saveLogin) {
        setRememberAdminLogin(saveLogin);
    }
}
