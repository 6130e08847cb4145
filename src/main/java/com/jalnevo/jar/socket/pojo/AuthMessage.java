package com.jalnevo.jar.socket.pojo;

/**
 * Body of the authentication request. The order in getString is the field order sent.
 */
public class AuthMessage {
	private String uid;
	private String gid;
	private String password;
	public void setUid(String uid) {
		this.uid = uid;
	}
	public void setGid(String gid) {
		this.gid = gid;
	}
	public void setPassword(String password) {
		this.password = password;
	}
	/**
	 * 按成员顺序生成以str分隔的字符串
	 * @param str
	 * @return
	 */
	public String getString(String str){
		return this.uid + str + this.gid + str + this.password;
	}
}
