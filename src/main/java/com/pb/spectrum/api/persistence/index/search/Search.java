package com.pb.spectrum.api.persistence.index.search;

import com.fasterxml.jackson.annotation.JsonInclude;
import com.fasterxml.jackson.annotation.JsonProperty;
import com.fasterxml.jackson.annotation.JsonTypeName;
import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;

import java.io.Serializable;
import java.util.Map;

/**
 * This is a class the represents an Elastic Search request object.
 *
 * @see Query
 * @see AggregationsSearch
 * @see Sort
 */
@JsonTypeName
@JsonInclude(JsonInclude.Include.NON_NULL)
public class Search implements Serializable{

    /**
     * Fields left null are dropped from the JSON by the NON_NULL rule, so Elasticsearch applies
     * its own defaults for them.
     */
    @JsonProperty("query")
    private Query query;

    @JsonProperty("aggs")
    private AggregationsSearch aggs;

    @JsonProperty("from")
    private Long from;

    /**
     * Every constructor assigns size, so this 10000 default is replaced by whatever is passed,
     * including null, which omits the key.
     */
    @JsonProperty("size")
    private Long size = new Long(10000);

    @JsonProperty("sort")
    private Map<String, Sort> sort;

    /**
     * Kept out of Java serialization of the search; only used by toString, which makes a new one
     * after deserialization.
     */
    private transient ObjectMapper objectMapper = new ObjectMapper();

    /**
     * Constructs a search object using the specified query.
     *
     * @param query the query to search by
     */
    public Search(Query query) {
        // from, size and sort are passed as null, so none of them appear in the JSON and the 10000
        // size default does not apply.
        this(query, null, null, null);
    }
    /**
     * Constructs a search object using the specified aggregation search.
     *
     * @param aggs the aggregation search to search by
     */
    public Search(AggregationsSearch aggs) {
        // Same as the query form: only "aggs" is written, with from, size and sort omitted.
        this(aggs, null, null, null);
    }

    /**
     * Constructs a search object using the specified query, from value, size and sort objects.
     *
     * @param query the query to search by
     * @param from the From portion of the search that represents the starting offset of items from search index
     * @param size the size portion of the search that represents the number of items to return when search completes
     * @param sort the order to sort items in the search result
     */
    public Search(Query query, Long from, Long size, Map<String, Sort> sort) {
        this.query = query;
        this.from = from;
        this.size = size;
        this.sort = sort;
    }

    /**
     * Constructs a search object using the specified query, aggregation search, from value, size and sort objects.
     *
     * @param query the query to search by
     * @param aggs the aggregation search to search by
     * @param from the From portion of the search that represents the starting offset of items from search index
     * @param size the size portion of the search that represents the number of items to return when search completes
     * @param sort the order to sort items in the search result
     */
    public Search(Query query, AggregationsSearch aggs, Long from, Long size, Map<String, Sort> sort) {
        this.query = query;
        this.aggs = aggs;
        this.from = from;
        this.size = size;
        this.sort = sort;
    }

    /**
     * Constructs a search object using the specified aggregation search, from value, size and sort objects.
     *
     * @param aggs the aggregation search to search by
     * @param from the From portion of the search that represents the starting offset of items from search index
     * @param size the size portion of the search that represents the number of items to return when search completes
     * @param sort the order to sort items in the search result
     */
    public Search(AggregationsSearch aggs, Long from, Long size, Map<String, Sort> sort) {
        this.aggs = aggs;
        this.from = from;
        this.size = size;
        this.sort = sort;
    }

    /**
     * Sets the From portion of the search that represents the starting offset of items from search index.
     *
     * @param from from value
     */
    public void setFrom(long from) {
        // A negative value stores null, which removes "from" from the JSON rather than sending it;
        // setFrom(-1) omits it, setFrom(0) sends 0.
        this.from = from >= 0 ? from : null;
    }

    /**
     * Sets the size portion of the search that represents the number of items to return when search completes.
     *
     * @param size size value
     */
    public void setSize(long size) {
        // A negative value stores null and drops "size" from the JSON; setSize(0) still sends 0.
        this.size = size >= 0 ? size : null;
    }

    @Override
    public String toString() {
        if (objectMapper == null) {
            objectMapper = new ObjectMapper();
        }
        try {
            // Produces the request body JSON under the same NON_NULL rule, so the string is what
            // gets sent, not a debug view.
            return objectMapper.writeValueAsString(this);
        } catch (JsonProcessingException e) {
            // toString cannot declare the checked Jackson exception, so it is rethrown unchecked.
            throw new RuntimeException(e);
        }
    }

}
