/*
 * Holds only the key of a SAMPLE row; SampleDao fills it in after insert.
 */
package com.cymevel.appslock.models;

/**
 * Entity mapped to table SAMPLE.
 */
public class Sample {

    private Long id;

    public Sample(Long id) {
        this.id = id;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

}
