/*
 * Writes a file type box when a recording begins and an empty media data box when it ends, then
 * reports a start event and a finalize event through the given executor. Live recordings sit in
 * one static list, so the camera's unbinding can end those of a recorder.
 */
package stubs.shadows;

import android.net.Uri;
import androidx.camera.video.AudioStats;
import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.OutputOptions;
import androidx.camera.video.OutputResults;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.RecordingStats;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.Executor;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.Resetter;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for a camera-video recording (no camera frames or microphone here): while it runs its file holds a short
 * clip, an MP4 file type box and an empty media data box, no picture; stop() (or the camera's unbinding) ends it and
 * reports it finalized with the file's Uri, as camera-video does.
 */
@Implements(value = Recording.class, isInAndroidSdk = false)
public class ShadowRecording {
    private static final List<ShadowRecording> active = new CopyOnWriteArrayList<>();
    private Recorder recorder;
    private FileOutputOptions options;
    private Executor executor;
    private Consumer<VideoRecordEvent> listener;
    private long started;

    void begin(Recorder recorder, FileOutputOptions options, Executor executor, Consumer<VideoRecordEvent> listener) {
        this.recorder = recorder;
        this.options = options;
        this.executor = executor;
        this.listener = listener;
        started = System.nanoTime();
        int error = VideoRecordEvent.Finalize.ERROR_NONE;
        try (FileOutputStream out = new FileOutputStream(options.getFile())) {
            out.write(new byte[] {0, 0, 0, 16});
            out.write("ftypisom\0\0\2\0".getBytes(StandardCharsets.ISO_8859_1));
        } catch (IOException e) {
            error = VideoRecordEvent.Finalize.ERROR_INVALID_OUTPUT_OPTIONS;
        }
        active.add(this);
        VideoRecordEvent start = ReflectionHelpers.callStaticMethod(VideoRecordEvent.class, "start",
                ClassParameter.from(OutputOptions.class, options), ClassParameter.from(RecordingStats.class, stats()));
        executor.execute(() -> listener.accept(start));
        if (error != VideoRecordEvent.Finalize.ERROR_NONE) end(error);
    }

    @Implementation
    protected void stop() {
        end(VideoRecordEvent.Finalize.ERROR_NONE);
    }

    @Implementation
    protected void close() {
        stop();
    }

    /** Ends the recordings of the recorder with the error. */
    static void endAll(Recorder recorder, int error) {
        for (ShadowRecording recording : active) {
            if (recording.recorder == recorder) recording.end(error);
        }
    }

    private void end(int error) {
        if (!active.remove(this)) return;
        File file = options.getFile();
        Uri uri = Uri.EMPTY;
        if (file.exists()) {
            try (FileOutputStream out = new FileOutputStream(file, true)) {
                out.write(new byte[] {0, 0, 0, 8, 'm', 'd', 'a', 't'});
                uri = Uri.fromFile(file);
            } catch (IOException e) {
                error = VideoRecordEvent.Finalize.ERROR_UNKNOWN;
            }
        } else if (error == VideoRecordEvent.Finalize.ERROR_NONE) {
            error = VideoRecordEvent.Finalize.ERROR_NO_VALID_DATA;
        }
        OutputResults results = ReflectionHelpers.callStaticMethod(OutputResults.class, "of", ClassParameter.from(Uri.class, uri));
        VideoRecordEvent finalize = ReflectionHelpers.callConstructor(VideoRecordEvent.Finalize.class,
                ClassParameter.from(OutputOptions.class, options), ClassParameter.from(RecordingStats.class, stats()),
                ClassParameter.from(OutputResults.class, results), ClassParameter.from(int.class, error),
                ClassParameter.from(Throwable.class, null));
        executor.execute(() -> listener.accept(finalize));
    }

    private RecordingStats stats() {
        // The audio stats are built from zeros, and the duration is elapsed wall time rather than
        // recorded media time as in camera-video.
        AudioStats audio = ReflectionHelpers.callStaticMethod(AudioStats.class, "of", ClassParameter.from(int.class, 0),
                ClassParameter.from(Throwable.class, null), ClassParameter.from(double.class, 0.0), ClassParameter.from(long.class, 0L));
        return ReflectionHelpers.callStaticMethod(RecordingStats.class, "of", ClassParameter.from(long.class, System.nanoTime() - started),
                ClassParameter.from(long.class, options.getFile().length()), ClassParameter.from(AudioStats.class, audio));
    }

    @Resetter
    public static void reset() {
        active.clear();
    }
}
