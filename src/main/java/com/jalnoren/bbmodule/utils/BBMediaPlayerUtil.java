/*
 * Plays sound assets with MediaPlayer, one new player per call. Each player is kept in a
 * SparseArray under an increasing id, so later calls can pause, resume or stop that one sound.
 * onInit must run before playSound, because the asset manager is read from the stored activity.
 * onDestory releases every player and empties the map.
 */
package com.jalnoren.bbmodule.utils;

import android.app.Activity;
import android.content.res.AssetFileDescriptor;
import android.media.MediaPlayer;
import android.util.SparseArray;

import java.io.IOException;

/**
 * 播放assets中的音效，每个音效以id区分
 */
public class BBMediaPlayerUtil {

	private Activity mActivity;
	private SparseArray<MediaPlayer> mPlayers = new SparseArray<MediaPlayer>();
	/**
	 * Ids start at 1 and grow by one with each playSound. They are never reused, even after
	 * stopSound removes an entry.
	 */
	private int mLastId = 0;

	private BBMediaPlayerUtil() {
	}

	public static synchronized BBMediaPlayerUtil getInstance() {
		return BBMediaPlayerUtilHolder.INSTANCE;
	}

	public void onInit(Activity activity) {
		mActivity = activity;
	}

	/**
	 * 播放assets中的音效，返回它的id
	 */
	public int playSound(String assetPath, boolean loop) throws IOException {
		AssetFileDescriptor afd = mActivity.getAssets().openFd(assetPath);
		MediaPlayer player = new MediaPlayer();
		player.setDataSource(afd.getFileDescriptor(), afd.getStartOffset(), afd.getLength());
		// The asset descriptor can be closed once setDataSource has taken its file descriptor,
		// offset and length.
		afd.close();
		player.setLooping(loop);
		// prepare() is synchronous, so start() plays at once. An IOException from openFd,
		// setDataSource or prepare reaches the caller, and no id is stored.
		player.prepare();
		player.start();
		// Pre-increment: the first sound gets id 1 and the second gets id 2.
		mPlayers.put(++mLastId, player);
		return mLastId;
	}

	public void pauseSound(int id) {
		MediaPlayer player = mPlayers.get(id);
		if (player != null) {
			player.pause();
		}
	}

	public void resumeSound(int id) {
		MediaPlayer player = mPlayers.get(id);
		if (player != null) {
			player.start();
		}
	}

	public void stopSound(int id) {
		MediaPlayer player = mPlayers.get(id);
		if (player != null) {
			player.stop();
			player.release();
			mPlayers.remove(id);
		}
	}

	/**
	 * 释放所有音效
	 */
	public void onDestory() {
		// Players are released without stop(). After the clear, every earlier id finds no player,
		// so pause, resume and stop do nothing for it.
		for (int i = 0; i < mPlayers.size(); i++) {
			mPlayers.valueAt(i).release();
		}
		mPlayers.clear();
	}

	private static class BBMediaPlayerUtilHolder {
		private static final BBMediaPlayerUtil INSTANCE = new BBMediaPlayerUtil();
	}
}
