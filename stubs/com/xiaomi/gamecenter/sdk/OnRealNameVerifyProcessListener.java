package com.xiaomi.gamecenter.sdk;

/**
 * Stand-in for Xiaomi's real-name check callback.
 */
public interface OnRealNameVerifyProcessListener {
	void onSuccess();

	void onFailure();

	void closeProgress();
}
