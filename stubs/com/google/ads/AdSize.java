// Stand-in for the old AdMob SDK's banner sizes, which no registry serves.
package com.google.ads;

public class AdSize {
    public static final AdSize BANNER = new AdSize("BANNER");
    public static final AdSize SMART_BANNER = new AdSize("SMART_BANNER");

    private final String name;

    private AdSize(String name) {
        this.name = name;
    }

    @Override
    public String toString() {
        return name;
    }
}
