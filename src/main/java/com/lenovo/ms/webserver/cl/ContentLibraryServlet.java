/*
 * Serves read-only content library requests shaped as /<type>/<command>, where the type segment is
 * passed on as the content type and the command picks one ContentLibraryApi call. The version,
 * browse, search and detail commands serialize the returned entity with Gson and print it as one
 * line of JSON. The thumbnail and content commands instead hand the request and response to the
 * API, which writes the body itself. HEAD requests run the same dispatch with isHead set, and only
 * the content command receives that flag. Each request raises a counter on the owning
 * WebServerService and lowers it again in a finally block.
 */
package com.lenovo.ms.webserver.cl;

import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.lenovo.ms.contentlibrary.BrowseEntity;
import com.lenovo.ms.contentlibrary.ContentLibraryApi;
import com.lenovo.ms.contentlibrary.DetailEntity;
import com.lenovo.ms.contentlibrary.SearchEntity;
import com.lenovo.ms.contentlibrary.VersionEntity;
import com.lenovo.ms.webserver.base.BaseServlet;
import com.lenovo.ms.webserver.service.WebServerService;

import java.io.IOException;
import java.io.PrintWriter;
import java.util.Calendar;
import java.util.StringTokenizer;

import javax.servlet.ServletException;
import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ContentLibraryServlet extends BaseServlet
{
    private static final long serialVersionUID = -1656173315768171972L;

    private final static String TAG = "ContentLibraryServlet";

    private final static String TAG_TIME = "CL_TIME";

    /**
     * Handle the HTTP GET request.
     * 
     * @param request the HTTP servlet request
     * @param response the HTTP servlet response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    public void _doGet(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        _doGet(request, response, false);
    }

    /**
     * Shared by GET and HEAD. isHead reaches only writeContent, so the JSON commands still print
     * their body for a HEAD request.
     */
    public void _doGet(HttpServletRequest request, HttpServletResponse response,
            boolean isHead) throws ServletException, IOException
    {
        // 增加开关计数
        ((WebServerService) context).addContentServlet();
        // The try opens right after the counter is raised, so the finally below lowers it on every
        // exit, including the early 404 returns and any exception from parameter parsing or the
        // API.
        try
        {
            // 打印请求的日志
            Log.d(TAG, "doGet Http request: " + request.toString());
            long start = System.currentTimeMillis();

            // 获取http请求pathInfo部分
            String pathInfo = request.getPathInfo();

            // pathInfo为空时，返回404
            if (TextUtils.isEmpty(pathInfo))
            {
                Log.w(TAG, "pathInfo was null, returning 404");
                response.setStatus(404);
                return;
            }

            // 截取pathInfo
            StringTokenizer st = new StringTokenizer(pathInfo, "/");
            // StringTokenizer skips empty tokens, so "/music/browse" and "//music//browse" both
            // give type "music" and command "browse"; any further path segments are ignored.
            String type = st.hasMoreTokens() ? st.nextToken() : null;
            String command = st.hasMoreTokens() ? st.nextToken() : null;

            Log.w(TAG, "type " + type + ", command is " + command);

            // type或者command为空时，返回404
            if (TextUtils.isEmpty(type) || TextUtils.isEmpty(command))
            {
                Log.w(TAG, "type or command not supported!");
                response.setStatus(404);
                Log.d(TAG_TIME, "_doGet end " + (System.currentTimeMillis() - start));
                return;
            }

            // 设置请求和响应的编码
            request.setCharacterEncoding("utf-8");
            response.setCharacterEncoding("utf-8");
            response.setContentType("text/html; charset=utf-8");

            // 设置响应状态为200，如果之后出现问题，再进行修改
            response.setStatus(200);

            // Status 200 is set before dispatch. Only the unknown-command branch below resets it
            // to 404, and the thumbnail and content branches leave any further status to the API
            // calls.
            long pstart = System.currentTimeMillis();

            // ------------------------分离请求-------------------------
            // 请求版本信息的接口
            if (command.equals("version"))
            {
                VersionEntity entity = ContentLibraryApi.getVersionEntity(resolver, type);

                PrintWriter writer = response.getWriter();
                doResponse(writer, new Gson().toJson(entity));
            }
            // 请求浏览数据的接口
            else if (command.equals("browse"))
            {
                String parent = request.getParameter("parent");
                String param = request.getParameter("start");
                // start and count must be present decimal integers. Integer.parseInt throws
                // NumberFormatException on null or on text such as "abc", and that exception
                // propagates out of this method after the finally block has run.
                int startIndex = Integer.parseInt(param);
                param = request.getParameter("count");
                int count = Integer.parseInt(param);

                BrowseEntity entity = ContentLibraryApi.browse(resolver, type, parent, startIndex, count);

                PrintWriter writer = response.getWriter();
                doResponse(writer, new Gson().toJson(entity));
            }
            // 请求搜索数据的接口
            else if (command.equals("search"))
            {
                String keyword = request.getParameter("keyword");
                // In search, the query parameter named type goes into the parent position of
                // ContentLibraryApi.search, while the path segment type is passed as the content
                // type.
                String parent = request.getParameter("type");
                String param = request.getParameter("start");
                int startIndex = Integer.parseInt(param);
                param = request.getParameter("count");
                int count = Integer.parseInt(param);

                SearchEntity entity = ContentLibraryApi.search(resolver, type, keyword, parent, startIndex, count);

                PrintWriter writer = response.getWriter();
                doResponse(writer, new Gson().toJson(entity));
            }
            // 请求详情数据的接口
            else if (command.equals("detail"))
            {
                String id = request.getParameter("id");

                DetailEntity entity = ContentLibraryApi.getDetail(resolver, type, id);

                PrintWriter writer = response.getWriter();
                doResponse(writer, new Gson().toJson(entity));
            }
            // 请求略缩图的接口
            else if (command.equals("thumbnail"))
            {
                // The API gets the raw request and response and writes the thumbnail itself, so
                // nothing is printed here.
                ContentLibraryApi.writeThumbnail(resolver, request, response, type);

            }
            // 请求内容数据的接口
            else if (command.equals("content"))
            {
                String id = request.getParameter("id");
                // The Range header is forwarded as is, or as null when absent, so the API can
                // serve partial content.
                String rangeRequest = request.getHeader("Range");

                ContentLibraryApi.writeContent(resolver, response, type, id, rangeRequest, isHead);
            }
            // 都不是以上的接口，返回404
            else
            {
                Log.w(TAG, "command not supported!");
                response.setStatus(404);
            }

            long pstop = System.currentTimeMillis();
            // pstart..pstop times only the dispatch, while start..stop times the whole request
            // from just after the counter was raised; the unsupported-command 404 is timed as
            // well.
            Log.d(TAG_TIME, "doBrowse end " + (pstop - pstart));

            long stop = System.currentTimeMillis();
            Log.d(TAG_TIME, "_doGet end " + (stop - start));
        }
        finally
        {
            // 减少开关计数
            ((WebServerService) context).removeContentServlet();
        }
    }

    /**
     * Handle the HTTP HEAD request.
     * 
     * @param request the HTTP servlet request
     * @param response the HTTP servlet response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    protected void _doHead(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        _doGet(request, response, true);
    }

    /**
     * Handle the HTTP POST request.
     * 
     * @param request the HTTP servlet request
     * @param response the HTTP servlet response
     * @throws ServletException
     * @throws IOException
     */
    @Override
    public void _doPost(HttpServletRequest request, HttpServletResponse response)
        throws ServletException, IOException
    {
        // 这个接口不存在post类型
        Log.d(TAG, "doPost Http request: " + request.toString());
        // Every POST is answered with status 404 and no body.
        response.setStatus(404);
    }

    /**
     * println appends a line separator after the JSON text.
     */
    private void doResponse(PrintWriter writer, String json)
    {
        writer.println(json);
    }

    /**
     * Returns the epoch milliseconds of midnight, in the default time zone, on the first day of
     * the given month. month is a zero-based Calendar value, so 1 means February. Each finer field
     * is set to its Calendar minimum: day 1, hour 0, minute 0, second 0, millisecond 0.
     */
    public static long getFirstDayOfMonth(int year, int month)
    {
        Calendar cal = Calendar.getInstance();
        cal.set(Calendar.YEAR, year);
        cal.set(Calendar.MONTH, month);
        int day = cal.getMinimum(Calendar.DAY_OF_MONTH);
        cal.set(Calendar.DAY_OF_MONTH, day);
        cal.set(Calendar.HOUR_OF_DAY, cal.getMinimum(Calendar.HOUR_OF_DAY));
        cal.set(Calendar.MINUTE, cal.getMinimum(Calendar.MINUTE));
        cal.set(Calendar.SECOND, cal.getMinimum(Calendar.SECOND));
        cal.set(Calendar.MILLISECOND, cal.getMinimum(Calendar.MILLISECOND));
        return cal.getTimeInMillis();
    }
}
