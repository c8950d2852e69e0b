/*
 * Re-encodes a video file to H.264 at no more than 640 pixels per side and a capped bitrate,
 * writes it as an MPEG-4 file with a random name in a destination directory, copies the first
 * audio track unchanged, and fills a RetData with source and result metadata. convertVideo drives
 * the work. It reads the source metadata, derives the output size and bitrate, and calls
 * prepareEncoder to chain a decoder into the encoder through a CodecInputSurface. Its main loop
 * then moves samples from extractor to decoder, from surface to encoder, and from encoder to
 * muxer. After that, writeAudioTrack appends the audio, releaseCoder closes everything, and the
 * finished file is probed. The codecs, surface, muxer, BufferInfo and size fields are instance
 * state shared by these methods, so calls on one instance must not overlap.
 */
package mlib.video.compressor;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.ByteBuffer;
import java.util.UUID;

public class VEncoder {

	private static final String TAG = "VEncoder";

	// parameters for the encoder
	public static final String MIME_TYPE = "video/avc"; // H.264 Advanced Video
	/**
	 * These three values are non-final statics, so a change made by one instance is seen by every
	 * other instance.
	 */
	private static int FRAME_RATE = 15; // 15fps
	private static float BIT_RATE_K = (float) 0.2; // 0.2 * W * H * FRAME_RATE
	private static int IFRAME_INTERVAL = 10; // 10 seconds between I-frames
	private static final boolean VERBOSE = true; // lots of logging
	/**
	 * Upper bound in bits per second applied to both a caller-given and a derived bitrate.
	 */
	private static final int MAX_BITRATE = 900000;
	/**
	 * Longest allowed output side in pixels; the shorter side is scaled by the source aspect
	 * ratio.
	 */
	private static final int MAX_VIDEO_DIM = 640;

	/**
	 * Each of these stays -1 until convertVideo sets it, and prepareEncoder reads the width,
	 * height and bitrate to build the encoder format.
	 */
	private int mWidth = -1, mHeight = -1, mBitRate = -1;
	private int mTrackIndex;
	private MediaMuxer mMuxer;
	/**
	 * Created in prepareEncoder and reused for encoder output, decoder output and the audio copy,
	 * so each dequeue overwrites what the previous one stored.
	 */
	private MediaCodec.BufferInfo mBufferInfo;
	private CodecInputSurface mInputSurface;
	private MediaCodec mEncoder, mDecoder;

	private String outputPath;
	/**
	 * The timeout, in microseconds, for every dequeue call, so each poll of a codec blocks for at
	 * most 2.5 ms.
	 */
	private final int TIMEOUT_USEC = 2500;
	public String path;

	/**
	 * Returns true only when the video track was re-encoded, the audio (if any) was copied and no
	 * exception escaped; a false return happens on bad paths, an unreadable source, a missing
	 * video track or any codec or muxer error. The output file may already exist on disk even when
	 * the result is false.
	 */
	public boolean convertVideo(final String sourceFilePath, final String destOutputPath, int desiredWidth,
			int desiredHeight, int desiredBitrate, RetData retData, ProgressListener progressListener) {
		boolean msgResult = true;
		boolean outputDone = false;
		boolean inputDone = false;
		int muxerVideoTrackIndex = MEDIATYPE_NOT_AUDIO_VIDEO;

		this.path = sourceFilePath;

		// Only the two paths are checked; the width, height and bitrate arguments may be zero or
		// negative and are handled below.
		if (checkParmsError(sourceFilePath, destOutputPath, desiredWidth, desiredHeight, desiredBitrate)) {
			Log.e(TAG, "compressVideo()" + " 1: ERR: Invalid param(s)." + "");
			return false;
		}
		File sourceFile = new File(path);
		boolean canRead = sourceFile.canRead();
		if (!canRead) {
			return false;
		}
		retData.sourcePath = path;

		// ** 작업할 (원본) 동영상 파일의 Data를 얻어 놓는다.
		MediaMetadataRetriever retriever = new MediaMetadataRetriever();
		// Integer.valueOf throws when a key is absent, so fields after the first missing key keep
		// whatever value RetData already held, and the conversion continues anyway.
		try {
			retriever.setDataSource(path); // 대상 동영상 파일을 설정.
			retData.sourceFileSize = sourceFile.length();
			retData.sourceWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
			retData.sourceHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
			retData.sourceDuration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
			retData.sourceRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
			retData.sourceBitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));

		} catch (Exception e) {
			Log.e("VEncoder", "compressVideo()" + " 40: ERR: Failed to get video Data by MediaMetadataRetriever: "
					+ e.getMessage() + "");
		}
		try {
			retriever.release();
			retriever = null;
		} catch (Exception ignore) {
		}

		// ** Parameters Setup..
		mBitRate = desiredBitrate;
		mWidth = desiredWidth;
		mHeight = desiredHeight;
		int srcWidth = retData.sourceWidth;
		int srcHeight = retData.sourceHeight;
		int rotation = retData.sourceRotation;
		float fracW = 1, fracH = 1;
		// Catches a source width or height below 1, such as when metadata could not be read, and
		// falls back to the caller's size or 640.
		if (fracW > srcWidth || fracH > srcHeight) {
			srcWidth = (desiredWidth <= 0) ? MAX_VIDEO_DIM : desiredWidth;
			srcHeight = (desiredHeight <= 0) ? MAX_VIDEO_DIM : desiredHeight;
		}
		// ** Resize factor..
		float factor = ((float)srcWidth) / srcHeight;
		fracW = srcWidth;
		fracH = srcHeight;
		// Example: 1920x1080 gives factor 1.778, fracW 640 and fracH (int)(640/1.778) = 360. A
		// portrait 1080x1920 first gives 640x1137, and because 1137 exceeds 640 the inner branch
		// then makes it 360x640.
		if (srcWidth > MAX_VIDEO_DIM) {
			fracW = MAX_VIDEO_DIM;
			fracH = (int)(fracW / factor);
			if (fracH > MAX_VIDEO_DIM) {
				fracH = MAX_VIDEO_DIM;
				fracW = (int)(fracH * factor);
			}
		} else if (srcHeight > MAX_VIDEO_DIM) {
			fracH = MAX_VIDEO_DIM;
			fracW = (int)(fracH * factor);
			if (fracW > MAX_VIDEO_DIM) {
				fracW = MAX_VIDEO_DIM;
				fracH = (int)(MAX_VIDEO_DIM / factor);
			}
		}
		// For 90 and 270 the scaled width and height are swapped, so 640x360 from a 90-degree
		// source becomes a 360x640 encoder size. For 90, 180 and 270 the muxer hint is set to 0,
		// while any other value is passed to setOrientationHint unchanged.
		switch (rotation) {
			case 90:
			case 270:
				srcWidth = (int) fracH;
				srcHeight = (int) fracW;
				rotation = 0;
				break;
			case 180:
				srcWidth = (int) fracW;
				srcHeight = (int) fracH;
				rotation = 0;
				break;
			default:
				srcWidth = (int) fracW;
				srcHeight = (int) fracH;
				break;
		}
		// With no bitrate given, it is width*height*15*0.2. For 640x360 that is 691200, which is
		// below the cap, while 640x640 gives 1228800, which is capped to 900000.
		if (desiredBitrate <= 0) {
			desiredBitrate = (int) (srcWidth * srcHeight * FRAME_RATE * BIT_RATE_K);
		}
		mBitRate = (desiredBitrate > MAX_BITRATE) ? MAX_BITRATE : desiredBitrate;
		mWidth = srcWidth;
		mHeight = srcHeight;

		long processingStartTime = System.currentTimeMillis();

		// ** MediaExtractor/MediaMuxer 준비.
		String originalFilename = sourceFile.getName();
		String fileExtension = "";
		// Keeps the source extension for the random name. "clip.mp4" becomes "<uuid>.mp4", a name
		// with no dot gives "<uuid>.", and a name like ".mp4" (dot at position 0) also gives
		// "<uuid>.". The container is MPEG-4 whatever the extension is.
		int fileExtPos = originalFilename.lastIndexOf('.');
		if (fileExtPos > 0) {
			fileExtension = originalFilename.substring(fileExtPos + 1);
		}
		String resultFilename = UUID.randomUUID().toString() + "." + fileExtension;

		retData.resultPath = outputPath = destOutputPath + File.separator + resultFilename;
		File outputDir = new File(destOutputPath);
		// mkdir creates only the last directory level, and its result is ignored, so a missing
		// parent surfaces later as a muxer creation failure.
		outputDir.mkdir();
		MediaExtractor videoExtr = null;
		MediaExtractor audioExtr = null;
		try {
			videoExtr = new MediaExtractor();
			videoExtr.setDataSource(sourceFile.toString());
			// A second extractor on the same file keeps the audio read position apart from the
			// video one, so audio can be copied after all video is done.
			audioExtr = new MediaExtractor();
			audioExtr.setDataSource(sourceFile.toString());
			try {
				mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
				mMuxer.setOrientationHint(rotation);
			} catch (Exception e) {
				throw new RuntimeException("MediaMuxer creation failed", e);
			}

			// ** Audio 처리...
			int audioInputTrackIndex, audioOutputTrackIndex;
			audioInputTrackIndex = selectTrack(audioExtr, true);
			// The audio track is added here because MediaMuxer accepts addTrack only before start,
			// and start happens later once the encoder's video format is known.
			if (mMuxer == null || audioInputTrackIndex < 0) {
				audioOutputTrackIndex = 0;
				Log.d("VEncoder", "compressVideo()" + " 345: -- NO Audio track." + "");
			} else {
				audioExtr.selectTrack(audioInputTrackIndex);
				audioExtr.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				audioOutputTrackIndex = mMuxer.addTrack(audioExtr.getTrackFormat(audioInputTrackIndex));
			}

			// ** Video 처리...
			int videoInputTrackIndex = selectTrack(videoExtr, false);
			if (videoInputTrackIndex >= 0) {
				videoExtr.selectTrack(videoInputTrackIndex);
				videoExtr.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				prepareEncoder(videoExtr.getTrackFormat(videoInputTrackIndex));

				// ###
				// == main-loop ==
				// ## -> MediaMuxer start 시점은 유의할 것!!
				// ###
				mDecoder.getInputBuffers();
				mEncoder.getOutputBuffers();
				while (!outputDone) {
					// == decoder 처리.
					if (!inputDone) {
						boolean eof = false;
						// getSampleTrackIndex is -1 once the extractor has no samples left, and
						// that is the end-of-stream case.
						int index = videoExtr.getSampleTrackIndex();
						if (index == videoInputTrackIndex) {
							// 디코더 입력버퍼 사용 요청.
							int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
							if (inputBufIndex >= 0) {
								ByteBuffer inputBuf = mDecoder.getInputBuffer(inputBufIndex);
								// A negative size from readSampleData also means the end of the
								// track, so the decoder gets an empty buffer flagged
								// end-of-stream.
								int chunkSize = videoExtr.readSampleData(inputBuf, 0);
								if (chunkSize < 0) {
									mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
									inputDone = true;
								} else {
									long presentationTime = videoExtr.getSampleTime();
									mDecoder.queueInputBuffer(inputBufIndex, 0, chunkSize, presentationTime, 0/*flags*/);
									videoExtr.advance();
								}
							}
						} else if (index == -1) {
							eof = true;
						}
						// "end of stream" 인가?!
						if (eof) {
							int inputBufIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
							if (inputBufIndex >= 0) {
								mDecoder.queueInputBuffer(inputBufIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
								inputDone = true;
							}
						}
					}

					// == encoder 처리.
					boolean encoderOutputDrawn = true;
					boolean decoderOutputDrawn = true;
					// Drains both codecs until each reports no pending output. The decoder is
					// polled only after an encoder poll returns INFO_TRY_AGAIN_LATER, so encoded
					// data is always pulled first.
					while (encoderOutputDrawn || decoderOutputDrawn) {
						// Encoder 출력 버퍼의 인덱스 받음. MediaCodec.dequeueOutputBuffer() -> 상태 / 오류
						int encoderOutputBufIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
						if (encoderOutputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
							encoderOutputDrawn = false;
						} else if (encoderOutputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							// 출력 포맷이 바뀌었다.
							MediaFormat newFormat = mEncoder.getOutputFormat();
							// Whichever comes first, this format change or a codec-config buffer,
							// adds the video track and starts the muxer; the track-index check
							// makes the other path do nothing.
							if (muxerVideoTrackIndex == MEDIATYPE_NOT_AUDIO_VIDEO) {
								muxerVideoTrackIndex = mTrackIndex = mMuxer.addTrack(newFormat);
								mMuxer.start();
							}
						} else if (encoderOutputBufIndex < 0) {
							throw new RuntimeException("unexpected result from mEncoder.dequeueOutputBuffer: " + encoderOutputBufIndex);
						} else {
							// ** MediaMuxer
							ByteBuffer encoderOutputBuf = mEncoder.getOutputBuffer(encoderOutputBufIndex);
							if (encoderOutputBuf == null) {
								throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufIndex + " was null");
							}
							// codec config 버퍼로 출력 MediaFormat 결정...MediaMuxer start 할것!!
							if (mBufferInfo.size > 1) {
								if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) != 0) {
									if (muxerVideoTrackIndex == MEDIATYPE_NOT_AUDIO_VIDEO) {
										byte[] csd = new byte[mBufferInfo.size];
										encoderOutputBuf.limit(mBufferInfo.offset + mBufferInfo.size);
										encoderOutputBuf.position(mBufferInfo.offset);
										encoderOutputBuf.get(csd);
										ByteBuffer sps = null;
										ByteBuffer pps = null;
										// 마지막 start code(00 00 00 01)를 기준으로 SPS/PPS 분리.
										for (int a = mBufferInfo.size - 1; a >= 0; a--) {
											if (a > 3) {
												if (csd[a] == 1 && csd[a - 1] == 0 && csd[a - 2] == 0 && csd[a - 3] == 0) {
													sps = ByteBuffer.allocate(a - 3);
													pps = ByteBuffer.allocate(mBufferInfo.size - (a - 3));
													sps.put(csd, 0, a - 3).position(0);
													pps.put(csd, a - 3, mBufferInfo.size - (a - 3)).position(0);
													break;
												}
											}
										}
										MediaFormat outputFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
										if ((sps != null) && (pps != null)) {
											outputFormat.setByteBuffer("csd-0", sps);
											outputFormat.setByteBuffer("csd-1", pps);
										}
										muxerVideoTrackIndex = mMuxer.addTrack(outputFormat);
										mMuxer.start();
									}
								} else {
									// The track index is still -233 here if neither the format
									// change nor a config buffer has started the muxer yet.
									mMuxer.writeSampleData(muxerVideoTrackIndex, encoderOutputBuf, mBufferInfo);
								}
							}

							// The encoder's end-of-stream flag comes only after
							// signalEndOfInputStream below, and it ends the outer loop.
							outputDone = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
							mEncoder.releaseOutputBuffer(encoderOutputBufIndex, false/*render*/);
						}
						// Any encoder result other than "try again" loops back to poll the encoder
						// again before the decoder is touched.
						if (encoderOutputBufIndex != MediaCodec.INFO_TRY_AGAIN_LATER) {
							continue;
						}

						// == decoder 처리. (encoder 출력이 없을 때만)
						int decoderOutputBufIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
						if (decoderOutputBufIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
							decoderOutputDrawn = false;
						} else if (decoderOutputBufIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
							if (VERBOSE) Log.d("VEncoder", "compressVideo()" + " 720: output buffers changed" + "");
						} else if (decoderOutputBufIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
							// expected before first buffer of data
							MediaFormat newFormat = mDecoder.getOutputFormat();
							if (VERBOSE) Log.d("VEncoder", "compressVideo()" + " 730: format changed. newFormat: " + newFormat + "");
						} else if (decoderOutputBufIndex < 0) {
							throw new RuntimeException("unexpected result from mDecoder.dequeueOutputBuffer: " + decoderOutputBufIndex);
						} else {
							// Releasing a non-empty buffer with render true sends the frame to the
							// decoder's output surface, and awaitNewImage waits for it to arrive.
							// The empty end-of-stream buffer is released without rendering.
							boolean doRender = (mBufferInfo.size != 0);
							mDecoder.releaseOutputBuffer(decoderOutputBufIndex, doRender);
							if (doRender) {
								boolean errorWait = false;
								try {
									// If waiting fails, the frame is skipped entirely: it is
									// neither drawn nor sent to the encoder, and the loop
									// continues.
									mInputSurface.awaitNewImage();
								} catch (Exception e) {
									Log.e("VEncoder", "compressVideo()" + " 830:" + e.getMessage() + "");
									errorWait = true;
								}
								if (!errorWait) {
									mInputSurface.drawImage();
									// The surface timestamp is in nanoseconds, so the decoder's
									// microsecond time is multiplied by 1000.
									mInputSurface.setPresentationTime(mBufferInfo.presentationTimeUs * 1000);
									if (progressListener != null) {
										float duration = retData.sourceDuration * 1000L; // microSec.
										float currentDuration = mBufferInfo.presentationTimeUs;
										// The duration is in milliseconds, so it is scaled to
										// microseconds first. A 10000 ms source at a frame time of
										// 2500000 µs reports 25.
										float progress = currentDuration * 100 / duration;
										progressListener.onProgress(progress);
									}
									mInputSurface.swapBuffers();
								}
							}
							if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
								if (VERBOSE) Log.e("VEncoder", "compressVideo()" + " 850: decoder stream end" + "");
								// With surface input, end of input is signalled on the encoder
								// itself, not by queueing a flagged buffer, and the encoder then
								// emits its end-of-stream buffer.
								mEncoder.signalEndOfInputStream();
								decoderOutputDrawn = false;
							}
						}
					}
				}

				videoExtr.unselectTrack(videoInputTrackIndex);
			} else {
				msgResult = false;
				Log.e("VEncoder", "compressVideo()" + " 1900: --- Invalid MediaFormat !! NOT found any Video Track!! " + "");
			}

			// Audio is copied only after video succeeded. Errors inside writeAudioTrack are logged
			// and rethrown, so the call returns false.
			if (msgResult && audioInputTrackIndex >= 0) {
				writeAudioTrack(audioExtr, mMuxer, mBufferInfo, -1, -1, outputDir, audioOutputTrackIndex);
			}

		} catch (Exception e) {
			msgResult = false;
			Log.e("VEncoder", e.getMessage());
		} finally {
			if (videoExtr != null) {
				videoExtr.release();
			}
			if (audioExtr != null) {
				audioExtr.release();
			}
		}
		// This runs on every path that reaches here, including after the catch, and stopping the
		// muxer is what finishes the MP4 file so it can be probed below.
		releaseCoder();

		retData.processingDuration = System.currentTimeMillis() - processingStartTime;
		Log.e("VEncoder", "compressVideo()" + " 2900: retData.processingDuration = " + retData.processingDuration + "");
		if (!msgResult) {
			return false;
		}

		// ***
		// ** 결과 동영상 파일의 Data를 얻어 놓는다.
		// ***
		if (!retData.resultPath.isEmpty()) {
			// The retriever is still non-null only if its first release threw.
			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception ignore) {
				}
				retriever = null;
			}
			try {
				Log.d("VEncoder", "compressVideo()" + " 3020: try to retrieve Data from result video." + "");
				retriever = new MediaMetadataRetriever();
				retriever.setDataSource(retData.resultPath);
				retData.resultFileSize = new File(retData.resultPath).length();
				retData.resultWidth = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
				retData.resultHeight = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
				retData.resultDuration = Long.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
				retData.resultRotation = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
				retData.resultBitrate = Integer.valueOf(retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
			} catch (Exception e) {
				Log.e("VEncoder", "compressVideo()" + " 3100: ERR: Failed to retrieve Data from result video.. " + e.getLocalizedMessage() + "");
			}

			if (retriever != null) {
				try {
					retriever.release();
				} catch (Exception ignore) {
				}
			}
		}

		return true;
	}

	/**
	 * Returns true when either path is null or empty, so true means the input is rejected.
	 */
	private boolean checkParmsError(String src, String dest, int desiredWidth, int desiredHeight, int desiredBitrate) {
		if ((src == null || src.isEmpty()) || (dest == null || dest.isEmpty())) {
			return true;
		}
		return false;
	}

	// compressor -> muxer 작업시, 사용 안한 method!!
	private long simpleReadAndWriteTrack(MediaExtractor extractor, MediaMuxer mux, MediaCodec.BufferInfo info, long start,
			long end, File file, boolean isAudio) throws Exception {
		int trackIndex = selectTrack(extractor, isAudio);
		if (trackIndex >= 0) {
			extractor.selectTrack(trackIndex);
			MediaFormat format = extractor.getTrackFormat(trackIndex);
			int muxerTrackIndex = mux.addTrack(format);
			if (!isAudio) {
				mux.start();
			}
			int maxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
			long startTime = -1;
			if (start > 0) {
				extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			} else {
				extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
			}
			ByteBuffer buffer = ByteBuffer.allocateDirect(maxBufferSize);
			boolean inputDone = false;
			while (!inputDone) {
				boolean eof = false;
				int index = extractor.getSampleTrackIndex();
				if (index == trackIndex) {
					info.size = extractor.readSampleData(buffer, 0);
					if (info.size < 0) {
						info.size = 0;
						eof = true;
					} else {
						info.presentationTimeUs = extractor.getSampleTime();
						if (start > 0 && startTime == -1) {
							startTime = info.presentationTimeUs;
						}
						if (end < 0 || info.presentationTimeUs < end) {
							info.offset = 0;
							info.flags = extractor.getSampleFlags();
							mux.writeSampleData(muxerTrackIndex, buffer, info);
							extractor.advance();
						} else {
							eof = true;
						}
					}
				} else if (index == -1) {
					eof = true;
				}
				if (eof) {
					inputDone = true;
				}
			}
			extractor.unselectTrack(trackIndex);
			return startTime;
		}
		return -1;
	}

	// compressor -> muxer 작업시, audio 작업하는 method!!
	private long writeAudioTrack(MediaExtractor extractor, MediaMuxer mux, MediaCodec.BufferInfo info, long start, long end,
										File file, int muxerTrackIndex) throws Exception {
		long startTime = -1;
		try {
			int trackIndex = selectTrack(extractor, true);
			if (trackIndex >= 0) {
				extractor.selectTrack(trackIndex);
				MediaFormat format = extractor.getTrackFormat(trackIndex);
				// KEY_MAX_INPUT_SIZE sizes the single reused buffer, so a track format without it
				// throws here, and the exception is logged and rethrown.
				int maxBufferSize = format.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);
				if (start > 0) {
					extractor.seekTo(start, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				} else {
					extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
				}
				ByteBuffer buffer = ByteBuffer.allocateDirect(maxBufferSize);
				boolean inputDone = false;
				while (!inputDone) {
					boolean eof = false;
					int index = extractor.getSampleTrackIndex();
					if (index == trackIndex) {
						info.size = extractor.readSampleData(buffer, 0);
						if (info.size < 0) {
							info.size = 0;
							eof = true;
						} else {
							info.presentationTimeUs = extractor.getSampleTime();
							if (start > 0 && startTime == -1) {
								startTime = info.presentationTimeUs;
							}
							if (end < 0 || info.presentationTimeUs < end) {
								info.offset = 0;
								info.flags = extractor.getSampleFlags();
								// The muxer must already be started, which convertVideo ensures by
								// calling this only after the video loop succeeded.
								mux.writeSampleData(muxerTrackIndex, buffer, info);
								extractor.advance();
							} else {
								eof = true;
							}
						}
					} else if (index == -1) {
						eof = true;
					}
					if (eof) {
						inputDone = true;
					}
				}
				extractor.unselectTrack(trackIndex);
				return startTime;
			}
		} catch (Exception e) {
			Log.e("VEncoder", "writeAudioTrack()" + " " + e.getLocalizedMessage() + "");
			throw e;
		}
		return -1;
	}

	/**
	 * Returns the index of the first track whose MIME type begins with "audio/" or "video/", as
	 * requested. It returns -233 when no track matches or the extractor throws, so callers test
	 * for a negative result.
	 */
	private int selectTrack(MediaExtractor extractor, boolean isAudio) {
		int numTracks;
		try {
			numTracks = extractor.getTrackCount();

			for (int i = 0; i < numTracks; i++) {
				MediaFormat format = extractor.getTrackFormat(i);
				String mime = format.getString(MediaFormat.KEY_MIME);
				if (isAudio) {
					if (mime.startsWith("audio/")) {
						return i;
					}
				} else {
					if (mime.startsWith("video/")) {
						return i;
					}
				}
			}
		} catch (Exception e) {
			Log.e("VEncoder", "selectTrack() 300: err: " + e.getLocalizedMessage());
			return MEDIATYPE_NOT_AUDIO_VIDEO;
		}
		return MEDIATYPE_NOT_AUDIO_VIDEO;
	}

	private static final int MEDIATYPE_NOT_AUDIO_VIDEO = -233;

	/**
	 * Builds the chain decoder → surface → encoder. createInputSurface has to be called between
	 * the encoder's configure and start, and the render is created before the decoder is
	 * configured because the decoder's output target is that surface. On any failure it only logs
	 * and returns, leaving later fields null.
	 */
	private void prepareEncoder(MediaFormat inputFormat) {
		mBufferInfo = new MediaCodec.BufferInfo();

		MediaFormat format;
		try {
			format = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
		} catch (Exception e) {
			Log.e("VEncoder", ".prepareEncoder() 50: ERR: failed to create media format." + e.getLocalizedMessage());
			e.printStackTrace();
			mTrackIndex = -1;
			return;
		}
		format.setInteger(MediaFormat.KEY_COLOR_FORMAT, /* COLOR_FormatSurface */ 2130708361);
		format.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
		format.setInteger(MediaFormat.KEY_FRAME_RATE, FRAME_RATE);
		format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, IFRAME_INTERVAL);
		Log.d("VEncoder", ".prepareEncoder() 70: format: " + format + "");

		try {
			mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
		} catch (IOException e) {
			Log.e("VEncoder", ".prepareEncoder() 150: ERR: MediaCodec.createEncoderByType() failed." + e.getLocalizedMessage());
			e.printStackTrace();
			mTrackIndex = -1;
			return;
		}
		mEncoder.configure(format, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);
		// The encoder's input surface is made current on this thread, so the drawing calls in
		// convertVideo must run on the same thread.
		mInputSurface = new CodecInputSurface(mEncoder.createInputSurface());
		mInputSurface.makeCurrent();
		mEncoder.start();

		try {
			mDecoder = MediaCodec.createDecoderByType(inputFormat.getString(MediaFormat.KEY_MIME));
		} catch (IOException e) {
			Log.e("VEncoder", ".prepareEncoder() 200: ERR: MediaCodec.createDecoderByType() failed." + e.getLocalizedMessage());
			e.printStackTrace();
			mTrackIndex = -1;
			return;
		}
		try {
			mInputSurface.createRender();
			mDecoder.configure(inputFormat, mInputSurface.getSurface(), null, 0);
			mDecoder.start();
		} catch (Exception e) {
			Log.e("VEncoder", ".prepareEncoder() 250: ERR:mInputSurface.createRender() ...." + e.getLocalizedMessage());
			e.printStackTrace();
			mTrackIndex = -1;
			return;
		}
		mTrackIndex = -1;
	}

	/**
	 * Each resource is released in its own try block, so one failure does not stop the rest. The
	 * finally block makes the muxer release even when stop throws, which MediaMuxer does if it was
	 * never started.
	 */
	private void releaseCoder() {
		try {
			if (mEncoder != null) {
				mEncoder.stop();
				mEncoder.release();
				mEncoder = null;
			}
		} catch (Exception e) {
			Log.e("VEncoder", ".releaseCoder() 100: ERR: " + e.getLocalizedMessage());
		}
		try {
			if (mDecoder != null) {
				mDecoder.stop();
				mDecoder.release();
				mDecoder = null;
			}
		} catch (Exception e) {
			Log.e("VEncoder", ".releaseCoder() 200: ERR: " + e.getLocalizedMessage());
		}
		try {
			if (mInputSurface != null) {
				mInputSurface.release();
				mInputSurface = null;
			}
		} catch (Exception e) {
			Log.e("VEncoder", ".releaseCoder() 300: ERR: " + e.getLocalizedMessage());
		}
		try {
			if (mMuxer != null) {
				try {
					mMuxer.stop();
				} finally {
					mMuxer.release();
					mMuxer = null;
				}
			}
		} catch (Exception e) {
			Log.e("VEncoder", ".releaseCoder() 400: ERR: " + e.getLocalizedMessage());
		}
	}
} // public class VEncoder {
