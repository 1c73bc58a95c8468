package com.lenovo.ms.webserver.service;

import java.util.HashMap;
import java.util.Map;

import org.mortbay.jetty.Handler;
import org.mortbay.jetty.deployer.WebAppDeployer;
import org.mortbay.jetty.webapp.WebAppContext;

/**
 * A WebAppDeployer that hands the given attributes to every web application it deploys, so the
 * servlets can reach the Android service through their servlet context.
 */
public class ServiceWebAppDeployer extends WebAppDeployer {

    private final Map<String, Object> contextAttributes = new HashMap<String, Object>();

    public ServiceWebAppDeployer() {
        setConfigurationClasses(WebServerService.configurationClasses);
    }

    public void setContextAttribute(String name, Object value) {
        contextAttributes.put(name, value);
    }

    /**
     * The contexts are created by the scan and started after it, so the attributes are in place
     * before any servlet's init runs.
     */
    @Override
    public void scan() throws Exception {
        super.scan();
        Handler[] contexts = getContexts().getChildHandlersByClass(WebAppContext.class);
        for (int i = 0; contexts != null && i < contexts.length; i++) {
            for (Map.Entry<String, Object> attribute : contextAttributes.entrySet()) {
                ((WebAppContext) contexts[i]).setAttribute(attribute.getKey(), attribute.getValue());
            }
        }
    }
}
