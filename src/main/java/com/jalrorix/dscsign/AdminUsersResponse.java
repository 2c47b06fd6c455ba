/*
 * Holds the admin user-list reply, a status flag, a message and Employee rows, through getters
 * only.
 */
package com.jalrorix.dscsign;

import java.util.List;

public class AdminUsersResponse {

    private boolean status;
    private String message;
    private List<Employee> data;

    public boolean isStatus() { return status; }
    public String getMessage() { return message; }
    public List<Employee> getData() { return data; }
}
