package com.ralvotix;

/**
 * Told by RewardVideoAd when the user has earned the reward and when the video is closed.
 */
public interface RewardUpdateListener {
	void onUpdate();

	void onAdClosed();
}
