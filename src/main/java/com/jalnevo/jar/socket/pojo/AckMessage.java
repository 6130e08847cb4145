/*
 * Holds one parsed server reply: a response message id, a result code, an error code and a
 * subscription id, each set on its own, with only the result readable.
 */
package com.jalnevo.jar.socket.pojo;

/**
 * The server's reply, filled by MspClient.getAckMessage.
 */
public class AckMessage {
	private int rspMsgID;
	private int result;
	private String errCode;
	private int subScribeId;
	public void setRspMsgID(int rspMsgID) {
		this.rspMsgID = rspMsgID;
	}
	public int getResult() {
		return result;
	}
	public void setResult(int result) {
		this.result = result;
	}
	public void setErrCode(String errCode) {
		this.errCode = errCode;
	}
	public void setSubScribeId(int subScribeId) {
		this.subScribeId = subScribeId;
	}
}
