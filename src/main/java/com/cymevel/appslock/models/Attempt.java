/*
 * Holds only the key of an ATTEMPT row, which is null until AttemptDao inserts it.
 */
package com.cymevel.appslock.models;

/**
 * Entity mapped to table ATTEMPT.
 */
public class Attempt {

    private Long id;

    public Attempt(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
