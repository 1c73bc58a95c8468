package com.android.gallery3d.data;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;

import com.google.gson.Gson;
import com.lenovo.ms.contentlibrary.ContentLibraryApi;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.mortbay.jetty.Server;
import org.mortbay.jetty.nio.SelectChannelConnector;
import org.mortbay.jetty.servlet.Context;
import org.mortbay.jetty.servlet.ServletHolder;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.servlet.http.HttpServlet;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

@RunWith(RobolectricTestRunner.class)
public class RemoteFileSetTest {
    private static final String ACTION = "com.lenovo.leos.dc.portal.intent.action.GET_MEDIA_FILE_";
    private Server server;
    private int port;
    private TestServices services;
    private File root;

    /** The device side: the content library's file browser under /v1/library/. */
    public static class LibraryServlet extends HttpServlet {
        @Override
        protected void doGet(HttpServletRequest request, HttpServletResponse response) throws IOException {
            String[] parts = request.getPathInfo().split("/");
            Object entity = ContentLibraryApi.browse(null, parts[1], request.getParameter("parent"),
                    Integer.parseInt(request.getParameter("start")), Integer.parseInt(request.getParameter("count")));
            response.setContentType("text/html; charset=utf-8");
            response.getWriter().write(new Gson().toJson(entity));
        }
    }

    @Before
    public void setUp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        root = new File(Environment.getExternalStorageDirectory(), "shared");
        new File(root, "DCIM/Camera").mkdirs();
        write(new File(root, "song.mp3"), 3000);
        write(new File(root, "DCIM/Camera/a.jpg"), 10);
        server = new Server();
        SelectChannelConnector connector = new SelectChannelConnector();
        connector.setHost("127.0.0.1");
        connector.setPort(0);
        server.addConnector(connector);
        Context context = new Context(server, "/");
        context.addServlet(new ServletHolder(new LibraryServlet()), "/v1/library/*");
        server.start();
        port = connector.getLocalPort();
        services = new TestServices();
    }

    @After
    public void tearDown() throws Exception {
        server.stop();
    }

    private static void write(File file, int size) throws IOException {
        FileOutputStream out = new FileOutputStream(file);
        out.write(new byte[size]);
        out.close();
    }

    private List<String> fileActions() {
        Application app = RuntimeEnvironment.getApplication();
        List<String> actions = new ArrayList<String>();
        for (Intent intent : shadowOf(app).getBroadcastIntents())
            if (intent.getAction() != null && intent.getAction().startsWith(ACTION))
                actions.add(intent.getAction().substring(ACTION.length()));
        return actions;
    }

    @Test
    public void browsesARemoteFolder() {
        DataManager dm = services.getDataManager();
        dm.setCurrentDevice("D1", "pad", "phone", true, false, true, "tok",
                "http://127.0.0.1:" + port + "/v1/library/", null, null);
        MediaSet folder = dm.getMediaSet("/file_remote/files/D1" + root.getPath());
        folder.reload();
        assertEquals("[BEGIN, END]", fileActions().toString());
        assertEquals(2, folder.getMediaItemCount());
        List<MediaItem> items = folder.getMediaItems(0, 10);
        RemoteFileItem dir = (RemoteFileItem) items.get(0);
        assertEquals("DCIM", dir.getName());
        assertEquals("dir", dir.getMimeType());
        assertEquals(new File(root, "DCIM").getPath() + "/", dir.getDetails().getDetail(200));
        RemoteFileItem song = (RemoteFileItem) items.get(1);
        assertEquals("song.mp3", song.getName());
        assertEquals(3000, song.getDateInMs());

        // the folder's own set shows what the device has in it
        MediaSet dcim = dm.getMediaSet("/file_remote/files/D1" + dir.getDetails().getDetail(200));
        dcim.reload();
        assertEquals(1, dcim.getMediaItemCount());
        assertEquals("Camera", dcim.getMediaItems(0, 1).get(0).getName());
    }

    @Test
    public void aFailingOrMissingServerBroadcastsFailed() throws Exception {
        DataManager dm = services.getDataManager();
        server.stop();
        dm.setCurrentDevice("D2", "pad", "phone", true, false, true, "tok",
                "http://127.0.0.1:" + port + "/v1/library/", null, null);
        MediaSet folder = dm.getMediaSet("/file_remote/files/D2/x");
        folder.reload();
        assertEquals(0, folder.getMediaItemCount());
        dm.setCurrentDevice("D3", "pad", "phone", true, false, true, "tok", null, null, null);
        dm.getMediaSet("/file_remote/files/D3/y").reload();
        assertEquals("[BEGIN, FAILED, BEGIN, FAILED]", fileActions().toString());
    }
}
