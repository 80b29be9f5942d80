/*
 * Carries a role's description, level, name, experience, money and id as text. Dock.save_game_info
 * copies each into the role report's query, where map2url leaves out a null field.
 */
package com.mellerel.entity;

/**
 * The role data the game reports.
 */
public class GameInfor {
    private String describe;
    /**
     * Text, not a number, so whatever the game passes is sent as it is.
     */
    private String role_level;
    private String role_name;
    private String experience;
    private String money;
    private String role_id;

    public String getDescribe() {
        return describe;
    }

    public void setDescribe(String describe) {
        this.describe = describe;
    }

    public String getRole_level() {
        return role_level;
    }

    public void setRole_level(String role_level) {
        this.role_level = role_level;
    }

    public String getRole_name() {
        return role_name;
    }

    public void setRole_name(String role_name) {
        this.role_name = role_name;
    }

    public String getExperience() {
        return experience;
    }

    public void setExperience(String experience) {
        this.experience = experience;
    }

    public String getMoney() {
        return money;
    }

    public void setMoney(String money) {
        this.money = money;
    }

    public String getRole_id() {
        return role_id;
    }

    public void setRole_id(String role_id) {
        this.role_id = role_id;
    }
}
