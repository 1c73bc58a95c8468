/*
 * Builds the Netty pipeline for a push-ticket HTTP exchange: each channel gets an HTTP client
 * codec followed by three handlers that see the decoded response in order. The constructor
 * captures the context, ticket implementation, instance number, sid and registration flag, and
 * getPipeline passes them to fresh handler instances, so no handler object is shared between
 * channels.
 */
package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.PTHandler;
import com.lenovo.lsf.push.net.handler.PTNotificationHandler;
import com.lenovo.lsf.push.service.PushTicketImpl;

import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ChannelPipeline;
import org.jboss.netty.handler.codec.http.HttpClientCodec;

public class PTPipelineFactory extends HttpClientPipelineFactory {
    private boolean isRegistration;
    private Context context = null;
    private PushTicketImpl pushTicketImpl;
    private String sid = null;
    private int instance_number;
    public PTPipelineFactory(Context context, PushTicketImpl pushTicketImpl,int instance_number, String sid ,boolean isRegistration) {
        super();
        this.context = context;
        this.sid = sid;
        this.instance_number = instance_number;
        this.isRegistration = isRegistration;
        this.pushTicketImpl = pushTicketImpl;
    }
    @Override
    public ChannelPipeline getPipeline() throws Exception {
        ChannelPipeline pipeline = Channels.pipeline();
        // Upstream events pass through handlers in insertion order, so the codec must come first
        // to turn raw bytes into HTTP responses before the later handlers see them.
        pipeline.addLast("codec", new HttpClientCodec());
        pipeline.addLast("handler", new HttpResponseHandler(context));
        pipeline.addLast("pt",new PTHandler(context,instance_number,pushTicketImpl));
        pipeline.addLast("pt_notification", new PTNotificationHandler(context,sid, isRegistration));
        return pipeline;
    }
    
}
