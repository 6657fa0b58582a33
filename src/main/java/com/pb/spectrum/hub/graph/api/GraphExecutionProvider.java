/*
 * Declares one operation that runs a Cypher query on a named graph for a user, given a map of
 * strings to classes, and returns a string; the annotation sets async to false and uses
 * point-to-point messaging.
 */
package com.pb.spectrum.hub.graph.api;

import com.pb.spectrum.api.remoting.MessageType;
import com.pb.spectrum.api.remoting.NodeFilter;
import com.pb.spectrum.api.remoting.RemoteManager;

import java.util.Map;

@RemoteManager(contextName = "DataHubRuntime",
        beanName = "NA.graphExecutionManager",
        nodeType = NodeFilter.Runtime,
        destinationType = MessageType.PointToPoint,
        async = false)
public interface GraphExecutionProvider {

    public String runCypherQuery(String graphName, String userName, String query, Map<String, Class<?>> returnColumns) throws Exception;
}
