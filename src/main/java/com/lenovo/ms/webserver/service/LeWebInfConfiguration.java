package com.lenovo.ms.webserver.service;

import org.mortbay.jetty.webapp.WebInfConfiguration;

/**
 * The servlets of the web application are classes of the application itself, so they are
 * loaded by its own class loader before anything in WEB-INF.
 */
public class LeWebInfConfiguration extends WebInfConfiguration {

    @Override
    public void configureClassLoader() throws Exception {
        _context.setParentLoaderPriority(true);
        super.configureClassLoader();
    }
}
