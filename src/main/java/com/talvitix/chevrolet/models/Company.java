/*
 * Three-level tree of a company, its regions and each region's sites, each level a public-field
 * node with an int Id and a Name. Every level's toString returns only its Name, so a null Name
 * prints as null.
 */
package com.talvitix.chevrolet.models;

import java.util.List;

public class Company {
    public static class Site {
        public int Id;
        public String Name;

        @Override
        public String toString() {
            return Name;
        }
    }

    public static class Region {

        public int Id;
        public String Name;
        public List<Site> Sites;

        @Override
        public String toString() {
            return Name;
        }
    }

    public int Id;
    public String Name;
    public List<Region> Regions;

    @Override
    public String toString() {
        return Name;
    }
}
