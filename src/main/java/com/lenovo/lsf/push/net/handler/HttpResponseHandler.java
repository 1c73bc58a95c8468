package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

import org.a.a.a.al;
import org.a.a.a.n;
import org.a.a.a.w;
import org.jboss.netty.util.CharsetUtil;
import org.a.a.d.a.a.d;
import org.a.a.e.g;

public class HttpResponseHandler extends al {

	private boolean readingChunks;
	private d response;
	private Context context;
	
	public HttpResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public void messageReceived(w ctx, n e)
			throws Exception {

		if (!readingChunks) {
			response = (d) e.getMessage();

			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","STATUS: " + response.a());
			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","VERSION: " + response.d());
			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","");

			if (!response.c().isEmpty()) {
				for (String name : response.c()) {
					for (String value : response.b(name)) {
						
						PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","HEADER: " + name + " = " + value);
					}
				}
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","");
			}

			if (response.g()) {
				readingChunks = true;
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","CHUNKED CONTENT {");
			} else {
				g content = response.e();
				if (content.h()) {
					
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","CONTENT {");
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived",content.a(CharsetUtil.UTF_8));
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","} END OF CONTENT");
					
					ctx.a(new org.a.a.a.d(ctx.a(), response, ctx.a().p()));
				}
			}
		} else {
			org.a.a.d.a.a.n chunk = (org.a.a.d.a.a.n) e.getMessage();
			if (chunk.c()) {
				readingChunks = false;
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","} END OF CHUNKED CONTENT");
				
				ctx.a(new org.a.a.a.d(ctx.a(), response, ctx.a().p()));
			} else {				
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived",chunk.b().a(CharsetUtil.UTF_8));

				response.d("Transfer-Encoding");
				response.a(false);
				response.a(org.a.a.e.d.b(new g[]{response.e(), chunk.b()}));
			}
		}
	}
}
