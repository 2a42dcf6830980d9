/*
 * Callback with a single method, exitGame, invoked when the game should exit.
 */
package com.android.inf.ref.qihoo;

public interface GameBackCall {
	public void exitGame(); // 退出游戏
}
