package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.PTHandler;
import com.lenovo.lsf.push.net.handler.PTNotificationHandler;
import com.lenovo.lsf.push.service.PushTicketImpl;

import org.a.a.a.ab;
import org.a.a.a.x;
import org.a.a.d.a.a.a;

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
    public x getPipeline() throws Exception {
        x pipeline = ab.a();
        pipeline.a("codec", new a());
        pipeline.a("handler", new HttpResponseHandler(context));
        pipeline.a("pt",new PTHandler(context,instance_number,pushTicketImpl));
        pipeline.a("pt_notification", new PTNotificationHandler(context,sid, isRegistration));
        return pipeline;
    }
    
}
