/*
 * Holds the outer frame of a request and renders it with getString as version, message id,
 * timestamp, type and content, joined by a separator.
 */
package com.jalnevo.jar.socket.pojo;

public class MspSkMessage {
	private int version = 1;
	/**
	 * Shared by every instance; getMsgId increments it before returning, so the first id handed
	 * out is 2.
	 */
	private static int msgId = 1;
	private long timeStamp = 1;
	private String msgType = "";
	private String content = "";
	
	public int getVersion() {
		return version;
	}
	public void setVersion(int version) {
		this.version = version;
	}
	
	public static int getMsgId() {
		setMsgId(msgId + 1);
		return msgId;
	}
	
	public static void setMsgId(int msgId) {
		MspSkMessage.msgId = msgId;
	}
	
	public long getTimeStamp() {
		
		// Overwrites the field with seconds since the epoch on every read, so a value set earlier
		// is never returned.
		setTimeStamp(System.currentTimeMillis()/1000);
		return timeStamp;
	}
	public void setTimeStamp(long timeStamp) {
		this.timeStamp = timeStamp;
	}
	public String getMsgType() {
		return msgType;
	}
	public void setMsgType(String msgType) {
		this.msgType = msgType;
	}
	public String getContent() {
		return content;
	}
	public void setContent(String content) {
		this.content = content;
	}
	@Override
	public String toString() {
		// Reads fields directly, so unlike getString it does not advance msgId.
		return "MspSkMessage [version=" + version + ", msgId=" + msgId
				+ ", timeStamp=" + timeStamp + ", msgType=" + msgType
				+ ", content=" + content + "]";
	}
	
	public String getString(String str){
		return this.getVersion() + str+ getMsgId() + str+ this.getTimeStamp() + str + this.getMsgType()  + str + this.getContent();
	}
	
	
}
