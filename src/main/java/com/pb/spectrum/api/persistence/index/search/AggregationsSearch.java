package com.pb.spectrum.api.persistence.index.search;

import java.util.LinkedHashMap;

/**
 * Named Elasticsearch aggregations, e.g. {"by_type":{"terms":{"field":"type"}}}.
 */
public class AggregationsSearch extends LinkedHashMap<String, Object> {
}
