/*
 * Shows the camera preview inside a FrameLayout and passes each preview frame to native code.
 * start() sets the state to STARTED and, on the UI thread, attaches the SurfaceView and calls
 * openCamera. openCamera is also called from surfaceCreated, and it acts only while surfaceActive
 * is set and no camera is held. startPreview needs previewSize, which setCameraParams must choose
 * first. It queues two reusable frame buffers, and onPreviewFrame passes each filled buffer to
 * Update and queues it again. stop() and the error callback release the camera and set it to null,
 * so a later openCamera can start over.
 */
package com.evvivo.architect;

import android.app.Activity;
import android.content.Context;
import android.hardware.Camera;
import android.opengl.GLSurfaceView;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.FrameLayout;

import com.evvivo.tools.services.PlatformService;

import java.io.IOException;
import java.util.List;

import unnamed.DeviceUtils;
import unnamed.CameraUtils;
import unnamed.PreviewListener;

class CameraPreviewAR extends FrameLayout implements Camera.PreviewCallback, SurfaceHolder.Callback, PreviewListener{
	
	private final String tag = "Preview";
	protected Camera camera = null;
	protected boolean previewing = false;
	protected boolean surfaceChanged = false;
	private boolean surfaceActive = false;
	protected SurfaceHolder surfaceHolder;
	protected Camera.Size previewSize;
	/**
	 * Set to STARTED by start() and to STOPPED by stop(); isStarted() and onPause() read it.
	 */
	private PlatformService.State state;
	/**
	 * A new handle is made for each successful startPreview and attached to the camera before the
	 * preview starts.
	 */
	private Object nativeHandle;
	SurfaceView surfaceView;
	List<Camera.Size> supportedPreviewSizes;
	/**
	 * The size setCameraParams asks for. findBestSize returns the exact match, or else the closest
	 * supported size.
	 */
	private static int defaultWidth=640;
	private static int defaultHeight=480;
	
	public CameraPreviewAR(Context context){
		super(context);
		initSurface(context);
	}
	
	public CameraPreviewAR(Context context, AttributeSet attrs) {
		super(context, attrs);
		initSurface(context);
	}
	
	// Exact match if available, otherwise the size with the smallest summed width/height difference.
	private Camera.Size findBestSize(List<Camera.Size> resolutions, int requestedWidth, int requestedHeight) {
		Camera.Size bestResolution = null;
		// A null list returns null, which leaves previewSize unset, so startPreview and init do
		// nothing.
		if (resolutions != null) {
			for (Camera.Size size: resolutions) {
				if (size.width == requestedWidth && size.height == requestedHeight) {
					return size;
				}
				// A tie keeps the earlier size because the test is strict. Example for 640x480:
				// 800x600 scores 160+120=280 and 352x288 scores 288+192=480, so 800x600 wins.
				if (bestResolution == null || Math.abs(size.width - requestedWidth) + Math.abs(size.height - requestedHeight) < Math.abs(bestResolution.width - requestedWidth) + Math.abs(bestResolution.height - requestedHeight)) {
					bestResolution = size;
				}
			}
		}
		return bestResolution;
	}
	
	private void openCamera() {
		// Opens a camera only once the surface exists and no camera is held, so calls from start
		// and from surfaceCreated don't open it twice.
		if (surfaceActive && camera == null) {
			try {
				// Camera.open() opens the first back-facing camera. An exception from it or from
				// startPreview releases any opened camera and resets the field to null, so a later
				// call can retry.
				camera = Camera.open();
				startPreview();
			} catch (Exception e) {
				if (camera != null) {
					camera.release();
				}
				camera = null;				
				Log.e(tag, "Exception on setting up Camera", e);
			}
		}
	}

	private void attachSurfaceView() {
		// The first attach adds the view at full size. Later attaches take it out and put it back
		// just after each GLSurfaceView child, so it draws above that view.
		if (surfaceView.getParent() == null) {
			addView(
				surfaceView,
				new FrameLayout.LayoutParams(FrameLayout.LayoutParams.FILL_PARENT, FrameLayout.LayoutParams.FILL_PARENT)
			);
		} else {
			removeView(surfaceView);
			for (int i = 0; i < getChildCount(); i++) {
				if (getChildAt(i) instanceof GLSurfaceView) {
					addView(
						surfaceView,
						i + 1,
						new FrameLayout.LayoutParams(
							FrameLayout.LayoutParams.FILL_PARENT,
							FrameLayout.LayoutParams.FILL_PARENT
						)
					);
				}
			}
		}
		// startPreview hides the view again once the preview is running.
		surfaceView.setVisibility(View.VISIBLE);
	}

	public void startPreview() throws IOException {
		// Does nothing unless a camera is open, a preview size is chosen and no preview is
		// running.
		if (camera != null && getContext() != null & !previewing && previewSize != null) {
			Camera.Parameters parameters = camera.getParameters();
			parameters.setPreviewSize(this.previewSize.width, this.previewSize.height);
			
			// Only the device whose Build.MODEL equals "Nexus 4" (any case) gets the extra
			// parameter change, applied before the general configuration.
			if (Build.MODEL.equalsIgnoreCase("Nexus 4")) {
				CameraUtils.applyNexus4Workaround(parameters);
			}
			
			CameraUtils.configureParameters(parameters);
			
			// After an error the camera is released and nulled, and the preview marked stopped, so
			// openCamera can open and set up a fresh one.
			camera.setErrorCallback(new Camera.ErrorCallback() {
				
				@Override
				public void onError(int error, Camera camera) {
					if (CameraPreviewAR.this.camera != null) {
						CameraPreviewAR.this.camera.release();
						CameraPreviewAR.this.camera = null;
						previewing = false;
					}
				}
			});
			
			// Two frame buffers of width * height * 3 / 2 bytes each.
			byte[] callbackBuffer = new byte[this.previewSize.width * this.previewSize.height * 3 / 2];
			camera.addCallbackBuffer(callbackBuffer);
			callbackBuffer = new byte[this.previewSize.width * this.previewSize.height * 3 / 2];
			camera.addCallbackBuffer(callbackBuffer);
			// In buffer mode a frame is delivered only while a queued buffer is free, so
			// onPreviewFrame must queue each buffer again.
			camera.setPreviewCallbackWithBuffer(this);
			
			// The parameters take effect only here, after the callbacks and buffers are set and
			// before the preview starts.
			camera.setParameters(parameters);
			nativeHandle = CameraUtils.createHandle();
			CameraUtils.attachHandle(camera, nativeHandle);
			camera.startPreview();
			previewing = true;
			surfaceView.setVisibility(View.INVISIBLE);
		}
	}

	protected void initSurface(Context context) {
		surfaceView = new SurfaceView(context);
		surfaceHolder = surfaceView.getHolder();
		// Registers this object for surfaceCreated, surfaceChanged and surfaceDestroyed on the new
		// view.
		surfaceHolder.addCallback(this);
		// Push buffers are the surface type that older Android versions need for a camera preview.
		surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
	}

	@Override
	public void addViewToLayout(View view) {
		addView(view);
	}
	
	@Override
	public void destroy() {
		// Releases the camera if it was started. Clearing surfaceActive means openCamera does
		// nothing until a new surfaceCreated.
		if (isStarted()) {
			stop();
		}
		previewing = false;
		surfaceChanged = false;
		surfaceActive = false;
	}
	
	@Override
	public String getName() {
		return "camera";
	}
	
	@Override
	public View getView() {
		return this;
	}

	@Override
	public boolean init(Object world) {
		
		
		// The world argument is not used. This returns false until setCameraParams has chosen a
		// preview size, and otherwise sends that size, core rendering and the current orientation
		// to the native side.
		if (previewSize != null) {
			UpdatePreviewSize(this.previewSize.width, this.previewSize.height);
			SetCoreRendering(true);
			SetCameraLandscape(DeviceUtils.isLandscape(getContext()));
			return true;
		}
		
		return false;
	}

	@Override
	public boolean isStarted() {
		return state == PlatformService.State.STARTED;
	}
	
	// Lays the children out in the preview's aspect ratio; layoutWidth holds the shorter side, layoutHeight the longer one.
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		if (changed && getChildCount() > 0) {
			int layoutWidth = right - left;
			int layoutHeight = bottom - top;
			int temp;

			if (layoutHeight <= layoutWidth) {
				temp = layoutHeight;
				layoutHeight = layoutWidth;
				layoutWidth = temp;
			}

			int previewWidth = layoutHeight;
			int previewHeight = layoutWidth;

			if (previewSize != null) {
				previewWidth = previewSize.width;
				previewHeight = previewSize.height;
			}

			// Example: a 1080x1920 layout keeps 1080 as layoutWidth and 1920 as layoutHeight. A
			// 640x480 preview gives -1280 and -600, and -1280 is smaller, so layoutWidth =
			// 1920/640*480 = 1440. Children are laid out 1440x1920, wider than the view.
			int widthAccuracy = previewWidth - layoutHeight;
			int heightAccuracy = previewHeight - layoutWidth;
			if (widthAccuracy < 0 || heightAccuracy < 0) {
				if (widthAccuracy < heightAccuracy) {
					layoutWidth = (int) ((float) layoutHeight / (float) previewWidth * previewHeight);
				} else {
					layoutHeight = (int) ((float) layoutWidth / (float) previewHeight * previewWidth);
				}
			} else {
				// When the preview is at least as large as the layout on both sides, children get
				// the preview's own size.
				layoutWidth = previewHeight;
				layoutHeight = previewWidth;
			}

			for (int x = 0; x < getChildCount(); x++) {
				View v = getChildAt(x);
				// In portrait the shorter side is the child's width; in landscape the two sides
				// are swapped.
				if (getMeasuredHeight() > getMeasuredWidth()) {
					v.layout(0, 0, layoutWidth, layoutHeight);
				} else {
					v.layout(0, 0, layoutHeight, layoutWidth);
				}
			}
			// FrameLayout would lay the children out again at the full size.
			return;
		}

		super.onLayout(changed, left, top, right, bottom);
	}

	@Override
	public void onPause() {
		// The preview stops only when the activity is finishing and the state is started. The
		// camera itself stays open here.
		if (getContext() instanceof Activity) {
			if (((Activity)getContext()).isFinishing()) {
				if (camera != null && state == PlatformService.State.STARTED) {
					camera.stopPreview();
				}
			}
		}
	}
	
	@Override
	public void onPreviewFrame(byte[] data, Camera camera) {
		// The whole buffer goes to native code, and then the same array is queued again on the
		// held camera.
		Update(data, data.length);
		this.camera.addCallbackBuffer(data);
	}

	@Override
	public void onResume() {
	}

	@Override
	public void onRotationChanged(int rotation) {
		
	}

	@Override
	public void setCameraParams(Camera.Parameters pm) {
		// A null argument leaves the size chosen earlier in place.
		if (pm != null) {
			supportedPreviewSizes = pm.getSupportedPreviewSizes();
			previewSize = findBestSize(supportedPreviewSizes, defaultWidth, defaultHeight);
		}
	}
	
	@Override
	public boolean start() {
		// Returns false while a camera is held. The camera is attached and opened only when the
		// context is an Activity, but true is returned either way.
		if (camera == null) {
			state = PlatformService.State.STARTED;
			if (getContext() instanceof Activity) {
				((Activity)getContext()).runOnUiThread(new Runnable() {
					@Override
					public void run() {
						attachSurfaceView();
						openCamera();
					}
				});
			}
			return true;
		}
		return false;
	}

	@Override
	public void stop() {
		if (camera != null) {
			// The state changes only while a camera is held. The frame callback is cleared before
			// the preview stops and the camera is released, so no more frames reach
			// onPreviewFrame.
			state = PlatformService.State.STOPPED;
			camera.setPreviewCallbackWithBuffer(null);
			camera.stopPreview();
			previewing = false;
			camera.release();
			camera = null;
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceChanged(android.view.SurfaceHolder, int, int, int)
	 */
	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Only records the first change. The size and format are not used.
		if (!surfaceChanged) {
			surfaceChanged = true;
			
		}
	}
	
	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceCreated(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		this.surfaceHolder = holder;
		
		try {
			// A camera opened before the surface existed is given the new surface as its display.
			if (camera != null) {
				camera.setPreviewDisplay(surfaceHolder);
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		
		// Marks the surface as usable and then tries to open the camera if none is held.
		surfaceActive = true;
		openCamera();
		
	}

	/* (non-Javadoc)
	 * @see android.view.SurfaceHolder.Callback#surfaceDestroyed(android.view.SurfaceHolder)
	 */
	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Only clears the flag. An open camera is not stopped or released here.
		surfaceActive = false;
	}
	
		private static native void SetCoreRendering(boolean value);
		private static native void UpdatePreviewSize(int width, int height);
		private static native void SetCameraLandscape(boolean value);
		/**
		 * These are implemented in native code. Update receives the frame bytes and their count.
		 */
		private static native void Update(byte[] frame, int lenght);
}
