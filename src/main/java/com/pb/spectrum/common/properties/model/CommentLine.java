package com.pb.spectrum.common.properties.model;

/**
 * A comment line, its text as read, '#' included.
 */
public class CommentLine extends PropertyFileLine {

    private final String text;

    public CommentLine(String text) {
        this.text = text;
    }
}
