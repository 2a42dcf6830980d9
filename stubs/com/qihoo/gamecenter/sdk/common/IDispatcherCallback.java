// Stand-in for the 360 game-centre SDK (not shipped with this library): its result callback.
package com.qihoo.gamecenter.sdk.common;

public interface IDispatcherCallback {
	void onFinished(String data);
}
