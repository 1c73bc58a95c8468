/*
 * Logs an HTTP response from the pipeline and passes it further up as one whole response. A plain
 * response is forwarded at once if its body has readable bytes. A chunked one sets readingChunks,
 * after which each incoming message is read as a chunk whose bytes are appended to the saved
 * response until the last chunk arrives and the assembled response is forwarded. The handler keeps
 * state for one response in progress, so one instance serves one response at a time.
 */
package com.lenovo.lsf.push.net.handler;

import android.content.Context;

import com.lenovo.lsf.push.log.PushLog;

import org.jboss.netty.channel.SimpleChannelUpstreamHandler;
import org.jboss.netty.channel.MessageEvent;
import org.jboss.netty.channel.ChannelHandlerContext;
import org.jboss.netty.util.CharsetUtil;
import org.jboss.netty.handler.codec.http.HttpResponse;
import org.jboss.netty.buffer.ChannelBuffer;
import org.jboss.netty.buffer.ChannelBuffers;
import org.jboss.netty.channel.UpstreamMessageEvent;
import org.jboss.netty.handler.codec.http.HttpChunk;

public class HttpResponseHandler extends SimpleChannelUpstreamHandler {

	/**
	 * True between a chunked response head and its last chunk; it decides whether the next message
	 * is cast to HttpResponse or to HttpChunk.
	 */
	private boolean readingChunks;
	/**
	 * Head of the response in progress; chunks are merged into its content, and this object is
	 * what gets forwarded upstream.
	 */
	private HttpResponse response;
	private Context context;
	
	public HttpResponseHandler(Context context) {
		this.context = context;
	}

	@Override
	public void messageReceived(ChannelHandlerContext ctx, MessageEvent e)
			throws Exception {

		if (!readingChunks) {
			response = (HttpResponse) e.getMessage();

			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","STATUS: " + response.getStatus());
			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","VERSION: " + response.getProtocolVersion());
			PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","");

			if (!response.headers().names().isEmpty()) {
				for (String name : response.headers().names()) {
					for (String value : response.headers().getAll(name)) {
						
						PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","HEADER: " + name + " = " + value);
					}
				}
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","");
			}

			if (response.isChunked()) {
				readingChunks = true;
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","CHUNKED CONTENT {");
			} else {
				ChannelBuffer content = response.getContent();
				// A non-chunked response with no readable body is logged but not forwarded, so
				// later handlers see nothing for it.
				if (content.readable()) {
					
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","CONTENT {");
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived",content.toString(CharsetUtil.UTF_8));
					PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","} END OF CONTENT");
					
					ctx.sendUpstream(new UpstreamMessageEvent(ctx.getChannel(), response, ctx.getChannel().getRemoteAddress()));
				}
			}
		} else {
			HttpChunk chunk = (HttpChunk) e.getMessage();
			// The last chunk ends the run: readingChunks is cleared so the next message is read as
			// a new response head.
			if (chunk.isLast()) {
				readingChunks = false;
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived","} END OF CHUNKED CONTENT");
				
				ctx.sendUpstream(new UpstreamMessageEvent(ctx.getChannel(), response, ctx.getChannel().getRemoteAddress()));
			} else {				
				PushLog.log(context, PushLog.LEVEL.INFO,"HttpResponseHandler.messageReceived",chunk.getContent().toString(CharsetUtil.UTF_8));

				// Clearing Transfer-Encoding and the chunked flag makes the forwarded response
				// look like an ordinary one with its whole body in getContent(); wrappedBuffer
				// joins the buffers without copying, so chunks of 10 and 5 bytes leave a 15-byte
				// content.
				response.headers().remove("Transfer-Encoding");
				response.setChunked(false);
				response.setContent(ChannelBuffers.wrappedBuffer(new ChannelBuffer[]{response.getContent(), chunk.getContent()}));
			}
		}
	}
}
