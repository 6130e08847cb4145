/*
 * Static entry points that build a command string and run it through a fresh LoadSocket, returning
 * its StatusReturn. main exposes them on the command line and prints both result fields.
 */
package com.jalnevo.jar.plugin.mspcommand;

import org.apache.log4j.Logger;

public class MspLoadUtil {
	
	protected static Logger logger = Logger.getLogger(MspLoadUtil.class);
	
	public static String TYPE_CAPTURE = "capture";
	public static String TYPE_PROTOCOL = "protocol";
	public static String TYPE_MATCH = "match";
	public static String TYPE_BINARY = "binary";
	public static String TYPE_REPORT = "report";
	
	public static String Command_List = "list -p";
	
	public static StatusReturn loadLocal(String ip,int port) {


		String command = "load -local";
		LoadSocket ls = new LoadSocket();
		return ls.loadLocal(ip, port, command);
	}
	
	public static StatusReturn loadCommand(String ip,int port,String command) {

		LoadSocket ls = new LoadSocket();
		return ls.loadLocal(ip, port, command);
	}
	
	public static StatusReturn loadSpecProcess(String ip,int port,String processName){
		
		// An asterisk is appended to the name: "abc" becomes "load -p abc*".
		String command = "load -p " + processName +"*";
		LoadSocket ls = new LoadSocket();
		return ls.loadLocal(ip, port, command);
	}
	
	/**
	 * HOST PORT: load -local; HOST PORT -p NAME: load -p NAME*; HOST PORT "COMMAND": the command.
	 */
	public static void main(String[] args){
		String ip = args[0];
		int port = Integer.parseInt(args[1]);
		StatusReturn sr;
		// Any argument count other than 2, or 4 with "-p", sends args[2] as the raw command. Fewer
		// than two arguments throw on array access.
		if (args.length == 2) {
			sr = loadLocal(ip, port);
		} else if (args.length == 4 && "-p".equals(args[2])) {
			sr = loadSpecProcess(ip, port, args[3]);
		} else {
			sr = loadCommand(ip, port, args[2]);
		}
		System.out.println(sr.success);
		System.out.println(sr.tipInfo);
	}
}
