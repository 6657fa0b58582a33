package com.pb.spectrum.api.security;

/**
 * Gives the entity id of an item of a filtered collection.
 */
public interface IdRetrievalStrategy {
}
