package com.mivivan.smartbuild.model;


/**
 * A UI language: an option of the user meta's language_preference ({uid, name, identifier}), or the
 * device locale (display name, ISO 639-2 code, no uid).
 */
public class Language {
    private String uid;
    private String name;
    private String identifier;

    public Language() {
    }

    public Language(String name, String identifier, String uid) {
        this.name = name;
        this.identifier = identifier;
        this.uid = uid;
    }

    public String getUid() {
        return uid;
    }

    public String getName() {
        return name;
    }

    public String getIdentifier() {
        return identifier;
    }
}
