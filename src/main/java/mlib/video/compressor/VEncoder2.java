/*
 * Re-encodes a video file's video track to H.264 and writes it, with the source audio copied
 * unchanged, into a new MPEG-4 file. convertVideo reads the source metadata into RetData and opens
 * a muxer and two extractors. prepareEncoder builds an encoder, wraps the encoder's input surface
 * in a CodecInputSurface, and configures a decoder to render onto that surface. A single loop then
 * feeds extractor samples to the decoder, draws each decoded frame onto the surface, and drains
 * encoder output into the muxer. writeAudioTrack copies the audio samples afterwards, and
 * releaseCoder stops and releases every codec, the surface and the muxer. The fields carry this
 * shared state, and the order matters: mWidth, mHeight and mBitRate must be set before
 * prepareEncoder, and every muxer track must be added before mMuxer.start().
 */
package mlib.video.compressor;

import android.media.MediaCodec;
import android.media.MediaCodecInfo;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.media.MediaMetadataRetriever;
import android.media.MediaMuxer;
import android.util.Log;

import java.io.File;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.util.UUID;

/**
 * Codecs, surface, muxer and buffer info are held in instance fields for the length of a
 * conversion, so an instance runs one conversion at a time.
 */
public class VEncoder2
{
    private static final String TAG = "VEncoder";
    private static final boolean VERBOSE = true;

    public static final String MIME_TYPE = "video/avc";    // H.264 Advanced Video

    /**
     * Fallback frame rate, used only when the input track format has no KEY_FRAME_RATE.
     */
    private static final int FRAME_RATE = 24;               // 24fps
    /**
     * Fallback key-frame interval in seconds, used only when the input format has no
     * KEY_I_FRAME_INTERVAL.
     */
    private static final int IFRAME_INTERVAL = 5;           // 5 seconds between I-frames
    /**
     * Negative sentinel: selectTrack returns it when no matching track exists, and outTrackIndex
     * holds it until the video track has been added to the muxer.
     */
    private static final int MEDIATYPE_NOT_AUDIO_VIDEO = -233;

    /**
     * Timeout for every dequeue call, in microseconds; 2500 µs is 2.5 ms.
     */
    private static final int TIMEOUT_USEC = 2500;

    private MediaMuxer mMuxer;
    private MediaCodec mEncoder;
    private MediaCodec mDecoder;
    private CodecInputSurface mInputSurface;
    /**
     * One BufferInfo serves encoder output, decoder output and audio copying in turn, and each
     * dequeue overwrites it, so read its values before the next dequeue.
     */
    private MediaCodec.BufferInfo mBufferInfo;

    public String path;

    /**
     * Encoder frame size read by prepareEncoder; convertVideo sets it to the source frame size
     * after any rotation swap.
     */
    private int mWidth = -1;
    private int mHeight = -1;

    /**
     * Encoder bit rate in bits per second, taken from the bitRage argument.
     */
    private int mBitRate = -1;

    /**
     * Returns true only if the whole transcode finishes without an exception or a missing video
     * track. It returns false when the input is unreadable, its metadata can't be parsed, or the
     * output directory can't be created. retData is filled with source values, the result path,
     * the processing time and, when readable, the result metadata.
     */
    public boolean convertVideo(String pathIn, String outputPathDir, int destWidth, int destHeight, int bitRage, RetData retData, ProgressListener listener) {

        boolean anyError = false;

        this.path = pathIn;
        File vFileIn = new File(path);
        // Returns before any retriever, extractor or codec is created, so nothing needs releasing.
        if(! vFileIn.canRead())
            return false;

        // Source duration in milliseconds; the progress calculation depends on it.
        long duration = 0;   //millisec     // file duration
        int rotation = 0;

        int bitrate = 0;

        int srcFrameWidth = -1;
        int srcFrameHeight = -1;

        MediaMetadataRetriever mediaMetadataRetriever = new MediaMetadataRetriever();
        retData.sourcePath = path;
        // A missing metadata key gives null, and Integer.parseInt(null) throws
        // NumberFormatException, so any absent field makes the method return false here.
        try {

            mediaMetadataRetriever.setDataSource(path);
            retData.sourceFileSize = vFileIn.length();

            srcFrameWidth = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            srcFrameHeight = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retData.sourceWidth = srcFrameWidth;
            retData.sourceHeight = srcFrameHeight;

            duration = Long.parseLong(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retData.sourceDuration = duration;
            rotation = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retData.sourceRotation = rotation;
            bitrate = Integer.parseInt(mediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            retData.sourceBitrate = bitrate;

        } catch (Exception e) {
            Log.e(TAG, "compressVideo() 40: ERR: Failed to get video Data by MediaMetadataRetriever: " + e.getMessage());
            return false;
        } finally {
            // Nulling the reference makes the later finally block skip a second release.
            try { mediaMetadataRetriever.release(); mediaMetadataRetriever = null; } catch (Exception e) {}
        }

        mBitRate = bitRage;
        mWidth = destWidth;
        mHeight = destHeight;

        // The rendered frames are already upright, so the output carries no rotation hint.
        if(rotation == 90 || rotation == 270) {
            rotation = 0;
            // swap here.
            int tmp = srcFrameWidth;
            srcFrameWidth = srcFrameHeight;
            srcFrameHeight = tmp;
        } else if (rotation == 180) {
            rotation = 0;
        }

        // These assignments replace the destWidth/destHeight values stored just above.
        mWidth = srcFrameWidth;
        mHeight = srcFrameHeight;

        // Start of the interval stored in retData.processingDuration; it covers transcoding, audio
        // copy and release.
        long startTimeStamp = System.currentTimeMillis();

        // The output file gets a random name and keeps the source extension.
        String inFilename = vFileIn.getName();
        // For "clip.mp4", perIndex is 4 and the suffix is "mp4". A name with no dot, or whose only
        // dot is at index 0, gives an empty suffix, so the output name ends in "." The container
        // is MPEG-4 whatever the suffix.
        int perIndex = inFilename.lastIndexOf('.');
        String fileSuffix = "";
        if(perIndex > 0)  fileSuffix = inFilename.substring(perIndex+1);
        String outputFilename = UUID.randomUUID().toString() + "." + fileSuffix;
        // resultPath is recorded before the directory check, so it is set even when the method
        // later returns false.
        String outputPath = retData.resultPath = outputPathDir + File.separator + outputFilename;

        // Confirm destDir is existing
        File destDir = new File(outputPathDir);
        // mkdir creates only the last path element, so a missing parent directory makes this
        // return false.
        if (!destDir.exists()) {
            if(!destDir.mkdir()) {
                // Create dir failure.
                return false;
            }
        }

        MediaExtractor extractor = null;
        MediaExtractor audioExtractor = null;
        try {
            // Two extractors on the same file let the video and audio reads keep separate track
            // selections and read positions.
            extractor = new MediaExtractor();
            extractor.setDataSource(vFileIn.toString());
            audioExtractor = new MediaExtractor();
            audioExtractor.setDataSource(vFileIn.toString());
            try {
                // Muxer creation errors are rethrown and reach the outer catch, which sets
                // anyError.
                mMuxer = new MediaMuxer(outputPath, MediaMuxer.OutputFormat.MUXER_OUTPUT_MPEG_4);
                mMuxer.setOrientationHint(rotation);
            } catch (Exception e) {
                throw new RuntimeException("MediaMuxer creation failed", e);
            }

            // Holds the muxer's audio track index; it is only read when audioTrack is 0 or more.
            int audioTrackIndex = 0;
            int audioTrack = selectTrack(audioExtractor, true);
            if (mMuxer == null || audioTrack < 0) {
                Log.d(TAG, "compressVideo()" + " 345: -- NO Audio track.");
            }
            else {
                audioExtractor.selectTrack(audioTrack);
                audioExtractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                final MediaFormat audioFormat = audioExtractor.getTrackFormat(audioTrack);
                // The audio track is added before the video loop, because the muxer is started
                // when the video track is added and accepts no tracks after that.
                audioTrackIndex = mMuxer.addTrack(audioFormat);
            }

            int trackIndex = selectTrack(extractor, false);

            // write video ...
            if (trackIndex < 0) {
                Log.e(TAG, "compressVideo()" + " 1900: --- Invalid MediaFormat !! NOT found any Video Track!! ");
                // With no video track the muxer is never started, and anyError also skips the
                // audio copy.
                anyError = true;
            } else {
                extractor.selectTrack(trackIndex);
                extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                // This format supplies the decoder's MIME and configuration, and the source frame
                // rate and key-frame interval used by prepareEncoder.
                final MediaFormat inputFormat = extractor.getTrackFormat(trackIndex);

                // Initialize the encoder and associated objects
                prepareEncoder(inputFormat);

                boolean outputDone = false;
                boolean inputDone = false;
                // Stays at the sentinel until one of the two track-adding branches below has run,
                // and both branches test it, so the video track is added once.
                int outTrackIndex = MEDIATYPE_NOT_AUDIO_VIDEO;
                // Ends only after an encoder output buffer carries the end-of-stream flag.
                while (!outputDone) {
                    // Feed the pending decoder input with encoded data, as soon as it becomes available.
                    if (!inputDone) {
                        // Only the video track is selected on this extractor, so this returns
                        // trackIndex until the samples run out and then -1.
                        int trackIndex2 = extractor.getSampleTrackIndex();
                        boolean endOfInput = false;

                        if (trackIndex2 == trackIndex) {
                            // If no input buffer frees up within the timeout, nothing is fed on
                            // this pass and the same sample is retried next time round.
                            int decoderInputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                            if (decoderInputBufferIndex >= 0) {
                                ByteBuffer inputBuf = mDecoder.getInputBuffer(decoderInputBufferIndex);
                                if (inputBuf != null) {
                                    int chunkSize = extractor.readSampleData(inputBuf, 0);
                                    if (chunkSize < 0) {
                                        // End of stream -- send empty frame with EOS flag set.
                                        mDecoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                        inputDone = true;
                                    } else {
                                        // The sample time travels through the decoder and later
                                        // becomes the encoder surface timestamp.
                                        mDecoder.queueInputBuffer(decoderInputBufferIndex, 0, chunkSize, extractor.getSampleTime(), 0);
                                        extractor.advance();
                                    }
                                }
                            }
                        } else if (trackIndex2 == -1) {
                            // No more samples
                            endOfInput = true;
                        }
                        // If no input buffer is free for the end-of-stream marker, inputDone stays
                        // false and the marker is retried on the next pass.
                        if (endOfInput) {
                            int decoderInputBufferIndex = mDecoder.dequeueInputBuffer(TIMEOUT_USEC);
                            if (decoderInputBufferIndex >= 0) {
                                mDecoder.queueInputBuffer(decoderInputBufferIndex, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                                inputDone = true;
                            }
                        }
                    }

                    // -------------------------------------------  Transcoding(Re-encoding) -------------------------------------------
                    boolean decoderOutputAvailable = true;
                    // Keeps alternating between the codecs until both report INFO_TRY_AGAIN_LATER
                    // in a row, then returns to feed more input.
                    boolean encoderOutputAvailable = true;
                    while (encoderOutputAvailable || decoderOutputAvailable) {

                        // Drain the encoder output first
                        int encoderOutputBufferIndex = mEncoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                        if (encoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            encoderOutputAvailable = false;
                        } else if (encoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            // The output media format is taken directly from the encoder.
                            MediaFormat outputMediaFormat = mEncoder.getOutputFormat();
                            // The track is added from the encoder's own output format here, unless
                            // the codec-config branch below has already added it.
                            if (outTrackIndex == MEDIATYPE_NOT_AUDIO_VIDEO) {
                                // Add the video track only once.
                                int videoTrackIndex = mMuxer.addTrack(outputMediaFormat);
                                outTrackIndex = videoTrackIndex;
                                // -- Start Muxing. must be called before WriteSampleData
                                mMuxer.start();
                            }
                        } else {
                            // Any other negative status, such as output buffers changed, aborts
                            // the conversion through the outer catch.
                            if (encoderOutputBufferIndex < 0) {
                                throw new RuntimeException("unexpected result from mEncoder.dequeueOutputBuffer: " + encoderOutputBufferIndex);
                            }
                            ByteBuffer encoderOutputBuffer = mEncoder.getOutputBuffer(encoderOutputBufferIndex);
                            if (encoderOutputBuffer == null) {
                                throw new RuntimeException("encoderOutputBuffer " + encoderOutputBufferIndex + " was null");
                            }
                            // Buffers of 0 or 1 byte are not written, but they still reach the
                            // end-of-stream check below.
                            if (mBufferInfo.size > 1) {
                                if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                                    mMuxer.writeSampleData(outTrackIndex, encoderOutputBuffer, mBufferInfo);
                                } else if (outTrackIndex == MEDIATYPE_NOT_AUDIO_VIDEO) {
                                    // Split the codec config buffer into csd-0 and csd-1 at the last start code.
                                    ByteBuffer csd0 = null;
                                    ByteBuffer csd1 = null;

                                    // Copies the config payload out and scans backward for the
                                    // last four-byte start code 00 00 00 01. If a 30-byte buffer
                                    // has that code at bytes 20..23, idx stops at 23 and
                                    // csdInfo0Size is 20: csd-0 gets bytes 0-19 and csd-1 bytes
                                    // 20-29.
                                    byte[] csdArray = new byte[mBufferInfo.size];

                                    ((Buffer) encoderOutputBuffer).limit(mBufferInfo.offset + mBufferInfo.size);
                                    ((Buffer) encoderOutputBuffer).position(mBufferInfo.offset);
                                    encoderOutputBuffer.get(csdArray);
                                    int csdInfo0Size = -1;
                                    int idx = mBufferInfo.size - 1;
                                    // idx > 3 keeps idx - 3 at 1 or more, so a start code at byte
                                    // 0 is never chosen and csd-0 is never empty. A three-byte
                                    // code whose preceding byte is not zero is also skipped.
                                    while (idx >= 0 && idx > 3) {
                                        if (csdArray[idx] == 1 && csdArray[idx - 1] == 0 && csdArray[idx - 2] == 0) {
                                            if (csdArray[idx - 3] == 0) {
                                                csdInfo0Size = idx - 3;
                                                break;
                                            }
                                        }
                                        idx--;
                                    }
                                    // When no four-byte start code is found, the track format is
                                    // built without csd entries.
                                    if (csdInfo0Size != -1) {
                                        csd0 = ByteBuffer.allocate(csdInfo0Size);
                                        csd1 = ByteBuffer.allocate(mBufferInfo.size - csdInfo0Size);
                                        ((Buffer) csd0.put(csdArray, 0, csdInfo0Size)).position(0);
                                        ((Buffer) csd1.put(csdArray, csdInfo0Size, mBufferInfo.size - csdInfo0Size)).position(0);
                                    }

                                    // srcFrameWidth and srcFrameHeight equal mWidth and mHeight
                                    // here, so the track size matches the encoder's.
                                    MediaFormat newFormat = MediaFormat.createVideoFormat(MIME_TYPE, srcFrameWidth, srcFrameHeight);
                                    if (csd0 != null && csd1 != null) {
                                        /*
                                         * H.264 start codes:
                                         *   00 / 00 / 01
                                         *   00 / 00 / 00 / 01
                                         */
                                        newFormat.setByteBuffer("csd-0", csd0);
                                        newFormat.setByteBuffer("csd-1", csd1);
                                    }

                                    // -- The MediaMuxer only allows adding tracks before start() is called.
                                    int videoTrackIndex = mMuxer.addTrack(newFormat);
                                    outTrackIndex = videoTrackIndex;

                                    mMuxer.start(); // -- Start Muxing. must be called before WriteSampleData
                                }
                            }

                            // EOS
                            outputDone = (mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0;
                            // Encoder output is released without rendering because the encoder has
                            // no output surface.
                            mEncoder.releaseOutputBuffer(encoderOutputBufferIndex, false);
                        }
                        // After any encoder result other than try-again, the encoder is polled
                        // again. The decoder is polled only once the encoder has nothing ready.
                        if (encoderOutputBufferIndex != MediaCodec.INFO_TRY_AGAIN_LATER)
                            continue;

                        // Feed the encoder with next frame produced by the decoder.
                        int decoderOutputBufferIndex = mDecoder.dequeueOutputBuffer(mBufferInfo, TIMEOUT_USEC);
                        if (decoderOutputBufferIndex == MediaCodec.INFO_TRY_AGAIN_LATER) {
                            decoderOutputAvailable = false;
                        } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_BUFFERS_CHANGED) {
                            Log.d(TAG, "compressVideo()" + " 720: output buffers changed");
                        } else if (decoderOutputBufferIndex == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                            MediaFormat newFormat = mDecoder.getOutputFormat();
                            Log.d(TAG, "compressVideo() 730: format changed. newFormat: " + newFormat);
                        } else if (decoderOutputBufferIndex < 0) {
                            throw new RuntimeException("unexpected result from mDecoder.dequeueOutputBuffer: " + decoderOutputBufferIndex);
                        } else {       // decoderOutputBufferIndex >= 0
                            // Empty decoder buffers, such as a bare end-of-stream marker, are
                            // released without rendering.
                            boolean doRender = (mBufferInfo.size != 0);

                            // Releasing with render=true sends the frame to the encoder's input surface.
                            mDecoder.releaseOutputBuffer(decoderOutputBufferIndex, doRender);

                            if (doRender) {
                                boolean errored = false;
                                try {
                                    // If waiting for the frame fails, only that frame is skipped;
                                    // the conversion continues.
                                    mInputSurface.awaitNewImage();
                                } catch (Exception e) {
                                    Log.e(TAG, "compressVideo() 830:" + e.getMessage());
                                    errored = true;
                                }

                                if (!errored) {
                                    // Render the decoded frame onto the encoder surface
                                    mInputSurface.drawImage();

                                    // Microseconds to nanoseconds: 40,000 µs becomes 40,000,000
                                    // ns.
                                    mInputSurface.setPresentationTime(mBufferInfo.presentationTimeUs * 1000L);
                                    if(listener != null) {
                                        // Percent complete, from microseconds over milliseconds
                                        // times 1000: 5,000,000 µs into a 10,000 ms file gives 5e8
                                        // / 1e7 = 50. The division is done in float, so a zero
                                        // duration yields a non-finite value instead of an
                                        // exception.
                                        float progressRatio = mBufferInfo.presentationTimeUs * 100.0f / (duration * 1000L);
                                        listener.onProgress(progressRatio);
                                    }
                                    // Submits the drawn frame, with the timestamp set just above,
                                    // to the encoder.
                                    mInputSurface.swapBuffers();        // hand the frame to the encoder
                                }
                            }

                            // End of stream
                            if ((mBufferInfo.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                                Log.e(TAG, "compressVideo()" + " 850: decoder stream end");
                                // Tells the surface-input encoder that no more frames are coming;
                                // it then emits the flagged buffer that ends the outer loop.
                                mEncoder.signalEndOfInputStream();
                                decoderOutputAvailable = false;
                            }
                        }
                    }      // while (encoderOutputAvailable || decoderOutputAvailable)
                }

                extractor.unselectTrack(trackIndex);
            }

            // write audio ....
            if( ! anyError && audioTrack >= 0) {
                writeAudioTrack(audioExtractor, mMuxer, mBufferInfo, -1, -1, destDir, audioTrackIndex);
            }

            // Nulling each extractor after release makes the finally block skip a second release.
            extractor.release();
            extractor = null;
            audioExtractor.release();
            audioExtractor = null;

        } catch (Exception e) {
            // Every exception from setup, transcoding or the audio copy ends up here and turns the
            // result into false.
            Log.e(TAG, "" + e.getMessage());
            anyError = true;
        } finally {
            if(extractor != null) extractor.release();
            if(audioExtractor != null) audioExtractor.release();
            if(mediaMetadataRetriever != null) try { mediaMetadataRetriever.release(); } catch (Exception e) {}
        }

        // Clean-up
        releaseCoder();

        long processingDuration = System.currentTimeMillis() - startTimeStamp;
        retData.processingDuration = processingDuration;
        Log.e(TAG, "compressVideo() 2900: retData.processingDuration = " + processingDuration);

        // Reading the result metadata is best effort. A failure there is only logged and still
        // returns true.
        if(anyError) return false;

        // Read back the result video's metadata.
        MediaMetadataRetriever localMediaMetadataRetriever = null;
        try {
            Log.d(TAG, "compressVideo()" + " 3020: try to retrieve Data from result video.");
            localMediaMetadataRetriever = new MediaMetadataRetriever();
            localMediaMetadataRetriever.setDataSource(retData.resultPath);
            long fileSize = (new File(retData.resultPath)).length();
            retData.resultFileSize = fileSize;
            srcFrameWidth = Integer.parseInt(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_WIDTH));
            srcFrameHeight = Integer.parseInt(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_HEIGHT));
            retData.resultWidth = srcFrameWidth;
            retData.resultHeight = srcFrameHeight;
            duration = Long.parseLong(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION));
            retData.resultDuration = duration;
            rotation = Integer.parseInt(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_VIDEO_ROTATION));
            retData.resultRotation = rotation;
            bitrate = Integer.parseInt(localMediaMetadataRetriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_BITRATE));
            retData.resultBitrate = bitrate;

        } catch (Exception e) {
            Log.e(TAG, "compressVideo() 3100: ERR: Failed to retrieve Data from result video.. " + e.getLocalizedMessage());
        }
        if(localMediaMetadataRetriever != null) {
            try { localMediaMetadataRetriever.release(); } catch (Exception e) {}
        }

        return true;
    }

    /**
     * Copies compressed audio samples straight into the muxer track without decoding. It seeks to
     * offsetUs when that is positive, stops before the first sample at or after endUs when endUs
     * is 0 or more, and writes through the shared BufferInfo. It returns the first sample time
     * when offsetUs is positive, -1 otherwise, and -1 when no audio track exists. Exceptions are
     * logged and rethrown to convertVideo.
     */
    private long writeAudioTrack(MediaExtractor extractor, MediaMuxer mMuxer, MediaCodec.BufferInfo mBufferInfo, long offsetUs, long endUs, File destFile, int audioTrackIndex) throws Exception {
        long startTime = -1L;
        boolean allInputExtracted = false;

        try {
            int audioTrack = selectTrack(extractor, true);
            if (audioTrack >= 0) {
                extractor.selectTrack(audioTrack);
                MediaFormat audioMediaFormat = extractor.getTrackFormat(audioTrack);
                int muxerTrackIndex = audioTrackIndex;

                // -- #3 Get max sample size
                int maxChunkSize = audioMediaFormat.getInteger(MediaFormat.KEY_MAX_INPUT_SIZE);

                // -- #4 SEEK
                if (offsetUs > 0) {
                    extractor.seekTo(offsetUs, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                } else {
                    extractor.seekTo(0, MediaExtractor.SEEK_TO_PREVIOUS_SYNC);
                }

                // Sized to the largest sample, so each readSampleData call fits in one buffer.
                ByteBuffer buffer = ByteBuffer.allocateDirect(maxChunkSize);

                while (!allInputExtracted) {
                    int sampleTrackIndex = extractor.getSampleTrackIndex();

                    // Only the audio track is selected here, so any other index can only be the -1
                    // end marker handled below.
                    if (sampleTrackIndex == audioTrack) {
                        mBufferInfo.size = extractor.readSampleData(buffer, 0);
                        if (mBufferInfo.size < 0) {
                            mBufferInfo.size = 0;
                            allInputExtracted = true;
                        } else {
                            mBufferInfo.presentationTimeUs = extractor.getSampleTime();
                            // Because the seek goes to the previous sync sample, this first time
                            // can be earlier than offsetUs.
                            if (offsetUs > 0 && startTime == -1L) {
                                startTime = mBufferInfo.presentationTimeUs;
                            }
                            // endUs is exclusive: a sample stamped exactly at endUs is not
                            // written.
                            if (endUs >= 0 && mBufferInfo.presentationTimeUs >= endUs) {
                                allInputExtracted = true;
                            } else {
                                mBufferInfo.offset = 0;
                                mBufferInfo.flags = extractor.getSampleFlags();
                                mMuxer.writeSampleData(muxerTrackIndex, buffer, mBufferInfo);
                                extractor.advance();
                            }
                        }
                    } else if (sampleTrackIndex == -1) {
                        // EOS
                        allInputExtracted = true;
                    }
                }
                extractor.unselectTrack(audioTrack);
                return startTime;
            }
        } catch (Exception e) {
            Log.e(TAG, "writeAudioTrack() " + e.getLocalizedMessage());
            throw e;
        }
        // Reached only when selectTrack finds no audio track.
        return -1L;
    }

    /**
     * Returns the index of the first track whose MIME starts with "audio/" or "video/". It returns
     * the negative sentinel when there is none or when reading the formats throws, so callers test
     * for a value below 0.
     */
    private int selectTrack(MediaExtractor extractor, boolean audio) {
        try {
            int numTracks = extractor.getTrackCount();
            for (int i = 0; i < numTracks; i++) {
                MediaFormat format = extractor.getTrackFormat(i);
                String mime = format.getString(MediaFormat.KEY_MIME);
                if (mime == null) continue;

                if (audio) {
                    if (mime.startsWith("audio/")) return i;
                } else if (mime.startsWith("video/")) {
                    return i;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "selectTrack() 300: err: " + e.getLocalizedMessage());
            return MEDIATYPE_NOT_AUDIO_VIDEO;
        }
        return MEDIATYPE_NOT_AUDIO_VIDEO;
    }

    /**
     * Builds an H.264 surface-input format from mWidth, mHeight and mBitRate, with frame rate and
     * key-frame interval copied from the input or taken from the fallbacks. It then creates and
     * starts the encoder with its input surface, and creates a decoder for the input MIME that
     * renders onto that surface. Failures are logged and the method returns early, leaving the
     * later fields null.
     */
    private void prepareEncoder(MediaFormat inputMediaFormat) {
        int frameRate;
        int iFrameInterval;

        if (inputMediaFormat.containsKey(MediaFormat.KEY_FRAME_RATE)) {
            frameRate = inputMediaFormat.getInteger(MediaFormat.KEY_FRAME_RATE);
        } else {
            frameRate = FRAME_RATE;
        }

        if (inputMediaFormat.containsKey(MediaFormat.KEY_I_FRAME_INTERVAL)) {
            iFrameInterval = inputMediaFormat.getInteger(MediaFormat.KEY_I_FRAME_INTERVAL);
        } else {
            iFrameInterval = IFRAME_INTERVAL;
        }

        // A fresh BufferInfo per conversion; convertVideo and writeAudioTrack both use this
        // instance.
        mBufferInfo = new MediaCodec.BufferInfo();
        MediaFormat outputVideoFormat;
        try {
            outputVideoFormat = MediaFormat.createVideoFormat(MIME_TYPE, mWidth, mHeight);
        } catch (Exception e) {
            Log.e(TAG, ".prepareEncoder() 50: ERR: failed to create media format." + e.getLocalizedMessage());
            return;
        }
        // Surface color format means the encoder takes frames from its input surface rather than
        // from byte buffers, which createInputSurface needs.
        outputVideoFormat.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        outputVideoFormat.setInteger(MediaFormat.KEY_BIT_RATE, mBitRate);
        outputVideoFormat.setInteger(MediaFormat.KEY_FRAME_RATE, frameRate);
        outputVideoFormat.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, iFrameInterval);
        Log.d(TAG, ".prepareEncoder() 70: format: " + outputVideoFormat);

        try {
            mEncoder = MediaCodec.createEncoderByType(MIME_TYPE);
        } catch (IOException e) {
            Log.e(TAG, ".prepareEncoder() 150: ERR: MediaCodec.createEncoderByType() failed." + e.getLocalizedMessage());
            e.printStackTrace();
            return;
        }

        // createInputSurface must follow configure and come before start, so this order is fixed.
        mEncoder.configure(outputVideoFormat, null, null, MediaCodec.CONFIGURE_FLAG_ENCODE);

        // The decoder renders into the encoder's input surface.   [ Decoder -> Encoder ]
        mInputSurface = new CodecInputSurface(mEncoder.createInputSurface());
        // The surface is made current before the encoder starts and before createRender is called
        // on it.
        mInputSurface.makeCurrent();
        mEncoder.start();
        try {
            mDecoder = MediaCodec.createDecoderByType(inputMediaFormat.getString(MediaFormat.KEY_MIME));
        } catch (IOException e) {
            Log.e(TAG, ".prepareEncoder() 200: ERR: MediaCodec.createDecoderByType() failed." + e.getLocalizedMessage());
            return;
        }

        try {
            mInputSurface.createRender();
            // Decoded frames released with render true go to this surface, which feeds the
            // encoder.
            mDecoder.configure(inputMediaFormat, mInputSurface.getSurface(), null, 0);
            mDecoder.start();
        } catch (Exception e) {
            // Failures here are only logged, so the decoder may be left unconfigured and the
            // caller's loop will then throw.
            Log.e(TAG, ".prepareEncoder() 250: ERR:mInputSurface.createRender() ...." + e.getLocalizedMessage());
        }
    }

    /**
     * Each resource is released in its own try, so one failure does not stop the rest. Fields are
     * nulled, so a second call does nothing. The muxer goes last.
     */
    private void releaseCoder() {
        try {
            if (mEncoder != null) {
                mEncoder.stop();
                mEncoder.release();
                mEncoder = null;
            }
        } catch (Exception e) {
            Log.e(TAG, ".releaseCoder() 100: ERR: " + e.getLocalizedMessage());
        }

        try {
            if (mDecoder != null) {
                mDecoder.stop();
                mDecoder.release();
                mDecoder = null;
            }
        } catch (Exception e) {
            Log.e(TAG, ".releaseCoder() 200: ERR: " + e.getLocalizedMessage());
        }

        try {
            if (mInputSurface != null) {
                mInputSurface.release();
                mInputSurface = null;
            }
        } catch (Exception e) {
            Log.e(TAG, ".releaseCoder() 300: ERR: " + e.getLocalizedMessage());
        }
        // Stopping the muxer finalizes the output file.
        try {
            if (mMuxer != null) {
                try {
                    // stop throws if the muxer was never started, for example when no video track
                    // was added; the finally still releases it.
                    mMuxer.stop();
                } finally {
                    mMuxer.release();
                    mMuxer = null;
                }
            }
        } catch (Exception e) {
            Log.e(TAG, ".releaseCoder() 400: ERR: " + e.getLocalizedMessage());
        }
    }

}
