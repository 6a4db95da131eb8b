package com.ralnetia.guiren.media;

/**
 * UI side of recording and playing voice.
 */
public class MediaUIHelper {

	/**
	 * Play state callback; onStop(boolean) tells whether the voice played to its end.
	 */
	public static class PlayCallback implements MediaStateCallback {
		@Override
		public void onStart() {
		}

		@Override
		public void onStop() {
			onStop(false);
		}

		public void onStop(boolean isCompletion) {
		}
	}
}
