package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for Xiaomi's exit dialog callback.
 */
public interface OnExitListner {
	void onExit(int code);
}
