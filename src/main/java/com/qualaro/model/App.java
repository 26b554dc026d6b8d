/*
 * Holds one store app's identity and listing details: id and passcode, name, contact email, logo
 * and website links, platform, description and owner name. The class only stores values through
 * its setters and does no parsing or checking of its own.
 */
package com.qualaro.model;

/**
 * A store app as the preview app lists it (JsonParser.parseApp).
 */
public class App {

    /**
     * Unlike Address, every field here defaults to null, so a caller must handle null for any
     * value that was never set.
     */
    private String appId;
    private String passcode;
    private String name;
    private String email;
    private String logoUrl;
    private String website;
    private String platform;
    private String description;
    private String ownerName;

    public String getAppId() { return appId; }
    public void setAppId(String appId) { this.appId = appId; }

    public String getPasscode() { return passcode; }
    public void setPasscode(String passcode) { this.passcode = passcode; }

    public String getName() { return name; }
    public void setName(String name) { this.name = name; }

    public String getEmail() { return email; }
    public void setEmail(String email) { this.email = email; }

    public String getLogoUrl() { return logoUrl; }
    public void setLogoUrl(String logoUrl) { this.logoUrl = logoUrl; }

    public String getWebsite() { return website; }
    public void setWebsite(String website) { this.website = website; }

    public String getPlatform() { return platform; }
    public void setPlatform(String platform) { this.platform = platform; }

    public String getDescription() { return description; }
    public void setDescription(String description) { this.description = description; }

    public String getOwnerName() { return ownerName; }
    public void setOwnerName(String ownerName) { this.ownerName = ownerName; }
}
