// Stand-in for the Easemob chat SDK's connection listener.
package com.easemob;

public interface EMConnectionListener {

	void onConnected();

	void onDisconnected(int error);
}
