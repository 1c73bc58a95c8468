package com.lenovo.ms.webserver.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.preference.PreferenceManager;

import com.lenovo.ms.renderserver.RenderServerServlet;
import com.lenovo.ms.webserver.login.DeviceServlet;
import com.lenovo.ms.webserver.service.ServerTestSupport;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Method;
import java.lang.reflect.Proxy;
import java.util.HashMap;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The token rule every servlet applies before it answers a request from another device. */
@RunWith(RobolectricTestRunner.class)
public class BaseServletTest {

    private WebServerService service;
    private int status;
    private final StringWriter body = new StringWriter();

    @Before
    public void createService() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ServerTestSupport.prepareDeviceServer(app);
        PreferenceManager.getDefaultSharedPreferences(app).edit()
                .putString("web_server_host", "127.0.0.1").putInt("web_server_port", 0).commit();
        service = Robolectric.buildService(WebServerService.class).create().get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void get(BaseServlet servlet, String remote, String uri, String pathInfo, String token) throws Exception {
        final Map<String, Object> request = new HashMap<String, Object>();
        request.put("getRemoteAddr", remote);
        request.put("getRequestURI", uri);
        request.put("getPathInfo", pathInfo);
        request.put("getMethod", "GET");
        request.put("getProtocol", "HTTP/1.1");
        request.put("token", token);
        HttpServletRequest req = (HttpServletRequest) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletRequest.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        return "getParameter".equals(m.getName()) ? request.get(args[0]) : request.get(m.getName());
                    }
                });
        final PrintWriter writer = new PrintWriter(body);
        HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(getClass().getClassLoader(),
                new Class<?>[] {HttpServletResponse.class}, new InvocationHandler() {
                    public Object invoke(Object proxy, Method m, Object[] args) {
                        if ("sendError".equals(m.getName()) || "setStatus".equals(m.getName())) {
                            status = (Integer) args[0];
                        }
                        return "getWriter".equals(m.getName()) ? writer : null;
                    }
                });
        servlet.context = service;
        servlet.service(req, resp);
        writer.flush();
    }

    @Test
    public void badTokenFromAnotherDeviceIsRefused() throws Exception {
        get(new RenderServerServlet(), "192.0.2.9", "/v1/player/status", "/status", "ACCOUNT-a_dev_app_app_player_1");
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, status);
        assertEquals("", body.toString());
    }

    @Test
    public void deviceInfoNeedsNoTokenButTheDeviceListDoes() throws Exception {
        get(new DeviceServlet(), "192.0.2.9", "/v1/device/list", "/list", null);
        assertEquals(HttpServletResponse.SC_UNAUTHORIZED, status);

        status = 0;
        get(new DeviceServlet(), "192.0.2.9", "/v1/device/info", "/info", null);
        assertNotEquals(HttpServletResponse.SC_UNAUTHORIZED, status);
        assertNotEquals("", body.toString());
    }
}
