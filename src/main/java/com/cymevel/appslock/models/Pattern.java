/*
 * One stored unlock pattern: the cell digit string, such as "0124", and the lowercase hex SHA-1 of
 * that string, as SetPasswordPatternActivity writes them. id stays null until PatternDao inserts
 * the row and sets the key.
 */
package com.cymevel.appslock.models;

/**
 * Entity mapped to table PATTERN.
 */
public class Pattern {

    private Long id;
    private String pattern_sha1;
    private String pattern_string;

    public Pattern(Long id, String pattern_sha1, String pattern_string) {
        this.id = id;
        this.pattern_sha1 = pattern_sha1;
        this.pattern_string = pattern_string;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getPattern_sha1() {
        return pattern_sha1;
    }

    public void setPattern_sha1(String pattern_sha1) {
        this.pattern_sha1 = pattern_sha1;
    }

    public String getPattern_string() {
        return pattern_string;
    }

    public void setPattern_string(String pattern_string) {
        this.pattern_string = pattern_string;
    }

}
