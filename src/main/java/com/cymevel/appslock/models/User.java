/*
 * Holds only the key of a USER row, null until UserDao inserts it.
 */
package com.cymevel.appslock.models;

/**
 * Entity mapped to table USER.
 */
public class User {

    private Long id;

    public User(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
