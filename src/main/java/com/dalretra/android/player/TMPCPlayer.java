package com.dalretra.android.player;

import android.media.MediaPlayer;
import android.view.SurfaceHolder;

import java.io.File;
import java.io.IOException;

/**
 * Player driven by TMBPlayer. Decoding and drawing are handed on to the platform's
 * android.media.MediaPlayer; this class opens the source when playback starts and reports
 * loading, playing, completion and errors to the listeners in the form TMBPlayer expects.
 */
public class TMPCPlayer {

	public static boolean IS_DEBUG_MODE = false;
	public static int DEBUG_PRINT_INFO_DELAY = 0;

	/** Error codes passed to OnErrorListener.onError. */
	public static final int ERROR_FILE_NOT_FOUND = 2;
	public static final int ERROR_OPEN_STREAM = 3;
	public static final int ERROR_NETWORK = 4;
	public static final int ERROR_TIMEOUT = 6;
	public static final int ERROR_FORMAT = 7;
	public static final int ERROR_UNSUPPORTED = 8;
	public static final int ERROR_UNKNOWN = 9;
	public static final int ERROR_NO_PLAY_OBJECT = 10;

	public interface OnPreparedListener {
		void onPrepared(TMPCPlayer player);
	}

	public interface OnSeekCompleteListener {
		void onSeekComplete(TMPCPlayer player);
	}

	public interface OnBufferingUpdateListener {
		void onBufferingBegin(TMPCPlayer player);

		void onBufferingUpdate(TMPCPlayer player, int percent);

		void onBufferingComplete(TMPCPlayer player);
	}

	public interface OnCompletionListener {
		void onCompletion(TMPCPlayer player);
	}

	public interface OnErrorListener {
		boolean onError(TMPCPlayer player, int what, int extra);
	}

	public interface OnVideoSizeChangedListener {
		void onVideoSizeChanged(TMPCPlayer player, int width, int height);
	}

	/** Thrown when the platform player refuses an operation in its current state. */
	public static class OperationException extends Exception {
		private static final long serialVersionUID = 1L;

		public OperationException(String message, Throwable cause) {
			super(message, cause);
		}
	}

	/**
	 * One platform player serves this object for its whole life. After release() it cannot be used
	 * again.
	 */
	private final MediaPlayer mediaPlayer = new MediaPlayer();
	private String dataSource;
	/**
	 * Opening is true from prepareAsync until onPrepared or an error. While it is set, start()
	 * calls are dropped.
	 */
	private boolean opening = false;
	private boolean prepared = false;
	/**
	 * This is the position for the first start after opening. -1 means from the beginning, and it
	 * is reset to -1 once prepared.
	 */
	private int startPosition = -1;

	private OnPreparedListener onPreparedListener;
	private OnSeekCompleteListener onSeekCompleteListener;
	private OnBufferingUpdateListener onBufferingUpdateListener;
	private OnCompletionListener onCompletionListener;
	private OnErrorListener onErrorListener;
	private OnVideoSizeChangedListener onVideoSizeChangedListener;

	/**
	 * @param packageName
	 *            the calling application
	 * @param mediaInfo
	 *            what is known of the media beforehand, or null
	 * @param connectType
	 *            0 direct, 1 through the wap gateway named by connName
	 */
	public static TMPCPlayer createPlayer(String packageName, MediaInfo mediaInfo,
			byte connectType, String connName, SurfaceHolder holder) {
		TMPCPlayer player = new TMPCPlayer();
		player.setDisplay(holder);
		return player;
	}

	private TMPCPlayer() {
		mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				// The flags are set before the listener runs, so the listener already sees the
				// player as open.
				prepared = true;
				opening = false;
				if (onPreparedListener != null) {
					onPreparedListener.onPrepared(TMPCPlayer.this);
				}
				// A position of 0 needs no seek, because playback begins there anyway.
				if (startPosition > 0) {
					mediaPlayer.seekTo(startPosition);
				}
				startPosition = -1;
				// Preparing always ends in playback; no second start() is needed.
				play();
			}
		});
		mediaPlayer.setOnInfoListener(new MediaPlayer.OnInfoListener() {
			public boolean onInfo(MediaPlayer mp, int what, int extra) {
				if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) {
					bufferingBegin();
				} else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) {
					bufferingComplete();
				}
				// Returning true marks buffering info as handled by this player.
				return true;
			}
		});
		mediaPlayer.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {
			public void onBufferingUpdate(MediaPlayer mp, int percent) {
				if (onBufferingUpdateListener != null) {
					onBufferingUpdateListener.onBufferingUpdate(TMPCPlayer.this, percent);
				}
			}
		});
		mediaPlayer.setOnVideoSizeChangedListener(new MediaPlayer.OnVideoSizeChangedListener() {
			public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				if (onVideoSizeChangedListener != null) {
					onVideoSizeChangedListener.onVideoSizeChanged(TMPCPlayer.this, width, height);
				}
			}
		});
		mediaPlayer.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
			public void onSeekComplete(MediaPlayer mp) {
				if (onSeekCompleteListener != null) {
					onSeekCompleteListener.onSeekComplete(TMPCPlayer.this);
				}
				// the seek has buffered again: playback goes on
				if (prepared && mediaPlayer.isPlaying()) {
					bufferingComplete();
				}
			}
		});
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			public void onCompletion(MediaPlayer mp) {
				if (onCompletionListener != null) {
					onCompletionListener.onCompletion(TMPCPlayer.this);
				}
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			public boolean onError(MediaPlayer mp, int what, int extra) {
				// Both flags are cleared so that the next start() goes through open() again.
				prepared = false;
				opening = false;
				// The platform error detail is in extra (for example MEDIA_ERROR_IO), so the code
				// is mapped from extra rather than from what.
				return error(toErrorCode(extra), extra);
			}
		});
	}

	/**
	 * rtsp: whether to play as soon as data arrives, and the transport mode. The platform player
	 * chooses these itself, so there is nothing to pass on.
	 */
	public void SetInstantMode(boolean instant, int mode) {
	}

	/** Milliseconds of media to buffer before playing; the platform player decides this itself. */
	public void SetShouldBufferTime(int milliseconds) {
	}

	public void setDataSource(String url) {
		dataSource = url;
	}

	public void setDisplay(SurfaceHolder holder) {
		mediaPlayer.setDisplay(holder);
	}

	public void setScreenOnWhilePlaying(boolean screenOn) {
		mediaPlayer.setScreenOnWhilePlaying(screenOn);
	}

	public void setOnPreparedListener(OnPreparedListener listener) {
		onPreparedListener = listener;
	}

	public void setOnSeekCompleteListener(OnSeekCompleteListener listener) {
		onSeekCompleteListener = listener;
	}

	public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
		onBufferingUpdateListener = listener;
	}

	public void setOnCompletionListener(OnCompletionListener listener) {
		onCompletionListener = listener;
	}

	public void setOnErrorListener(OnErrorListener listener) {
		onErrorListener = listener;
	}

	public void setOnVideoSizeChangedListener(OnVideoSizeChangedListener listener) {
		onVideoSizeChangedListener = listener;
	}

	/** Opens the source if it is not open yet, then plays. */
	public void start() {
		start(-1);
	}

	/** Plays from the given position in milliseconds. */
	public void start(int position) {
		// When open, this reports loading, seeks only for a position of 0 or more, and plays.
		// play() reports loading as done right after starting.
		if (prepared) {
			bufferingBegin();
			if (position >= 0) {
				mediaPlayer.seekTo(position);
			}
			play();
		} else if (!opening) {
			startPosition = position;
			open();
		}
	}

	public void pause() {
		if (prepared) {
			mediaPlayer.pause();
		}
	}

	public void stop() throws OperationException {
		try {
			mediaPlayer.stop();
		} catch (IllegalStateException e) {
			throw new OperationException("stop", e);
		}
		// Prepared is cleared only if the platform accepted stop(). A refused stop leaves the
		// state as it was.
		prepared = false;
	}

	public void release() {
		prepared = false;
		opening = false;
		mediaPlayer.release();
	}

	/** Reports loading until the platform player has moved to the position. */
	public void seekTo(int position) {
		if (prepared) {
			bufferingBegin();
			mediaPlayer.seekTo(position);
		}
	}

	public int getCurrentPosition() {
		return prepared ? mediaPlayer.getCurrentPosition() : 0;
	}

	/** Duration in milliseconds; 0 before the source is open or when it has none (live). */
	public int getDuration() {
		// The platform returns -1 when there is no duration, as for live streams. That is clamped
		// to 0.
		return prepared ? Math.max(mediaPlayer.getDuration(), 0) : 0;
	}

	public boolean isPlaying() {
		return prepared && mediaPlayer.isPlaying();
	}

	public boolean isPausable() {
		// Pausing and seeking are offered only when the duration is known, so never for live
		// streams.
		return getDuration() > 0;
	}

	public boolean isSeekable() {
		return getDuration() > 0;
	}

	private void open() {
		// Loading is reported first, so the listener sees it begin even when the steps below end
		// in an error.
		bufferingBegin();
		if (dataSource == null || dataSource.length() == 0) {
			error(ERROR_NO_PLAY_OBJECT, 0);
			return;
		}
		if (dataSource.indexOf("://") == -1 && !new File(dataSource).exists()) {
			error(ERROR_FILE_NOT_FOUND, 0);
			return;
		}
		try {
			mediaPlayer.setDataSource(dataSource);
			// Opening is set only after setDataSource succeeds. If it throws, opening stays false
			// and start() can try again.
			opening = true;
			mediaPlayer.prepareAsync();
		} catch (IOException e) {
			error(ERROR_OPEN_STREAM, 0);
		} catch (RuntimeException e) {
			error(ERROR_OPEN_STREAM, 0);
		}
	}

	private void play() {
		mediaPlayer.start();
		bufferingComplete();
	}

	private void bufferingBegin() {
		if (onBufferingUpdateListener != null) {
			onBufferingUpdateListener.onBufferingBegin(this);
		}
	}

	private void bufferingComplete() {
		if (onBufferingUpdateListener != null) {
			onBufferingUpdateListener.onBufferingComplete(this);
		}
	}

	private boolean error(int what, int extra) {
		opening = false;
		// The result is false when no listener is set.
		return onErrorListener != null && onErrorListener.onError(this, what, extra);
	}

	/**
	 * Platform codes not listed here map to ERROR_UNKNOWN.
	 */
	private static int toErrorCode(int extra) {
		switch (extra) {
		case MediaPlayer.MEDIA_ERROR_IO:
			return ERROR_NETWORK;
		case MediaPlayer.MEDIA_ERROR_TIMED_OUT:
			return ERROR_TIMEOUT;
		case MediaPlayer.MEDIA_ERROR_MALFORMED:
			return ERROR_FORMAT;
		case MediaPlayer.MEDIA_ERROR_UNSUPPORTED:
			return ERROR_UNSUPPORTED;
		default:
			return ERROR_UNKNOWN;
		}
	}
}
