/*
 * Holds one country of the address form: its name, its code, and its provinces, each province
 * stored as a name and code pair.
 */
package com.qualaro.model;

import java.util.ArrayList;
import java.util.List;

/**
 * A country of the address form, with its provinces.
 */
public class Country {

    private String name;
    private String code;
    /**
     * Starts empty, so a country whose provinces were never set holds an empty list. setProvinces
     * replaces the whole list with the caller's list.
     */
    private List<Province> provinces = new ArrayList<>();

    public static class Province {
        public String name;
        public String code;

        public Province(String name, String code) {
            this.name = name;
            this.code = code;
        }
    }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public void setCode(String code) { this.code = code; }

    public void setProvinces(List<Province> provinces) { this.provinces = provinces; }
}
