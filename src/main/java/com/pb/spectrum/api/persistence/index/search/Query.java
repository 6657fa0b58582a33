package com.pb.spectrum.api.persistence.index.search;

import java.util.LinkedHashMap;

/**
 * An Elasticsearch query clause, written as its members, e.g. {"match":{"title":"x"}}.
 */
public class Query extends LinkedHashMap<String, Object> {
}
