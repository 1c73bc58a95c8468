/*
 * Stand-in for the app's obfuscated copy of Netty 3 (absent): a thin adapter over io.netty:netty 3.10.6.
 * Netty 3 name: handler.codec.http.HttpResponse (wraps the one Netty decodes).
 */
package org.a.a.d.a.a;

import java.util.List;
import java.util.Set;

import org.a.a.e.g;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.handler.codec.http.HttpResponseStatus;
import org.jboss.netty.handler.codec.http.HttpVersion;

public class d {

    private final HttpResponse response;

    public d(HttpResponse response) {
        this.response = response;
    }

    public Status a() {
        return new Status(response.getStatus());
    }

    public HttpVersion d() {
        return response.getProtocolVersion();
    }

    public Set<String> c() {
        return response.headers().names();
    }

    public List<String> b(String name) {
        return response.headers().getAll(name);
    }

    public boolean g() {
        return response.isChunked();
    }

    public g e() {
        return new g(response.getContent());
    }

    public void d(String name) {
        response.headers().remove(name);
    }

    public void a(boolean chunked) {
        response.setChunked(chunked);
    }

    public void a(g content) {
        response.setContent(content.buffer());
    }

    /** Netty 3 name: handler.codec.http.HttpResponseStatus. */
    public static class Status {

        private final HttpResponseStatus status;

        Status(HttpResponseStatus status) {
            this.status = status;
        }

        public int a() {
            return status.getCode();
        }

        @Override
        public String toString() {
            return status.toString();
        }
    }
}
