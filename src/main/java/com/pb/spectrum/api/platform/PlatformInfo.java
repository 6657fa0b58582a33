package com.pb.spectrum.api.platform;

import java.util.List;

/**
 * Accessors for this instance's identifier, cluster settings and URLs.
 */
public interface PlatformInfo {

    /**
     * Name of the Spring bean that implements the {@link PlatformInfo} interface
     */
    String BEAN_NAME = "Platform.PlatformInfo";

    String getInstanceIdentifier();

    boolean isClusterEnabled();

    List<String> getClusterSeeds();

    String getClusterAddress();

    String getBaseUrl();

    String getAgentUrl();
}
