package mlib.video.compressor;

import android.graphics.SurfaceTexture;
import android.opengl.EGL14;
import android.opengl.EGLConfig;
import android.opengl.EGLContext;
import android.opengl.EGLDisplay;
import android.opengl.EGLExt;
import android.opengl.EGLSurface;
import android.opengl.GLES11Ext;
import android.opengl.GLES20;
import android.opengl.Matrix;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.Surface;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

/**
 * Carries frames from a video decoder to a video encoder on the GPU. The encoder's input surface
 * becomes an EGL window surface. The decoder renders into a SurfaceTexture (getSurface()), and
 * drawImage() paints its latest frame over the whole encoder surface through the texture's own
 * transform, so a rotated source comes out upright.
 * Order of use: makeCurrent, createRender; per frame awaitNewImage, drawImage,
 * setPresentationTime, swapBuffers; release at the end, all on the thread that called makeCurrent.
 */
public class CodecInputSurface implements SurfaceTexture.OnFrameAvailableListener {

	private static final int EGL_RECORDABLE_ANDROID = 0x3142;
	/**
	 * How long awaitNewImage waits for the decoder's frame before giving up.
	 */
	private static final long FRAME_TIMEOUT_MS = 2500;

	private static final String VERTEX_SHADER =
			"uniform mat4 uMVPMatrix;\n" +
			"uniform mat4 uSTMatrix;\n" +
			"attribute vec4 aPosition;\n" +
			"attribute vec4 aTextureCoord;\n" +
			"varying vec2 vTextureCoord;\n" +
			"void main() {\n" +
			"    gl_Position = uMVPMatrix * aPosition;\n" +
			"    vTextureCoord = (uSTMatrix * aTextureCoord).xy;\n" +
			"}\n";

	private static final String FRAGMENT_SHADER =
			"#extension GL_OES_EGL_image_external : require\n" +
			"precision mediump float;\n" +
			"varying vec2 vTextureCoord;\n" +
			"uniform samplerExternalOES sTexture;\n" +
			"void main() {\n" +
			"    gl_FragColor = texture2D(sTexture, vTextureCoord);\n" +
			"}\n";

	/**
	 * A full-screen quad as a triangle strip: x, y, z, then texture u, v.
	 */
	private static final float[] QUAD = {
			-1.0f, -1.0f, 0.0f, 0.0f, 0.0f,
			1.0f, -1.0f, 0.0f, 1.0f, 0.0f,
			-1.0f, 1.0f, 0.0f, 0.0f, 1.0f,
			1.0f, 1.0f, 0.0f, 1.0f, 1.0f,
	};
	private static final int FLOAT_SIZE = 4;
	private static final int STRIDE = 5 * FLOAT_SIZE;

	private EGLDisplay mEGLDisplay = EGL14.EGL_NO_DISPLAY;
	private EGLContext mEGLContext = EGL14.EGL_NO_CONTEXT;
	private EGLSurface mEGLSurface = EGL14.EGL_NO_SURFACE;
	private Surface mEncoderSurface;

	private SurfaceTexture mSurfaceTexture;
	private Surface mDecoderSurface;
	private HandlerThread mFrameThread;
	private final Object mFrameLock = new Object();
	private boolean mFrameAvailable;

	private int mProgram;
	private int mTextureId;
	private int maPositionHandle;
	private int maTextureHandle;
	private int muMVPMatrixHandle;
	private int muSTMatrixHandle;
	private final float[] mMVPMatrix = new float[16];
	private final float[] mSTMatrix = new float[16];
	private final FloatBuffer mQuad;

	public CodecInputSurface(Surface encoderSurface) {
		if (encoderSurface == null) {
			throw new NullPointerException("encoder surface is null");
		}
		mEncoderSurface = encoderSurface;
		mQuad = ByteBuffer.allocateDirect(QUAD.length * FLOAT_SIZE).order(ByteOrder.nativeOrder()).asFloatBuffer();
		mQuad.put(QUAD).position(0);
		Matrix.setIdentityM(mMVPMatrix, 0);
		Matrix.setIdentityM(mSTMatrix, 0);
		setupEgl();
	}

	/**
	 * An OpenGL ES 2 context and a recordable window surface on the encoder's input.
	 */
	private void setupEgl() {
		mEGLDisplay = EGL14.eglGetDisplay(EGL14.EGL_DEFAULT_DISPLAY);
		if (mEGLDisplay == EGL14.EGL_NO_DISPLAY) {
			throw new RuntimeException("unable to get EGL14 display");
		}
		int[] version = new int[2];
		if (!EGL14.eglInitialize(mEGLDisplay, version, 0, version, 1)) {
			throw new RuntimeException("unable to initialize EGL14");
		}
		int[] configAttributes = {
				EGL14.EGL_RED_SIZE, 8,
				EGL14.EGL_GREEN_SIZE, 8,
				EGL14.EGL_BLUE_SIZE, 8,
				EGL14.EGL_RENDERABLE_TYPE, EGL14.EGL_OPENGL_ES2_BIT,
				EGL_RECORDABLE_ANDROID, 1,
				EGL14.EGL_NONE
		};
		EGLConfig[] configs = new EGLConfig[1];
		int[] numConfigs = new int[1];
		if (!EGL14.eglChooseConfig(mEGLDisplay, configAttributes, 0, configs, 0, configs.length, numConfigs, 0)
				|| numConfigs[0] < 1) {
			throw new RuntimeException("unable to find a recordable RGB888 ES2 EGL config");
		}
		int[] contextAttributes = {EGL14.EGL_CONTEXT_CLIENT_VERSION, 2, EGL14.EGL_NONE};
		mEGLContext = EGL14.eglCreateContext(mEGLDisplay, configs[0], EGL14.EGL_NO_CONTEXT, contextAttributes, 0);
		checkEglError("eglCreateContext");
		int[] surfaceAttributes = {EGL14.EGL_NONE};
		mEGLSurface = EGL14.eglCreateWindowSurface(mEGLDisplay, configs[0], mEncoderSurface, surfaceAttributes, 0);
		checkEglError("eglCreateWindowSurface");
	}

	public void makeCurrent() {
		if (!EGL14.eglMakeCurrent(mEGLDisplay, mEGLSurface, mEGLSurface, mEGLContext)) {
			throw new RuntimeException("eglMakeCurrent failed");
		}
	}

	/**
	 * Builds the shader program and the texture the decoder renders into. Needs the context
	 * current (makeCurrent).
	 */
	public void createRender() {
		mProgram = createProgram(VERTEX_SHADER, FRAGMENT_SHADER);
		maPositionHandle = GLES20.glGetAttribLocation(mProgram, "aPosition");
		maTextureHandle = GLES20.glGetAttribLocation(mProgram, "aTextureCoord");
		muMVPMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uMVPMatrix");
		muSTMatrixHandle = GLES20.glGetUniformLocation(mProgram, "uSTMatrix");
		checkGlError("glGetLocation");

		int[] textures = new int[1];
		GLES20.glGenTextures(1, textures, 0);
		mTextureId = textures[0];
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
		GLES20.glTexParameteri(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
		checkGlError("glTexParameter");

		// Frame callbacks come on a thread of their own, so they arrive while the coding thread
		// waits in awaitNewImage.
		mFrameThread = new HandlerThread("CodecInputSurface");
		mFrameThread.start();
		mSurfaceTexture = new SurfaceTexture(mTextureId);
		mSurfaceTexture.setOnFrameAvailableListener(this, new Handler(mFrameThread.getLooper()));
		mDecoderSurface = new Surface(mSurfaceTexture);
	}

	/**
	 * The surface the decoder renders into; null before createRender.
	 */
	public Surface getSurface() {
		return mDecoderSurface;
	}

	@Override
	public void onFrameAvailable(SurfaceTexture surfaceTexture) {
		synchronized (mFrameLock) {
			mFrameAvailable = true;
			mFrameLock.notifyAll();
		}
	}

	/**
	 * Waits for the frame the decoder has just released and latches it into the texture. Throws
	 * when no frame comes within FRAME_TIMEOUT_MS.
	 */
	public void awaitNewImage() {
		synchronized (mFrameLock) {
			long deadline = System.currentTimeMillis() + FRAME_TIMEOUT_MS;
			while (!mFrameAvailable) {
				long wait = deadline - System.currentTimeMillis();
				if (wait <= 0) {
					throw new RuntimeException("frame wait timed out");
				}
				try {
					mFrameLock.wait(wait);
				} catch (InterruptedException e) {
					Thread.currentThread().interrupt();
					throw new RuntimeException(e);
				}
			}
			mFrameAvailable = false;
		}
		mSurfaceTexture.updateTexImage();
	}

	/**
	 * Paints the latched frame over the whole encoder surface.
	 */
	public void drawImage() {
		mSurfaceTexture.getTransformMatrix(mSTMatrix);

		GLES20.glClearColor(0.0f, 0.0f, 0.0f, 1.0f);
		GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
		GLES20.glUseProgram(mProgram);
		GLES20.glActiveTexture(GLES20.GL_TEXTURE0);
		GLES20.glBindTexture(GLES11Ext.GL_TEXTURE_EXTERNAL_OES, mTextureId);

		mQuad.position(0);
		GLES20.glVertexAttribPointer(maPositionHandle, 3, GLES20.GL_FLOAT, false, STRIDE, mQuad);
		GLES20.glEnableVertexAttribArray(maPositionHandle);
		mQuad.position(3);
		GLES20.glVertexAttribPointer(maTextureHandle, 2, GLES20.GL_FLOAT, false, STRIDE, mQuad);
		GLES20.glEnableVertexAttribArray(maTextureHandle);

		GLES20.glUniformMatrix4fv(muMVPMatrixHandle, 1, false, mMVPMatrix, 0);
		GLES20.glUniformMatrix4fv(muSTMatrixHandle, 1, false, mSTMatrix, 0);
		GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
		checkGlError("glDrawArrays");
		GLES20.glFinish();
	}

	/**
	 * Time stamp of the frame about to be swapped, in nanoseconds.
	 */
	public void setPresentationTime(long nsecs) {
		EGLExt.eglPresentationTimeANDROID(mEGLDisplay, mEGLSurface, nsecs);
		checkEglError("eglPresentationTimeANDROID");
	}

	/**
	 * Hands the painted frame to the encoder.
	 */
	public boolean swapBuffers() {
		return EGL14.eglSwapBuffers(mEGLDisplay, mEGLSurface);
	}

	/**
	 * Frees EGL, the decoder's surface and texture, the frame thread and the encoder's surface.
	 */
	public void release() {
		if (mEGLDisplay != EGL14.EGL_NO_DISPLAY) {
			EGL14.eglMakeCurrent(mEGLDisplay, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_SURFACE, EGL14.EGL_NO_CONTEXT);
			EGL14.eglDestroySurface(mEGLDisplay, mEGLSurface);
			EGL14.eglDestroyContext(mEGLDisplay, mEGLContext);
			EGL14.eglReleaseThread();
			EGL14.eglTerminate(mEGLDisplay);
		}
		mEGLDisplay = EGL14.EGL_NO_DISPLAY;
		mEGLContext = EGL14.EGL_NO_CONTEXT;
		mEGLSurface = EGL14.EGL_NO_SURFACE;

		if (mDecoderSurface != null) {
			mDecoderSurface.release();
			mDecoderSurface = null;
		}
		if (mSurfaceTexture != null) {
			mSurfaceTexture.release();
			mSurfaceTexture = null;
		}
		if (mFrameThread != null) {
			mFrameThread.quitSafely();
			mFrameThread = null;
		}
		if (mEncoderSurface != null) {
			mEncoderSurface.release();
			mEncoderSurface = null;
		}
	}

	private static int createProgram(String vertexSource, String fragmentSource) {
		int vertexShader = loadShader(GLES20.GL_VERTEX_SHADER, vertexSource);
		int fragmentShader = loadShader(GLES20.GL_FRAGMENT_SHADER, fragmentSource);
		int program = GLES20.glCreateProgram();
		if (program == 0) {
			throw new RuntimeException("glCreateProgram failed");
		}
		GLES20.glAttachShader(program, vertexShader);
		GLES20.glAttachShader(program, fragmentShader);
		GLES20.glLinkProgram(program);
		int[] linkStatus = new int[1];
		GLES20.glGetProgramiv(program, GLES20.GL_LINK_STATUS, linkStatus, 0);
		if (linkStatus[0] != GLES20.GL_TRUE) {
			String log = GLES20.glGetProgramInfoLog(program);
			GLES20.glDeleteProgram(program);
			throw new RuntimeException("could not link program: " + log);
		}
		return program;
	}

	private static int loadShader(int type, String source) {
		int shader = GLES20.glCreateShader(type);
		checkGlError("glCreateShader type=" + type);
		GLES20.glShaderSource(shader, source);
		GLES20.glCompileShader(shader);
		int[] compiled = new int[1];
		GLES20.glGetShaderiv(shader, GLES20.GL_COMPILE_STATUS, compiled, 0);
		if (compiled[0] == 0) {
			String log = GLES20.glGetShaderInfoLog(shader);
			GLES20.glDeleteShader(shader);
			throw new RuntimeException("could not compile shader " + type + ": " + log);
		}
		return shader;
	}

	private static void checkGlError(String op) {
		int error = GLES20.glGetError();
		if (error != GLES20.GL_NO_ERROR) {
			throw new RuntimeException(op + ": glError " + error);
		}
	}

	private static void checkEglError(String op) {
		int error = EGL14.eglGetError();
		if (error != EGL14.EGL_SUCCESS) {
			throw new RuntimeException(op + ": EGL error: 0x" + Integer.toHexString(error));
		}
	}
}
