/*
 * Copies files from another device onto this one through three commands, paste, cancel and
 * progress, chosen by the first path segment. Every request must carry a taskid, and taskid and
 * deviceid are concatenated into the key under which the shared PasteProgressManager stores task
 * lists and progress. paste parses a JSON body, checks the content type and that every name is a
 * relative path, walks nested containers by fetching browse listings back from the calling host,
 * and builds one ClipReceiveTask per file. Only after a free-space check are the tasks registered
 * and started.
 */
package com.lenovo.ms.webserver.clip;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.lenovo.ms.base.ProgressEntity;
import com.lenovo.ms.contentlibrary.BrowseEntity;
import com.lenovo.ms.contentlibrary.BrowseEntityDeserializer;
import com.lenovo.ms.contentlibrary.ContainerEntity;
import com.lenovo.ms.contentlibrary.ItemEntity;
import com.lenovo.ms.webserver.base.BaseServlet;
import com.lenovo.ms.webserver.service.WebServerService;
import com.lenovo.ms.webserver.utility.ErrorEntity;
import com.lenovo.ms.webserver.utility.StorageUtils;

import java.io.IOException;
import java.io.InputStream;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.List;
import java.util.StringTokenizer;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentClipboardServlet extends BaseServlet {

    private static final String TAG = "ContentClipboardServlet";

    /**
     * Process-wide singleton, so cancel and progress requests reach tasks that an earlier paste
     * request started under the same key.
     */
    private PasteProgressManager mCountInfo;

    private static final long serialVersionUID = -8007825535935916616L;

    /**
     * Per-request state, filled partly from query parameters and partly from the body, then copied
     * into every ClipReceiveTask.
     */
    private class PasteRequest {
        /** 类型(music/photo/video/file) */
        String contentType;
        /** 主机地址 */
        String hostAddress;
        /** 源设备id */
        String deviceId;
        /** 源设备token */
        String deviceToken;
        /** 任务id */
        String taskId;
    }

    public ContentClipboardServlet() {
        mCountInfo = PasteProgressManager.getInstance();
    }

    /**
     * Accepts only the four library types. str must be non-null, which paste checks before calling
     * this.
     */
    private boolean isContainerType(String str) {
        if (str.equals("music") || str.equals("photo") || str.equals("video")
                || str.equals("file")) {
            return true;
        }
        return false;
    }

    /**
     * Marks any stored progress as cancelled and reports it to the service before cancelTasks
     * stops the tasks and deletes the progress entry, so the notification still carries the last
     * counters. The key is built the same way as in _doPost.
     */
    private void cancel(String taskid, String deviceid,
            PrintWriter writer) {
        // 设置取消状态
        CancelEntity cancel = new CancelEntity();

        ProgressEntity progress = mCountInfo.getProgress(taskid + deviceid);
        if (progress != null) {
            progress.status = "cancelled";
            ((WebServerService) context).notifyProgress(taskid, deviceid, progress);
        }
        if (mCountInfo.cancelTasks(taskid + deviceid)) {
            cancel.result = 0;
        } else {
            cancel.result = 107;
        }
        writer.println(new Gson().toJson(cancel));
    }

    /**
     * A path counts as relative unless it starts with a slash or has a ".." segment: "a/b" and an
     * empty or null path pass, while "/a" and "a/../b" fail. It guards item file names and
     * container dir and title before they become local sub-directories.
     */
    private static boolean isRelativePath(String path) {
        if (TextUtils.isEmpty(path)) {
            return true;
        }
        if (path.startsWith("/")) {
            return false;
        }
        for (String part : path.split("/")) {
            if (part.equals("..")) {
                return false;
            }
        }
        return true;
    }

    private String getHostName(HttpServletRequest request) {
        return "http://" + request.getRemoteAddr() + ":" + request.getLocalPort();
    }

    private void paste(HttpServletRequest request,
            PasteRequest pasteRequest,
            String key, PrintWriter writer) throws IOException {
        List<ClipReceiveTask> list = new ArrayList<ClipReceiveTask>();
        // The body is read first; a GET carries the same JSON in the jsonpdata parameter instead.
        String bodyStr = readReqBody(request);
        if (TextUtils.isEmpty(bodyStr)) {
            bodyStr = request.getParameter("jsonpdata");
        }

        if (TextUtils.isEmpty(bodyStr)) {
            ClipServlet.writeError(100, "Invalid Argument", writer);
            return;
        }

        // Any earlier paste under the same key is stopped and its progress dropped before the new
        // tasks are built.
        mCountInfo.cancelTasks(key);

        PasteEntity pasteResult = new PasteEntity();
        pasteResult.total_items = 0;
        pasteResult.total_size = 0L;

        Gson gson = new GsonBuilder()
                .registerTypeAdapter(PasteBodyEntity.class, new PasteBodyCreator()).create();

        // Gson uses PasteBodyCreator to instantiate the body, then fills its public fields by
        // name.
        PasteBodyEntity body = gson.fromJson(bodyStr, PasteBodyEntity.class);

        pasteRequest.contentType = body.content_type;
        pasteRequest.deviceId = body.source_device_id;
        pasteRequest.deviceToken = body.source_device_token;

        if (pasteRequest.contentType == null || !isContainerType(pasteRequest.contentType)) {
            ClipServlet.writeError(100, "Invalid Argument", writer);
            return;
        }

        if (!TextUtils.isEmpty(pasteRequest.deviceId)) {
            TextUtils.isEmpty(pasteRequest.deviceToken);
        }

        // Loose items are validated and counted one by one. Tasks are only added to list here, so
        // an invalid name further on returns the error with no task started.
        if (body.items != null) {
            for (int i = 0; i < body.items.size(); i++) {
                ClipItemEntity item = body.items.get(i);
                if (!isRelativePath(item.b)) {
                    ClipServlet.writeError(100, "Invalid Argument", writer);
                    return;
                }
                ItemEntity entity = new ItemEntity();
                entity.id = item.a;
                entity.filename = item.b;
                entity.filesize = item.c;
                entity.modified = item.d;
                pasteResult.total_items++;
                pasteResult.total_size += item.c;
                pasteStartDownload(pasteRequest, entity, list);
            }
        }

        // A failing container (bad name, empty fetch or non-zero browse result) rejects the whole
        // paste with 104.
        if (body.containers != null) {
            for (int i = 0; i < body.containers.size(); i++) {
                ContainerEntity container = body.containers.get(i);
                if (!recursiveContainer(pasteRequest, pasteResult, container, list)) {
                    ClipServlet.writeError(104, "Not Found", writer);
                    return;
                }
            }
        }

        // Progress is recorded before the space check, so after a 103 reply the progress command
        // still reports the totals with status downloading.
        mCountInfo.startProgress(key, pasteResult);
        // 判断资源是否足够
        if (pasteResult.total_size <= StorageUtils.getAvailableExternalStorageSize()) {
            mCountInfo.registerTasks(key, list);
            // 开始下载
            for (ClipReceiveTask task : list) {
                task.start();
            }
            pasteResult.result = 0;
            writer.println(new Gson().toJson(pasteResult));
        } else {
            ClipServlet.writeError(103, "No Enough Resource", writer);
        }

        ((WebServerService) context).notifyPaste(pasteRequest.taskId,
                pasteRequest.deviceId,
                pasteResult.total_size, pasteResult.total_items);
    }

    /**
     * Collects one download task per file. The task key is taskId + deviceId, so a missing
     * deviceid gives a key such as "t1null", matching the key built in _doPost.
     */
    private void pasteStartDownload(PasteRequest pasteRequest,
                                    ItemEntity item, List<ClipReceiveTask> list) {

        Log.d(TAG, "pasteStartDownload(filename=" + item.filename + ")");
        ClipReceiveTask task = new ClipReceiveTask(context);
        String key = pasteRequest.taskId + pasteRequest.deviceId;
        task.setSourcePath(pasteRequest.hostAddress);
        task.setDstAppId(pasteRequest.deviceId);
        task.setSrcAppId(pasteRequest.taskId);
        task.setServiceType(pasteRequest.contentType);
        task.setRealm(item.id);
        task.setFileName(item.filename);
        task.setFileSize(Long.valueOf(item.filesize));
        task.setTaskId(key);
        task.setSourceToken(pasteRequest.deviceToken);
        // For items found inside containers, dir is the path built in recursiveContainer, and it
        // becomes the task's sub-directory.
        task.setSubDir(item.dir);
        list.add(task);
    }

    /**
     * Works depth first. It fetches the full listing of container (start 0, count -1) from the
     * source host and recurses into child containers before adding the container's own items. It
     * returns false on the first failure at any depth. Children get dir = parent dir + "/" +
     * parent title, or just the title at the top: dir "" and title "Album" give "Album", and a
     * child titled "Live" passes "Album/Live" to its own items.
     */
    private boolean recursiveContainer(PasteRequest pasteRequest,
            PasteEntity pasteResult, ContainerEntity container, List<ClipReceiveTask> list) throws IOException {
        if (!isRelativePath(container.dir) || !isRelativePath(container.title)) {
            return false;
        }

        String browseJson = ClipUrlBuilder.fetchBrowseJson(pasteRequest.hostAddress,
                pasteRequest.contentType, container.id, pasteRequest.deviceToken);
        // An empty result covers a non-200 status or a connection failure, because HttpHelper then
        // gets a null stream and reads it as null.
        if (TextUtils.isEmpty(browseJson)) {
            return false;
        }

        BrowseEntity browse = new GsonBuilder()
                .registerTypeAdapter(BrowseEntity.class, new BrowseEntityDeserializer()).create()
                .fromJson(browseJson, BrowseEntity.class);

        // A non-zero result from the source is treated like a missing container.
        if (browse.result != 0) {
            return false;
        }

        if (browse.containers != null) {
            for (int i = 0; i < browse.containers.size(); i++) {
                ContainerEntity item = browse.containers.get(i);
                if (!TextUtils.isEmpty(container.dir)) {
                    item.dir = container.dir + "/" + container.title;
                } else {
                    item.dir = container.title;
                }

                // 如果解析container时失败，则返回的false。
                if (!recursiveContainer(pasteRequest, pasteResult, item, list)) {
                    return false;
                }
            }
        }

        // 浏览data的items字段
        if (browse.items != null) {
            for (int i = 0; i < browse.items.size(); i++) {
                ItemEntity item = browse.items.get(i);

                if (!isRelativePath(item.filename)) {
                    return false;
                }

                if (!TextUtils.isEmpty(container.dir)) {
                    item.dir = container.dir + "/" + container.title;
                } else {
                    item.dir = container.title;
                }
                pasteResult.total_items++;
                pasteResult.total_size += item.filesize;
                pasteStartDownload(pasteRequest, item, list);
            }
        }
        return true;
    }

    /**
     * Replies 104 when no entry exists for key, as after a cancel or before any paste.
     */
    private void progress(String key, PrintWriter writer) {
        ProgressEntity progress = mCountInfo.getProgress(key);
        if (progress != null) {
            writer.println(new Gson().toJson(progress));
        } else {
            ErrorEntity error = new ErrorEntity();
            error.result = 104;
            error.error = "Not Found";
            writer.println(new Gson().toJson(error));
        }
    }

    /**
     * Returns null when the stream cannot be read, which paste treats like an empty body.
     */
    private String readReqBody(HttpServletRequest request) {
        String bodyStr = null;
        try {
            InputStream in = request.getInputStream();
            bodyStr = HttpHelper.readStreamAsString(in);
        } catch (Exception e) {
            Log.e(TAG, "Read body input error!", e);
        }
        return bodyStr;
    }

    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        Log.d(TAG, "doGet Http request: " + request.toString());
        // GET is handled exactly as POST, so all three commands also work as query-string
        // requests.
        _doPost(request, response);
    }

    /**
     * Handle the HTTP POST request.
     *
     * @param request  the HTTP servlet request
     * @param response the HTTP servlet response
     * @throws IOException
     */
    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response)
            throws IOException {
        Log.d(TAG, "doPost Http request: " + request.toString());

        request.setCharacterEncoding("utf-8");
        response.setContentType("text/html; charset=utf-8");
        response.setStatus(200);

        PasteRequest pasteRequest = new PasteRequest();

        pasteRequest.deviceId = request.getParameter("deviceid");
        pasteRequest.taskId = request.getParameter("taskid");

        PrintWriter writer = response.getWriter();

        // taskid is required for every command. deviceid may be absent, in which case it
        // contributes "null" to the key.
        if (TextUtils.isEmpty(pasteRequest.taskId)) {
            ClipServlet.writeError(100, "Invalid Argument", writer);
            return;
        }

        Log.d(TAG, "deviceid: " + pasteRequest.deviceId);
        Log.d(TAG, "taskid: " + pasteRequest.taskId);

        String pathInfo = request.getPathInfo();

        if (TextUtils.isEmpty(pathInfo)) {
            Log.w(TAG, "pathInfo was null, returning 404");
            response.setStatus(404);
            return;
        }

        String key = pasteRequest.taskId + pasteRequest.deviceId;
        StringTokenizer st = new StringTokenizer(pathInfo, "/");
        String command = st.hasMoreTokens() ? st.nextToken() : null;

        if (TextUtils.isEmpty(command)) {
            Log.w(TAG, "command not supported!");
            ClipServlet.writeError(100, "Invalid Argument", writer);
            return;
        }

        if (command.equals("paste")) {
            pasteRequest.hostAddress = getHostName(request);

            if (TextUtils.isEmpty(pasteRequest.hostAddress)) {
                ClipServlet.writeError(100, "Invalid Argument", writer);
                return;
            }

            Log.d(TAG, "Remote IP:Port=" + pasteRequest.hostAddress);

            paste(request, pasteRequest, key, writer);
        } else if (command.equals("cancel")) {
            cancel(pasteRequest.taskId, pasteRequest.deviceId, writer);
        } else if (command.equals("progress")) {
            progress(key, writer);
        } else {
            Log.w(TAG, "command not supported!");
            response.setStatus(404);
        }
    }
}
