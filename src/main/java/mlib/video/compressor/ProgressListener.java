package mlib.video.compressor;

/**
 * Told how far a conversion has got, as a percentage of the source's duration.
 */
public interface ProgressListener {
	void onProgress(float progress);
}
