package com.pb.spectrum.api.remoting;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * Marks a service interface that the platform calls remotely: the bean in its context, the nodes
 * that serve it and how messages reach it.
 */
@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface RemoteManager {

    String contextName();

    String beanName();

    NodeFilter nodeType();

    MessageType destinationType();

    boolean async();
}
