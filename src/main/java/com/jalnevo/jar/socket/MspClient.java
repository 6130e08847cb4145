/*
 * Logs in to a line-oriented TCP service and then sends one subscription request over the same
 * socket. subscriptionMsp drives the flow. It opens the socket into the shared field clt, wraps an
 * auth body in an MspSkMessage of type "11", sends it through getMessage and parses the reply with
 * getAckMessage. Only on result 0 does it send a StatisMessage body as type "12" and parse the
 * second reply. Every field sent and received is joined by the separator that toStringHex builds
 * from "0x0D0A", and main fills the parameter map from the command line and fixed values.
 */
package com.jalnevo.jar.socket;

import com.jalnevo.jar.socket.pojo.AckMessage;
import com.jalnevo.jar.socket.pojo.AuthMessage;
import com.jalnevo.jar.socket.pojo.MspSkMessage;
import com.jalnevo.jar.socket.pojo.StatisMessage;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.PrintWriter;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.HashMap;
import java.util.Map;

import org.apache.log4j.Logger;

public class MspClient{
	/**
	 * Set by createSocket and read by main after subscriptionMsp returns; getMessage works on its
	 * socket parameter, not on this field.
	 */
	Socket clt = null;
	private static Logger logger = Logger.getLogger(MspClient.class);
	
	/**
	 * Stores the new socket in clt and returns it. On an unknown host or a connect error the trace
	 * is printed and clt keeps its previous value, which is null on a fresh client, so that value
	 * is returned.
	 */
	public Socket createSocket(String ip,int port){
		try {
			this.clt = new Socket(ip,port);
		} catch (UnknownHostException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		return clt;
	}
	
	
	/**
	 * 得到返回的信息
	 * @param clt
	 * @param cltmessage
	 * @param splitstr
	 * @return
	 * @throws IOException 
	 */
	public String getMessage(Socket clt, String cltmessage,String splitstr) throws IOException{
		
		// The writer is flushed but not closed, because closing a socket's output stream closes
		// the socket, and a later exchange still needs it.
		PrintWriter pw = new PrintWriter(clt.getOutputStream());    //发送信息
		pw.println(cltmessage);
		pw.flush();
		
		//接收服务器的反馈
		BufferedReader br = new BufferedReader(new InputStreamReader(clt.getInputStream()));
		String msg = "";
		String msgstr = "";
		// Reads until end of stream, or until the first blank or all-space line once some text is
		// gathered. That blank line is still appended, so lines "a", "b", "" give "a" + splitstr +
		// "b" + splitstr.
		while((msg = br.readLine()) != null){
			
			// Empty lines before the first content are dropped so the result never starts with a
			// separator.
			if(msg.length() < 1 && msgstr.length() < 1){
				continue;
			}
			msgstr = msgstr + (msgstr.length()<1?"":splitstr) + msg;
			if( msg.trim().length() == 0){
				break;
			}
		}
		return msgstr;
	}
	
	/**
	 * Splits a reply on splitstr, which String.split treats as a regex; trailing empty fields are
	 * dropped, so the separator getMessage leaves at the end adds no field. Only 7 or 8 fields are
	 * parsed: fields 4, 5 and 6 give message id, result and error code, an eighth gives the
	 * subscription id, and fields 0 to 3 are not read. Any other count yields result 1. A
	 * non-numeric id or result throws NumberFormatException.
	 */
	public AckMessage getAckMessage(String str,String splitstr){
		
		AckMessage ackMessage = new AckMessage();
		String[] strarr = str.split(splitstr);
		
		if( strarr.length != 8  && strarr.length != 7){
			ackMessage.setResult(1);
		}else{
			ackMessage.setRspMsgID(Integer.valueOf(strarr[4]));
			ackMessage.setResult(Integer.valueOf(strarr[5]));
			ackMessage.setErrCode(strarr[6]);
			if(strarr.length == 8){
				ackMessage.setSubScribeId(Integer.valueOf(strarr[7].trim()));
			}
		}
		return ackMessage;
	}
	/**
	 * Returns true only when the login reply and the subscription reply both carry result 0. The
	 * map must hold every key read below, since Integer.valueOf and Long.valueOf throw
	 * NumberFormatException on a missing or non-numeric value.
	 */
	public boolean subscriptionMsp(Map<String , String>map) throws IOException{


		String splitstr = toStringHex("0x0D0A");//0D0A

		String str ;

		clt = createSocket(map.get("serverip"),Integer.valueOf(map.get("serverport")));
		//初始化鉴权消息
		AuthMessage authmessage = new AuthMessage();
		authmessage.setUid(map.get("uid"));
		authmessage.setGid(map.get("gid"));
		authmessage.setPassword(map.get("password"));
		//初始化mspsock消息
		MspSkMessage skmessage = new MspSkMessage();
		skmessage.setVersion(1);
		skmessage.setMsgType("11");	
		// The auth body is joined with the same separator, so its values become extra fields
		// inside the outer message.
		skmessage.setContent(authmessage.getString(splitstr));
		AckMessage ackMessage;
		// Each request ends with two extra separators, and println then adds a line end, so an
		// empty line follows the body.
		try {
			//最终输出内容
			str = getMessage(clt, skmessage.getString(splitstr) + splitstr + splitstr,splitstr);
			//ack返回的消息
			ackMessage = getAckMessage(str,splitstr);
		

			// Result 0 is the only success. On any other result no subscription is sent, and the
			// finally below closes the socket.
			if(ackMessage.getResult() == 0){

				logger.debug("鉴权成功");
				System.out.println("鉴权成功");
			}else{	
				logger.debug("鉴权失败");
				return false;
			}
			//订阅请求
			StatisMessage sm = new StatisMessage();
			sm.setOrderType(Integer.valueOf(map.get("ordertype")));
			sm.setParamID(Integer.valueOf(map.get("paramid")));
			sm.setDimId(map.get("dimid"));
			sm.setFilter(map.get("filter"));
			sm.setGranu(map.get("granu"));
			sm.setValidtime(Long.valueOf(map.get("validtime")));
			sm.setFtp_ip(map.get("ftp_ip"));
			sm.setFtp_port(Integer.valueOf(map.get("ftp_port")));
			sm.setFtp_uid(map.get("ftp_uid"));
			sm.setFtp_pwd(map.get("ftp_pwd"));
			sm.setFtp_path(map.get("ftp_path"));
		
			// The same MspSkMessage is reused; getString draws a fresh message id and timestamp,
			// so the second request does not repeat the first one's.
			skmessage.setMsgType("12");
			skmessage.setContent(sm.getString(splitstr));
		
			str = getMessage(clt, skmessage.getString(splitstr) + splitstr + splitstr,splitstr);
			//ack返回的消息
			ackMessage.setResult(1);//重新置为1
			ackMessage = getAckMessage(str,splitstr);
		} finally {
			// Closed whatever the result, also when a value or an exchange above throws. main closes
			// it again, which has no effect on an already closed Socket.
			clt.close();
		}
		// Here ackMessage is the subscription reply, because a failed login has already returned
		// inside the try.
		if(ackMessage.getResult() == 0){
			logger.debug("订阅成功");
			System.out.println("订阅成功");
			return true; 
		}else{
			logger.debug("订阅失败");
			System.out.println("订阅失败");
			return false;
		}
		
	}
	/**
	 *
	 * 16进制表示的字符串转换为字符串   
	 *   
	 * 如："0x0D0A" -> "\r\n"   
	 *   
	 * @param s   
	 *            16进制表示的字符串  
	 * @return 字节数组对应的字符串   
	 */  
	public static String toStringHex(String s) {
		// replaceAll removes every "0x", so "0x0D0A" becomes "0D0A" and yields two bytes, 0x0D and
		// 0x0A. An odd length drops the last digit, and a pair that is not hex prints a trace and
		// leaves its byte 0.
		s = s.replaceAll("0x", "");
		byte[] bytes = new byte[s.length() / 2];
		for (int i = 0; i < bytes.length; i++) {
			try {
				bytes[i] = (byte) (0xff & Integer.parseInt(s.substring(
						i * 2, i * 2 + 2), 16));
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
		
		try {
			s = new String(bytes, "utf-8");
		} catch (Exception e1) {
			e1.printStackTrace();
		}
		return s;
	}
	/**
	 * args[0] is the server address and args[1] the port; with fewer than two arguments an
	 * ArrayIndexOutOfBoundsException is thrown before any connection.
	 */
	public static void main(String[] args) throws IOException {
		Map<String , String>map = new HashMap<String , String>();
		map.put("serverip", args[0]);
		map.put("serverport", args[1]);
		//鉴权所需的参数
		map.put("uid", "uid");
		map.put("gid", "gid");
		map.put("password", "password");
		//订阅所需的参数
		map.put("ordertype", "2");
		map.put("paramid", "1");
		map.put("dimid", "2,3,4,5,6");
		map.put("filter", " ");
		map.put("granu", "300");
		map.put("validtime", "400");
		map.put("ftp_ip", "192.168.1.150");
		map.put("ftp_port", "7888");
		map.put("ftp_uid", "uid");
		map.put("ftp_pwd", "pwd");
		map.put("ftp_path", "aaa");
		
		MspClient mspClient = new MspClient();
		// A failed exchange is printed, not rethrown, so main still reaches the close below.
		try {
			mspClient.subscriptionMsp(map);
		} catch (IOException e) {
			e.printStackTrace();
		}
		mspClient.clt.close();

		
	}

}
