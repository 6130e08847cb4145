/*
 * Runs one request/response exchange with a text command service over TCP. loadLocal opens a
 * socket, reads the greeting, sends a fixed login line, sends the command, reads the reply, and
 * closes the connection before returning. The socket and stream fields belong to the instance, so
 * one instance runs one exchange at a time. Bytes map to text through ISO-8859-1, one char per
 * byte.
 */
package com.jalnevo.jar.plugin.mspcommand;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;

import org.apache.log4j.Logger;

public class LoadSocket {
	protected static Logger logger = Logger.getLogger(LoadSocket.class); 

	private Socket socket = null;
	private OutputStream os = null;
	private InputStream is = null;

	
	/**
	 * Polls available() every 10 ms until timeOut ms pass, the stream ends, or the text so far
	 * contains CRLF or "password: " past its first character. Returns everything read, or "" if
	 * nothing arrived.
	 */
	private String receiveData(InputStream is, int timeOut) throws Exception {

		String result = "";
		
		byte[] buffer = new byte[1024];
		long start = System.currentTimeMillis();
		int offset = 0;

		while (System.currentTimeMillis() - start < timeOut) {

			int tempLen = is.available();
			if (tempLen < 1) {
				Thread.sleep(10);
				continue;
			}

			// Each read appends at offset, so result holds every byte received so far, up to the
			// 1024-byte buffer.
			int reLen = is.read(buffer, offset, 1024 - offset);
			if (reLen < 0) { // 并未读到数据
				break;
			}
			offset += reLen;

			result = new String(buffer, 0, offset,"ISO-8859-1");
			if ( (result.indexOf("\r\n") > 0) ||  (result.indexOf("password: ") > 0) ){

				break;
			}
		}

		return result;
	}

	/**
	 * 接受limit长度的字符串
	 * @param is
	 * @param limit
	 * @param timeOut
	 * @return
	 * @throws Exception
	 */
	private String receiveDataLimit(InputStream is, int limit, int timeOut) throws Exception {

		// Like receiveData, but stops once limit bytes are read or "command:" appears anywhere.
		// With limit 2048 and timeOut 5000, a silent peer yields "" after about 5 seconds.
		String result = "";

		byte[] buffer = new byte[limit];
		
		long start = System.currentTimeMillis();
		int offset = 0;

		while (System.currentTimeMillis() - start < timeOut) {
			
			if ( (limit - offset) < 1 ){
				break;
			}

			int tempLen = is.available();
			if (tempLen < 1) {
				Thread.sleep(10);
				continue;
			}

			int reLen = is.read(buffer, offset, limit - offset);
			if (reLen < 0) { // 并未读到数据
				break;
			}
			offset += reLen;
			
			if( offset > 0 )
				result = new String(buffer, 0, offset,"ISO-8859-1");
			
			if( result.indexOf("command:") >= 0 ){
				break;
			}
		}

		return result;
	}

	private boolean sendData(OutputStream os, String str) throws IOException {

		if( str == null )
			return true;
		
		// A null str sends nothing. The method returns true whenever no exception is thrown.
		byte[] data = str.getBytes("ISO-8859-1");
		if(os != null ){
			
			os.write(data);
			os.flush();
		}

		return true;
	}

	private boolean sendCertification(OutputStream os, InputStream is) {

		boolean re = false;
		try{
			
			// The greeting is read and logged but not checked; the login line is then sent and the
			// reply logged. The result is true once the send returns and false only on an
			// exception, in which case the connection is closed here.
			String str = receiveData(is, 2000);
			if (logger.isInfoEnabled()) {
				logger.info("receive:"+str);
			}		
			str = "msp/control"+"\r\n";
			if (logger.isInfoEnabled()) {
				logger.info("send:"+str);
			}			
			re=sendData(os, str);
			re=true;
			str = receiveData(is, 2000);
			if (logger.isInfoEnabled()) {
				logger.info(str);
			}

		}catch (Exception ex) {
			logger.error(ex);
			closeConnect(os,is);
		}
		return re;
	}
	
	private void closeConnect(OutputStream os, InputStream is){
		try {
			if (os != null) {
				os.close();
			}
			
			if (is != null) {
				is.close();
			}
			
			// The socket field is cleared so the instance can connect again.
			if (socket != null) {
				socket.close();
			}

		} catch (Exception ex) {
			logger.error(ex);
		}  
		os = null;
		is = null;
		socket = null;
	}

	public StatusReturn loadLocal(String ip, int port, String command) {

		StatusReturn sr = new StatusReturn();

		try {

			socket = new Socket(ip, port);
			os = socket.getOutputStream();
			os = new BufferedOutputStream(os);
			is = socket.getInputStream();
			is = new BufferedInputStream(is);

			if (!sendCertification(os, is)) {
				
				sr.success = false;
				sr.tipInfo = "认证失败!";
				return sr;
			}

			logger.info("sned command:" + command);
			
			// The command goes out with a trailing space and CRLF.
			if (!sendData(os, command + " \r\n")){
				
				sr.success = false;
				sr.tipInfo = "发送命令失败:" + command;
				logger.warn("send command failed!");
				return sr;
			}

			// A reply read without error leaves success true, even if the reply is empty.
			sr.tipInfo = receiveDataLimit(is, 2048, 5000);
			if (logger.isInfoEnabled()) {
				logger.info("response:"+sr.tipInfo);
			}			

		} catch (Exception e) {

			sr.success = false;
			sr.tipInfo = e.getLocalizedMessage();
			logger.error(e);
		} finally {

			// Runs on every path, including the early returns above.
			closeConnect(os,is);
		}

		return sr;
	}
}
