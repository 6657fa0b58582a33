/*
 * Checks the JSON that Search.toString writes. It covers member order (query, from, size, sort), a
 * search holding only aggregations, the omission of negative from and size, and identical output
 * after Java serialization.
 */
package com.pb.spectrum.api.persistence.index.search;

import static org.junit.jupiter.api.Assertions.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.Map;

import org.junit.jupiter.api.Test;

class SearchTest {

    /**
     * Builds a single match clause. For example, match("title", "x") is written as
     * {"match":{"title":"x"}}.
     */
    private static Query match(String field, String text) {
        Query query = new Query();
        query.put("match", Map.of(field, text));
        return query;
    }

    @Test
    void writesQueryFromSizeAndSort() {
        Search search = new Search(match("title", "x"), 0L, 5L, Map.of("date", new Sort("desc")));

        assertEquals("{\"query\":{\"match\":{\"title\":\"x\"}},\"from\":0,\"size\":5,"
                + "\"sort\":{\"date\":{\"order\":\"desc\"}}}", search.toString());
    }

    @Test
    void writesOnlyTheAggregations() {
        AggregationsSearch aggs = new AggregationsSearch();
        aggs.put("by_type", Map.of("terms", Map.of("field", "type")));

        assertEquals("{\"aggs\":{\"by_type\":{\"terms\":{\"field\":\"type\"}}}}",
                new Search(aggs).toString());
    }

    /**
     * A value of -1 drops its member while 0 is kept, so zero is a real value and a negative one
     * means unset.
     */
    @Test
    void negativeFromAndSizeLeaveTheMembersOut() {
        Search search = new Search(match("title", "x"));

        search.setFrom(0);
        search.setSize(-1);
        assertEquals("{\"query\":{\"match\":{\"title\":\"x\"}},\"from\":0}", search.toString());

        search.setFrom(-1);
        search.setSize(0);
        assertEquals("{\"query\":{\"match\":{\"title\":\"x\"}},\"size\":0}", search.toString());
    }

    @Test
    void writesTheSameJsonAfterJavaSerialization() throws Exception {
        // Serializing through ObjectOutputStream requires Search, Query and Sort to be
        // Serializable.
        Search search = new Search(match("title", "x"), 0L, 5L, Map.of("date", new Sort("desc")));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ObjectOutputStream out = new ObjectOutputStream(bytes)) {
            out.writeObject(search);
        }

        try (ObjectInputStream in = new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray()))) {
            // The copy must write exactly the same JSON, member order included.
            assertEquals(search.toString(), in.readObject().toString());
        }
    }
}
