/*
 * Builds endpoint URLs by concatenation, so LOGIN and DASHBOARD always sit under BASE_URL, itself
 * under MAIN_URL.
 */
package com.jalrorix.dscsign;

public class ApiUrl {
    public static final String MAIN_URL = "https://dsc-portal.example/";
    public static final String BASE_URL = MAIN_URL + "digitalsignaturecertificate/api/";
    public static final String LOGIN = BASE_URL + "login.php";
    public static final String DASHBOARD = BASE_URL + "dashboard.php";
}
