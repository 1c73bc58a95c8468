package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.net.handler.PollHandler;
import com.lenovo.lsf.push.service.PushMessagePollImpl;

import org.a.a.a.ab;
import org.a.a.a.x;
import org.zenbevex.TimeoutScheduler;
import org.a.a.d.a.a.a;
import org.a.a.d.b.d;

public class PollPipelineFactory extends HttpClientPipelineFactory {
    private TimeoutScheduler timer;
    private Context context = null;
    private PushMessagePollImpl pushMessagePollImpl=null;
	public PollPipelineFactory(Context context, TimeoutScheduler timer,PushMessagePollImpl pushMessagePollImpl) {
		super();
		this.context = context;
		this.timer = timer;
		this.pushMessagePollImpl = pushMessagePollImpl;
	}

	@Override
	public x getPipeline() throws Exception {
		x pipeline = ab.a();
        pipeline.a("poll_timeout", new d(timer, 0, 0, pushMessagePollImpl.getTunningManager().getPollKeepAlive()+10));
        pipeline.a("codec", new a());
        pipeline.a("handler", new HttpResponseHandler(context));
        pipeline.a("poll",new PollHandler(context,pushMessagePollImpl));
        pipeline.a("poll_notification", new MessageNotificationHandler(context));
		return pipeline;
	}

	public TimeoutScheduler getTimer() {
		return timer;
	}

	public void setTimer(TimeoutScheduler timer) {
		this.timer = timer;
	}
	
}
