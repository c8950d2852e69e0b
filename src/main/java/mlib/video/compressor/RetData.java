package mlib.video.compressor;

/**
 * What a conversion reports back: the source's facts, the result's facts and how long it took.
 * Sizes are in bytes, durations in milliseconds, bitrates in bits per second, rotations in
 * degrees. Fields stay at their defaults where a value could not be read.
 */
public class RetData {
	public String sourcePath = "";
	public long sourceFileSize;
	public int sourceWidth;
	public int sourceHeight;
	public long sourceDuration;
	public int sourceRotation;
	public int sourceBitrate;

	public String resultPath = "";
	public long resultFileSize;
	public int resultWidth;
	public int resultHeight;
	public long resultDuration;
	public int resultRotation;
	public int resultBitrate;

	public long processingDuration;
}
