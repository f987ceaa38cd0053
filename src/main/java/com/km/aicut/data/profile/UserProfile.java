package com.km.aicut.data.profile;

/** The tier and country the first-time-user server gives this install. */
public class UserProfile {
    private String tier;
    private String country;

    public String getTier() {
        return tier;
    }

    public void setTier(String tier) {
        this.tier = tier;
    }

    public void setCountry(String country) {
        this.country = country;
    }
}
