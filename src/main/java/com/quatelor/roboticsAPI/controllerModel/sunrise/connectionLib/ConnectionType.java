/*
 * Lists six connection roles, each with a fixed numeric id and a factory that builds the matching
 * ConnectionData subclass from a nameserver proxy and a connection name. Callers pick a constant
 * and let it choose the subclass.
 */
package com.quatelor.roboticsAPI.controllerModel.sunrise.connectionLib;

public enum ConnectionType {
	SERVER(1){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new ServerConnectionData(nameserverProxy, connectionName);
		}
	},
	CLIENT(2){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new ClientConnectionData(nameserverProxy, connectionName);
		}
	},
	MULTICAST_SERVER(3){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new MulticastServerConnectionData(nameserverProxy, connectionName);
		}
	},
	MULTICAST_CLIENT(4){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new MulticastClientConnectionData(nameserverProxy, connectionName);
		}
	},
	MULTI_SERVER(5){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new MultiServerConnectionData(nameserverProxy, connectionName);
		}
	},
	MULTI_CLIENT(6){
		@Override
		public ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName) {
			return new MultiClientConnectionData(nameserverProxy, connectionName);
		}
	};
	
	/**
	 * Ids run from 1 to 6 in declaration order, so for every constant getId equals ordinal() plus
	 * one.
	 */
	private int _id;
	
	private ConnectionType(int id) {
		_id = id;
	}
	
	public int getId() {
		return _id;
	}
	
	/**
	 * Each constant overrides this in its own body, so a new constant will not compile until it
	 * supplies its own factory.
	 */
	public abstract ConnectionData createConnectionData(NameserverProxy nameserverProxy, String connectionName);
}
