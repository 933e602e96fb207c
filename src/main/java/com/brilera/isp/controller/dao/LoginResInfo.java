package com.brilera.isp.controller.dao;

import java.util.ArrayList;

/**
 * Server list returned at login: one ServerInfo per server element of the logininfo reply.
 */
public class LoginResInfo {
	/**
	 * Created with the object, so it is never null and starts empty.
	 */
	private ArrayList<ServerInfo> servers = new ArrayList<ServerInfo>();

	public ArrayList<ServerInfo> getServers() {
		// Returns the live list, not a copy, so the caller's changes alter this object.
		return servers;
	}

	public void addServer(ServerInfo server) {
		servers.add(server);
	}

	/**
	 * One server: its type (JABBER, UAM, ANDROIDPUSH or an HTTP service), address and resource.
	 */
	public class ServerInfo {
		private String type;
		private String ip;
		private String domain;
		/**
		 * The port is kept as a string; nothing here checks that it is numeric.
		 */
		private String port;
		private String resource;
		private String pro;

		public String gettype() {
			return type;
		}

		public void setType(String type) {
			this.type = type;
		}

		public String getIp() {
			return ip;
		}

		public void setIp(String ip) {
			this.ip = ip;
		}

		public String getDomain() {
			return domain;
		}

		public void setDomain(String domain) {
			this.domain = domain;
		}

		public String getPort() {
			return port;
		}

		public void setPort(String port) {
			this.port = port;
		}

		public String getResource() {
			return resource;
		}

		public void setResource(String resource) {
			this.resource = resource;
		}

		public String getPro() {
			return pro;
		}

		public void setPro(String pro) {
			this.pro = pro;
		}
	}
}
