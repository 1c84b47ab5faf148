/*
 * Links a USER row and a PATTERN row by their ids. All three fields are boxed Longs: id stays null
 * until insert, but ExperienceDao unboxes user_id and pattern_id when binding, so both must be set
 * before saving.
 */
package com.cymevel.appslock.models;

/**
 * Entity mapped to table EXPERIENCE: a pattern that a user has already tried.
 */
public class Experience {

    private Long id;
    private Long user_id;
    private Long pattern_id;

    public Experience(Long id, Long user_id, Long pattern_id) {
        this.id = id;
        this.user_id = user_id;
        this.pattern_id = pattern_id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public Long getUser_id() {
        return user_id;
    }

    public void setUser_id(Long user_id) {
        this.user_id = user_id;
    }

    public Long getPattern_id() {
        return pattern_id;
    }

    public void setPattern_id(Long pattern_id) {
        this.pattern_id = pattern_id;
    }

}
