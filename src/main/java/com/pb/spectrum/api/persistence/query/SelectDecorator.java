package com.pb.spectrum.api.persistence.query;

/**
 * A select query of the platform's persistence.
 */
public interface SelectDecorator {
}
