/*
 * Carries the parameters of a subscription request and flattens them with getString into one
 * separator-joined string. MspClient sends that string as the content of a type "12" message.
 * Fields are set one by one from the caller's map and read back through the getters.
 */
package com.jalnevo.jar.socket.pojo;

public class StatisMessage {
	private int orderType;
	private int paramID;
	private String dimId;
	/**
	 * filter and granu start as empty strings. The other String fields start null, and getString
	 * writes a null field out as the text "null".
	 */
	private String filter = "";
	private String granu = "";
	private long validtime;
	private String ftp_ip;
	private int ftp_port;
	private String ftp_uid;
	private String ftp_pwd;
	private String ftp_path;
	public int getOrderType() {
		return orderType;
	}
	public void setOrderType(int orderType) {
		this.orderType = orderType;
	}
	public int getParamID() {
		return paramID;
	}
	public void setParamID(int paramID) {
		this.paramID = paramID;
	}
	public String getDimId() {
		return dimId;
	}
	public void setDimId(String dimId) {
		this.dimId = dimId;
	}
	public String getFilter() {
		return filter;
	}
	public void setFilter(String filter) {
		this.filter = filter;
	}
	public String getGranu() {
		return granu;
	}
	public void setGranu(String granu) {
		this.granu = granu;
	}
	public long getValidtime() {
		return validtime;
	}
	public void setValidtime(long validtime) {
		this.validtime = validtime;
	}
	public String getFtp_ip() {
		return ftp_ip;
	}
	public void setFtp_ip(String ftp_ip) {
		this.ftp_ip = ftp_ip;
	}
	public int getFtp_port() {
		return ftp_port;
	}
	public void setFtp_port(int ftp_port) {
		this.ftp_port = ftp_port;
	}
	public String getFtp_uid() {
		return ftp_uid;
	}
	public void setFtp_uid(String ftp_uid) {
		this.ftp_uid = ftp_uid;
	}
	public String getFtp_pwd() {
		return ftp_pwd;
	}
	public void setFtp_pwd(String ftp_pwd) {
		this.ftp_pwd = ftp_pwd;
	}
	public String getFtp_path() {
		return ftp_path;
	}
	public void setFtp_path(String ftp_path) {
		this.ftp_path = ftp_path;
	}
	@Override
	public String toString() {
		return "StatisMessage [orderType=" + orderType + ", paramID="
				+ paramID + ", dimId=" + dimId + ", filter=" + filter
				+ ", granu=" + granu + ", validtime=" + validtime
				+ ", ftp_ip=" + ftp_ip + ", ftp_port=" + ftp_port
				+ ", ftp_uid=" + ftp_uid + ", ftp_pwd=" + ftp_pwd
				+ ", ftp_path=" + ftp_path + "]";
	}
	/**
	 * 按成员顺序生成以str分隔的字符串
	 * @param str
	 * @return
	 */
	public String getString(String str){
		// Field order is fixed: order type, param id, dim id, filter, granu and valid time, then
		// FTP address, port, user, password and path. With main's values and separator s the text
		// starts "2" + s + "1" + s + "2,3,4,5,6" + s + " " + s + "300" + s + "400". The commas in
		// dimId stay inside one field because only s splits fields.
		return this.getOrderType() 
				+ str+ this.getParamID() 
				+ str+ this.getDimId() 
				+ str + this.getFilter()  
				+ str + this.getGranu() 
				+ str + this.getValidtime() 
				+ str + this.getFtp_ip() 
				+ str + this.getFtp_port() 
				+ str + this.getFtp_uid() 
				+ str + this.getFtp_pwd() 
				+ str + this.getFtp_path();
	}
	

}
