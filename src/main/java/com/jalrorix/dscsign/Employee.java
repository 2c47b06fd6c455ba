/*
 * A plain Gson model for one employee row: its seven string fields are filled from the JSON keys
 * named in their annotations and are only read back through getters, as there are no setters.
 * equals and hashCode both use the same seven fields, so two rows that compare equal always hash
 * alike, and a field that is null on both sides counts as equal.
 */
package com.jalrorix.dscsign;

import com.google.gson.annotations.SerializedName;

import java.util.Objects;

/**
 * One row of the government employee (PEO) list. equals compares every field, so the list's
 * DiffUtil rebinds only rows whose content changed.
 */
public class Employee {

    @SerializedName("id")
    private String id;

    @SerializedName("name")
    private String name;

    @SerializedName("designation")
    private String designation;

    @SerializedName("mobile")
    private String mobile;

    @SerializedName("district")
    private String district;

    @SerializedName("block")
    private String block;

    @SerializedName("panchayat")
    private String panchayat;

    public String getId() { return id; }
    public String getName() { return name; }
    public String getDesignation() { return designation; }
    public String getMobile() { return mobile; }
    public String getDistrict() { return district; }
    public String getBlock() { return block; }
    public String getPanchayat() { return panchayat; }

    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Employee)) return false;
        Employee e = (Employee) o;
        return Objects.equals(id, e.id) && Objects.equals(name, e.name)
                && Objects.equals(designation, e.designation) && Objects.equals(mobile, e.mobile)
                && Objects.equals(district, e.district) && Objects.equals(block, e.block)
                && Objects.equals(panchayat, e.panchayat);
    }

    @Override
    public int hashCode() {
        // Objects.hash takes the fields in the same order equals checks them, and a null field
        // adds zero, so a row missing some keys still hashes without error.
        return Objects.hash(id, name, designation, mobile, district, block, panchayat);
    }
}
