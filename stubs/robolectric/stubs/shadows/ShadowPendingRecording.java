/*
 * Starts a recording at once with a new id, handing its shadow the recorder, file options,
 * executor and listener; camera-video also takes MediaStore and file-descriptor output options,
 * which this cast rejects.
 */
package stubs.shadows;

import androidx.camera.video.FileOutputOptions;
import androidx.camera.video.OutputOptions;
import androidx.camera.video.PendingRecording;
import androidx.camera.video.Recorder;
import androidx.camera.video.Recording;
import androidx.camera.video.VideoRecordEvent;
import androidx.core.util.Consumer;
import java.util.concurrent.Executor;
import java.util.concurrent.atomic.AtomicLong;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.util.ReflectionHelpers;
import org.robolectric.util.ReflectionHelpers.ClassParameter;

/**
 * Stand-in for camera-video's start of a recording (its encoders and the camera's frames aren't here): the recording
 * begins at once, into the pending recording's file (see {@link ShadowRecording}), and reports its start.
 */
@Implements(value = PendingRecording.class, isInAndroidSdk = false)
public class ShadowPendingRecording {
    private static final AtomicLong ids = new AtomicLong();
    @RealObject private PendingRecording real;

    @Implementation
    protected Recording start(Executor executor, Consumer<VideoRecordEvent> listener) {
        Recording recording = ReflectionHelpers.callConstructor(Recording.class,
                ClassParameter.from(Recorder.class, real.getRecorder()), ClassParameter.from(long.class, ids.incrementAndGet()),
                ClassParameter.from(OutputOptions.class, real.getOutputOptions()), ClassParameter.from(boolean.class, false),
                ClassParameter.from(boolean.class, false));
        ShadowRecording shadow = Shadow.extract(recording);
        shadow.begin(real.getRecorder(), (FileOutputOptions) real.getOutputOptions(), executor, listener);
        return recording;
    }
}
