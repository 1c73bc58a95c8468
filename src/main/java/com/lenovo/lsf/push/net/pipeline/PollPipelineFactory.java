/*
 * Builds the Netty pipeline for the push message poll connection: an idle-state watchdog, the HTTP
 * client codec, then the response, poll and notification handlers in that order. The timer field
 * feeds the watchdog and can be replaced through the setter, which only affects pipelines built
 * afterwards.
 */
package com.lenovo.lsf.push.net.pipeline;

import android.content.Context;

import com.lenovo.lsf.push.net.handler.HttpResponseHandler;
import com.lenovo.lsf.push.net.handler.MessageNotificationHandler;
import com.lenovo.lsf.push.net.handler.PollHandler;
import com.lenovo.lsf.push.service.PushMessagePollImpl;

import org.jboss.netty.channel.Channels;
import org.jboss.netty.channel.ChannelPipeline;
import org.zenbevex.TimeoutScheduler;
import org.jboss.netty.handler.codec.http.HttpClientCodec;
import org.jboss.netty.handler.timeout.IdleStateHandler;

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
	public ChannelPipeline getPipeline() throws Exception {
		ChannelPipeline pipeline = Channels.pipeline();
        // Fires an all-idle event after no reads or writes for the poll keep-alive plus 10
        // seconds, e.g. a keep-alive of 300 gives 310. The keep-alive is read each time a pipeline
        // is built, so changed tuning applies to new channels only.
        pipeline.addLast("poll_timeout", new IdleStateHandler(new AlarmTimer(timer), 0, 0, pushMessagePollImpl.getTunningManager().getPollKeepAlive()+10));
        pipeline.addLast("codec", new HttpClientCodec());
        pipeline.addLast("handler", new HttpResponseHandler(context));
        pipeline.addLast("poll",new PollHandler(context,pushMessagePollImpl));
        pipeline.addLast("poll_notification", new MessageNotificationHandler(context));
		return pipeline;
	}

	public TimeoutScheduler getTimer() {
		return timer;
	}

	public void setTimer(TimeoutScheduler timer) {
		this.timer = timer;
	}
	
}
