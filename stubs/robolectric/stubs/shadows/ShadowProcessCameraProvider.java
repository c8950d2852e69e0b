package stubs.shadows;

import android.content.Context;
import androidx.camera.core.Camera;
import androidx.camera.core.CameraSelector;
import androidx.camera.core.UseCase;
import androidx.camera.core.impl.utils.futures.Futures;
import androidx.camera.lifecycle.ProcessCameraProvider;
import androidx.camera.video.Recorder;
import androidx.camera.video.VideoCapture;
import androidx.camera.video.VideoRecordEvent;
import androidx.lifecycle.LifecycleOwner;
import com.google.common.util.concurrent.ListenableFuture;
import java.lang.reflect.Proxy;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

/**
 * Stand-in for CameraX's camera provider (the device's cameras and their Camera2 sessions aren't here): it is ready at
 * once, has a back and a front camera, and binds use cases without opening anything; no picture is drawn. Unbinding
 * a video use case ends its recorder's recordings, as a camera that goes away does.
 */
@Implements(value = ProcessCameraProvider.class, isInAndroidSdk = false)
public class ShadowProcessCameraProvider {
    private final List<UseCase> bound = new ArrayList<>();

    @Implementation
    protected ListenableFuture<Void> initAsync(Context context) {
        return Futures.immediateFuture(null);
    }

    @Implementation
    protected boolean hasCamera(CameraSelector selector) {
        return true;
    }

    @Implementation
    protected Camera bindToLifecycle(LifecycleOwner owner, CameraSelector selector, UseCase... useCases) {
        bound.addAll(Arrays.asList(useCases));
        // A camera that nothing is asked of; the app keeps it only.
        return (Camera) Proxy.newProxyInstance(Camera.class.getClassLoader(), new Class<?>[] {Camera.class}, (camera, method, args) -> null);
    }

    @Implementation
    protected void unbindAll() {
        for (UseCase useCase : bound) {
            if (useCase instanceof VideoCapture && ((VideoCapture<?>) useCase).getOutput() instanceof Recorder) {
                ShadowRecording.endAll((Recorder) ((VideoCapture<?>) useCase).getOutput(), VideoRecordEvent.Finalize.ERROR_SOURCE_INACTIVE);
            }
        }
        bound.clear();
    }
}
