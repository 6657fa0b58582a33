package com.pb.spectrum.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;

/**
 * The sort of one field, written {"order":"desc"}.
 */
public class Sort implements Serializable {

    @JsonProperty("order")
    private String order;

    public Sort(String order) {
        this.order = order;
    }
}
