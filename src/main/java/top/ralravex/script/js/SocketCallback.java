/*
 * Adapts a script callable to Socket.IO's listener and acknowledgement interfaces, so one class
 * serves both. Mode 0 sends the call arguments to handleEvent, and any other mode sends them to
 * handleAck, each together with the owning client.
 */
package top.ralravex.script.js;

import org.mozilla.javascript.Callable;

import io.socket.client.Ack;
import io.socket.emitter.Emitter;

public final class SocketCallback implements Emitter.Listener, Ack {
	public final int mode;
	public final SocketIoClient client;
	public final Callable callback;

	public SocketCallback(SocketIoClient client,Callable callback,int mode){
		 this.mode = mode;
		 this.client = client;
		 this.callback = callback;
	 }

	 @Override
	 public final void call(Object[] args){
	   switch(this.mode){
	   	default:
	   	 SocketIoClient.handleAck(this.client,this.callback,args);
	   	 break;
	   	 case 0:
	   	  SocketIoClient.handleEvent(this.client,this.callback,args);
	   }
	 }
}
