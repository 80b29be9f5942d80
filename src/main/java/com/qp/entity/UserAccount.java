/*
 * One saved account: id, name, password, token, head picture and a logged-in flag. It is
 * Serializable so it can travel in an Intent under TAG, and PullParseDoubleTree stores it as one
 * USER element of the account file.
 */
package com.qp.entity;

import java.io.Serializable;

/**
 * A saved account; url is its head picture.
 */
public class UserAccount implements Serializable {
    // Intent 中的键
    public static final String TAG = "qp_user_account";
    public static final String DELETE = "qp_user_delete";
    /**
     * The key PullParseDoubleTree uses in its map, so two accounts with the same id collapse into
     * one.
     */
    private String id;
    private String name;
    private String pass;
    private String token;
    private String url;
    /**
     * Written to the account file as true or false; any other stored text reads back as false.
     */
    private boolean is_login;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getPass() {
        return pass;
    }

    public void setPass(String pass) {
        this.pass = pass;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        this.token = token;
    }

    public String getUrl() {
        return url;
    }

    public void setUrl(String url) {
        this.url = url;
    }

    public boolean isIs_login() {
        return is_login;
    }

    public void setIs_login(boolean is_login) {
        this.is_login = is_login;
    }
}
