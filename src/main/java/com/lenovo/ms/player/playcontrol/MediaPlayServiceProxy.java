/*
 * Client-side wrapper around the bound IMediaPlayControlService. bindService takes a
 * MediaPlayControlObject from the Intent extra "mediaControllerObject", then binds and starts the
 * service. ProxyConnection then stores the service interface, passes it the control object and
 * tells each ServiceStateListener. Before that callback, and after a disconnect or release,
 * getPlayResult, sendCommand, sendRequest and showNotification throw IllegalStateException, while
 * cancelRequest and unbindService skip their service step. release clears the proxy's state
 * without unbinding.
 */
package com.lenovo.ms.player.playcontrol;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.RemoteException;
import android.util.Log;

import java.security.InvalidParameterException;
import java.util.ArrayList;
import java.util.List;

/**
 * <b>功能描述：</b>代理类</br>
 * <b>其它说明：</b></br>
 */
public final class MediaPlayServiceProxy
{

    /**
     * Set by bindService and handed to the service in onServiceConnected; after release it is
     * null, so a later connection would pass null.
     */
    private MediaPlayControlObject controlObject = null;

    /**
     * Null after release; addListener then drops new listeners, and the connection callbacks log a
     * NullPointerException instead of notifying.
     */
    private List <ServiceStateListener> listeners = null;

    private IMediaPlayControlService service = null;

    private ProxyConnection connection = null;

    /**
     * unbindService uses this context, not its own argument, so bindService needs this same
     * context for the unbind to find the connection.
     */
    private final Context context;

    /**
     * 构造函数
     * 
     * @param context Context类
     */
    public MediaPlayServiceProxy(final Context context)
    {
        this.context = context;
        connection = new ProxyConnection();
        listeners = new ArrayList <ServiceStateListener>();
    }

    /**
     * 获取当前的播放结果
     * 
     * @return MediaPlayResult 播放结果
     * @throws RemoteException RemoteException类
     */
    public MediaPlayResult getPlayResult() throws RemoteException
    {
        if (null == service)
        {
            throw new IllegalStateException("service is not connected");
        }
        return service.getPlayResult();
    }

    /**
     * 绑定服务
     * @param context Context类对象
     * @param service 启动服务的Intent
     * @param flags 绑定标志
     */
    public void bindService(final Context context, final Intent service,
            final int flags)
    {
        if (null == service)
        {
            throw new InvalidParameterException();
        }
        // The extra must hold a MediaPlayControlObject; without it the method throws before
        // binding, so no connection is made.
        controlObject = service.getParcelableExtra("mediaControllerObject");
        if (controlObject == null)
        {
            throw new InvalidParameterException("invalid parameter MediaPlayerControlServiceObject is null ");
        }
        Log.i("MagicShow", " MediaPlayerControlServiceProxy                     bindService");
        context.bindService(service, connection, flags);
        // Starting as well as binding keeps the service running after unbinding until it is
        // stopped.
        context.startService(service);
    }

    /**
     * 解绑服务
     * @param context Context类对象
     * @param skipNotification 为true时调用endSession，否则调用endSessionOrNotify
     * @param stopService 传给服务的标志
     */
    public void unbindService(final Context context, final boolean skipNotification,
            final boolean stopService) throws RemoteException
    {
        try
        {
            // Unbinding a connection that is not registered, such as on a second call, throws
            // IllegalArgumentException; it is logged so the session is still ended below.
            this.context.unbindService(connection);
        }
        catch (IllegalArgumentException e)
        {
            Log.e("MagicShow", e.getMessage(), e);
        }
        // Unbinding on request does not trigger onServiceDisconnected, so service stays set after
        // this method until release or a later disconnect.
        if (service != null)
        {
            Log.i("MagicShow", " MediaPlayerControlServiceProxy                     unbindService");
            try
            {
                // The service call runs after unbinding, using the binder reference still held.
                // skipNotification only chooses endSession or endSessionOrNotify, and both receive
                // stopService.
                if (skipNotification)
                {
                    service.endSession(stopService);
                }
                else
                {
                    service.endSessionOrNotify(stopService);
                }
            }
            catch (RemoteException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
        }
    }

    /**
     * 发送命令
     * @param command 播放命令
     */
    public void sendCommand(final MediaPlayCommand command)
            throws RemoteException
    {
        // A null command is rejected before the connection check, so it throws
        // InvalidParameterException even when not connected.
        if (command == null)
        {
            throw new InvalidParameterException();
        }
        if (service == null)
        {
            throw new IllegalStateException("service is not connected");
        }

        service.sendCommand(command);
    }

    /**
     * 添加listener
     * @param listener ServiceStateListener类对象
     */
    public void addListener(final ServiceStateListener listener)
    {
        if (null != listener
            && listener instanceof ServiceStateListener)
        {
            // A listener already present by equals is not added twice; after release the list is
            // null and the listener is silently dropped.
            if (null != listeners && !listeners.contains(listener))
            {
                listeners.add(listener);
            }
        }
    }

    /**
     * 注册回调
     * 
     * @param callback IPlayStateCallback类
     */
    public void sendRequest(final IPlayStateCallback callback)
            throws RemoteException
    {
        // A null callback throws InvalidParameterException whether or not the service is
        // connected; the connection check comes second.
        if (null != callback && callback instanceof IPlayStateCallback)
        {
            if (service == null)
            {
                throw new IllegalStateException("service is not connected");
            }
            service.registerCallback(callback);
        }
        else
        {
            throw new InvalidParameterException();
        }
    }

    /**
     * 释放
     */
    public void release()
    {
        // Does not unbind; unbindService needs the service reference cleared here to end the
        // session, so it has to run first.
        controlObject = null;
        if (null != listeners)
        {
            this.listeners.clear();
            this.listeners = null;
        }
        service = null;
    }

    /**
     *  移除指定listener
     *  @param listener ServiceStateListener类对象
     */
    public void removeListener(final ServiceStateListener listener)
    {
        if (null != listener
            && listener instanceof ServiceStateListener)
        {
            if ((null != this.listeners) && (this.listeners.contains(listener)))
            {
                listeners.remove(listener);
            }
        }
        else
        {
            // Unlike addListener, a null listener here throws InvalidParameterException.
            throw new InvalidParameterException();
        }
    }

    /**
     * 注销回调
     *  @param callback IPlayStateCallback类对象
     */
    public void cancelRequest(IPlayStateCallback callback)
            throws RemoteException
    {
        //判断回调参数
        if (null == callback || !(callback instanceof IPlayStateCallback))
        {
            throw new InvalidParameterException("invalid paramter");
        }
        // When not connected there is nothing to unregister, so the call returns quietly instead
        // of throwing as sendRequest does.
        if (null != service)
        {
            service.unregisterCallback(callback);
        }
    }

    /**
    * 设置通知
    */
    public void showNotification() throws RemoteException
    {
        Log.i("MagicShow", " MediaPlayerControlServiceProxy                     setNotification");
        if (service == null)
        {
            throw new IllegalStateException("service is not connected");
        }

        this.service.showNotification();

    }

    private class ProxyConnection implements ServiceConnection
    {

        /**
         * serviceConnected方法，当连接服务成功的时候的操作。
         *
         */
        @Override
        public void onServiceConnected(ComponentName name, IBinder service)
        {
            Log.i("MagicShow", "MediaPlayerControlServiceProxy           onServiceConnected");
            // asInterface returns null only for a null binder, and that case throws from this
            // callback.
            MediaPlayServiceProxy.this.service = IMediaPlayControlService.Stub.asInterface(service);
            if (null == MediaPlayServiceProxy.this.service )
            {
                throw new IllegalStateException("Failed to get MediaPlayerControlService instance");
            }
            try
            {
                // The control object is handed over before listeners are told, so they see a
                // service that already has it; a RemoteException here is logged and listeners are
                // still notified.
                MediaPlayServiceProxy.this.service.setControlObject(controlObject);
            }
            catch (RemoteException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
            try
            {
                // The catch covers listeners being null after release; a NullPointerException
                // thrown by a listener also ends the loop, so later listeners are skipped.
                for (ServiceStateListener listener : listeners) {
                    listener.onConnected(name);
                }
            }
            catch (NullPointerException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
        }

        /**
         * 连接服务终端的时候，销毁连接
         *
         */
        @Override
        public void onServiceDisconnected(ComponentName name)
        {
            Log.i("MagicShow", "MediaPlayerControlServiceProxy           onServiceDisconnected");
            try
            {
                for (ServiceStateListener listener : listeners) {
                    listener.onDisconnected(name);
                }
            }
            catch (NullPointerException e)
            {
                Log.e("MagicShow", e.getMessage(), e);
            }
            // The service reference is dropped; the binding stays, so unbindService still releases
            // it. Until the service is back, calls that need it throw IllegalStateException, and
            // cancelRequest does nothing.
            MediaPlayServiceProxy.this.service = null;
        }
    }

    /**
     * 定义MediaPlayerControlService状态监听类
     * ServiceStateListener
     *
     */
    public interface ServiceStateListener
    {
        /**
         * 连接成功状态接口方法
         *
         */
        void onConnected(ComponentName name);

        void onDisconnected(ComponentName name);
    }

}
