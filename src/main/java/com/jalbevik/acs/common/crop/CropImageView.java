/*
 * A zoomable, rotatable crop view that takes a bitmap either directly (setSourceBitmap) or from a
 * content URI in CropOptions extras (loadImage), shows it through the inherited matrices and
 * overlays a HighlightView crop frame. Loading resets the matrices, builds a BitmapHolder and
 * calls postInitialize, which shows the bitmap and posts a Runnable that builds the frame to the
 * output size and stores it as pendingHighlight. A touch that hits a frame handle resizes the
 * frame; other touches pan or pinch the image matrix. getCroppedImage maps the frame back to
 * bitmap pixels through getRectNew and decodes that region from a JPEG copy of the held bitmap. It
 * then optionally scales and circle-masks the result, writes it to the output URI and rotates it
 * by the view's rotation, so it needs the posted frame setup to have run first.
 */
package com.jalbevik.acs.common.crop;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapRegionDecoder;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.opengl.GLES10;
import android.os.Handler;
import android.util.AttributeSet;
import android.view.MotionEvent;

import app.touch.CropLog;
import support.RoundBitmap;
import app.touch.TouchGestureListener;
import app.util.BitmapUtil;
import app.error.ErrorReporter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileNotFoundException;
import java.io.InputStream;
import java.io.OutputStream;

@SuppressLint("ClickableViewAccessibility")
public class CropImageView extends TransformImageView {
	/**
	 * Constant false: getCroppedImage always takes the region-decode path, and saveOutput copies
	 * the EXIF rotation when an output URI is set and the pixels were not rotated.
	 */
	private static final boolean FORCE_FULL_DECODE = false;

	/**
	 * Set by setSourceBitmap and loadImage; calculateSampleSize, saveOutput and setupFromIntent
	 * use it, so they only work after a load has set it.
	 */
	private Context context;
	private final Handler handler;
	/**
	 * Frame that is drawn, hit-tested and kept in sync with the image matrix; null until the
	 * posted frame setup runs, and cleared again by a full-decode crop.
	 */
	private HighlightView highlightView;

	/**
	 * Frame aspect ratio from the "aspect_x"/"aspect_y" extras; the ratio is enforced only when
	 * both are non-zero.
	 */
	private int aspectX;
	private int aspectY;

	/**
	 * Size limit for the result, applied in getCroppedImage only when both values are positive.
	 */
	private int maxX;
	private int maxY;

	/**
	 * EXIF rotation of the source file, in degrees; given to BitmapHolder, and a positive value
	 * makes saveOutput rotate pixels before writing.
	 */
	private int rotation;
	private BitmapHolder bitmapHolder;
	/**
	 * Frame captured by the posted update; getCroppedImage reads its crop rect, so cropping before
	 * that Runnable runs ends in the caught exception and null.
	 */
	private HighlightView pendingHighlight;
	/**
	 * Passed to HighlightView.handleMotion on every frame drag; true by default.
	 */
	private boolean scaleLocked;
	private boolean circleCrop;

	/**
	 * Only setSourceBitmap assigns these; loadImage reuses whatever values they hold, which are 0
	 * on a fresh view.
	 */
	private int outputWidth;
	private int outputHeight;

	private Uri sourceUri;
	private Uri outputUri;

	/**
	 * Non-null only between a down that hit a frame handle and the following up; while set,
	 * GestureListener leaves the image matrix alone.
	 */
	private HighlightView activeHighlight;
	private int activeHandle;
	private float lastTouchX;
	private float lastTouchY;

	public CropImageView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
		handler = new Handler();
		highlightView = null;
		aspectX = 0;
		aspectY = 0;
		maxX = 0;
		maxY = 0;
		rotation = 0;
		sourceUri = null;
		outputUri = null;
		bitmapHolder = null;
		pendingHighlight = null;
		circleCrop = false;
		scaleLocked = true;
		outputWidth = 0;
		outputHeight = 0;

		// Installs GestureListener; no image or frame exists until setSourceBitmap or loadImage is
		// called.
		initTouchListener();
	}



	private void handleTouchDown(final MotionEvent event) {
		if (highlightView != null) {
			final int edge = highlightView.getHit(event.getX(), event.getY());
			// Hit codes GROW_NONE and MOVE do not start a frame drag. Any other code puts the frame in
			// Grow mode and records the start point.
			if ((edge != HighlightView.GROW_NONE) && (edge != HighlightView.MOVE)) {
				activeHandle = edge;
				activeHighlight = highlightView;
				lastTouchX = event.getX();
				lastTouchY = event.getY();
				activeHighlight.setMode(
					HighlightView.HighlightMode.Grow);
			}
		}
	}

	/**
	 * The delta is measured from the previous event, not from the gesture start, so handleMotion
	 * gets small steps. For example, moves at x=100, 104 and 110 pass deltas 4 and then 6.
	 */
	private void handleTouchMove(final MotionEvent event) {
		if (activeHighlight != null) {
			final float deltaX =
				event.getX() - lastTouchX;
			final float deltaY =
				event.getY() - lastTouchY;
			activeHighlight.handleMotion(activeHandle,
				deltaX, deltaY, scaleLocked);
			lastTouchX = event.getX();
			lastTouchY = event.getY();
			// After resizing, pans the view if the frame now lies past an edge.
			keepInBounds(activeHighlight);
		}
	}

	private void handleTouchUp(final MotionEvent event) {
		if (activeHighlight != null) {
			activeHighlight.setMode(HighlightView.HighlightMode.None);
		}
		activeHighlight = null;
	}

	/**
	 * Encodes at quality 100 into memory so BitmapRegionDecoder can read the held bitmap; the byte
	 * array and the stream both hold the full encoded image.
	 */
	private InputStream toJpegStream(final Bitmap bitmap) {
		final ByteArrayOutputStream os =
			new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, os);
		return new ByteArrayInputStream(os.toByteArray());
	}

	private int calculateSampleSize(final Uri uri)
			throws FileNotFoundException {
		final BitmapFactory.Options options = new BitmapFactory.Options();
		// Reads only the image size, so nothing is allocated for pixels on this pass.
		options.inJustDecodeBounds = true;

		InputStream in = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, options);
		} finally {
			IoUtils.closeQuietly(in);
		}

		final int maxSize = getMaxImageSize();
		int size = 1;
		// Doubles the sample size until both sides fit the texture limit, so the result is a power
		// of two. Example: 5000x3000 with a 4096 limit gives 5000 > 4096, so size 2; then 2500
		// fits, and 2 is returned.
		while (((options.outHeight / size) > maxSize) || ((options.outWidth / size) > maxSize)) {
			size <<= 1;
		}
		return size;
	}

	/**
	 * Recycles the holder's bitmap, so bitmapHolder must not be drawn or cropped again until a new
	 * load replaces it.
	 */
	private void releaseResources() {
		clear();
		if (bitmapHolder != null) {
			bitmapHolder.recycle();
		}

		System.gc();
	}

	private Bitmap toCircularBitmap(final Bitmap source) {
		return RoundBitmap.create(source);
	}

	/**
	 * Draws the source through matrix into cropped and keeps only the pixels inside a circle.
	 */
	private Bitmap drawCircleMask(
		final Bitmap source,
		final Bitmap cropped,
		final Matrix matrix) {
		final Canvas canvas = new Canvas(cropped);
		final Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setFilterBitmap(true);
		paint.setDither(true);
		// Clears the target to fully transparent before the mask is drawn.
		canvas.drawARGB(0x00000000, 0x00000000, 0x00000000, 0x00000000);
		// Circle centre and radius all come from the source width, giving a circle inscribed in a
		// width-by-width square at the top left.
		canvas.drawCircle(source.getWidth() / 2,
			source.getWidth() / 2,
			source.getWidth() / 2,
			paint);
		// SRC_IN keeps the drawn bitmap only where the circle already has coverage.
		paint.setXfermode(
			new PorterDuffXfermode(
				PorterDuff.Mode.SRC_IN));
		canvas.drawBitmap(source, matrix, paint);
		return cropped;

	}

	/**
	 * Returns the passed bitmap unchanged when there is no holder, when the decoder is null or
	 * when any exception is caught and reported.
	 */
	@TargetApi(10)
	private Bitmap decodeRegion(
		Bitmap cropped,
		final Rect cropRect) {
		InputStream is = null;
		try {
			if (bitmapHolder == null) {
				return cropped;
			}

			final Bitmap bm = bitmapHolder.getBitmap();
			is = toJpegStream(bm);

			final BitmapRegionDecoder decoder =
				BitmapRegionDecoder.newInstance(is, false);

			if (decoder != null) {
				final int originalWidth =
					decoder.getWidth();
				final int originalHeight =
					decoder.getHeight();

				if (rotation != 0) {
					final Matrix matrix = new Matrix();
					matrix.setRotate(-rotation);

					final RectF adjusted = new RectF();
					matrix.mapRect(adjusted, new RectF(cropRect));

					final float dx = (adjusted.left < 0.0f) ? originalWidth : 0;
					final float dy = (adjusted.top < 0.0f) ? originalHeight : 0;

					adjusted.offset(dx, dy);

					new Rect(
						(int) adjusted.left,
						(int) adjusted.top,
						(int) adjusted.right,
						(int) adjusted.bottom);
				}

                // Sample size is the product of the per-axis factors, using integer division.
                // Example: 3000x2000 gives xSize 2 and ySize 1, so inSampleSize 2; 2500x2500 gives
                // 2*2 = 4.
                int xSize = 1;
                int ySize = 1;
                if (originalWidth > 1024) {
                    xSize = originalWidth / 1024;
                }
                if (originalHeight > 1024) {
                    ySize = originalHeight / 1024;
                }

				BitmapFactory.Options options = new BitmapFactory.Options();
				options.inJustDecodeBounds = false;
				options.inSampleSize = xSize * ySize;

				// The frame is mapped to held-bitmap pixels through the current view matrices,
				// then clamped to the bitmap bounds so the region passed to the decoder does not
				// reach outside the image.
				Rect cropRectNew = getRectNew();
				//判断cropRectNew值是否正常
                if (cropRectNew.left < 0) {
                    cropRectNew.left = 0;
                }
                if (cropRectNew.top < 0) {
                    cropRectNew.top = 0;
                }
                int right = bm.getWidth();
                if (cropRectNew.right > right) {
                    cropRectNew.right = right;
                }
                int bottom = bm.getHeight();
                if (cropRectNew.bottom > bottom) {
                    cropRectNew.bottom = bottom;
                }

                cropped = decoder.decodeRegion(cropRectNew, options);
                // Frees the decoder's native memory; the decoded region stays valid.
                decoder.recycle();
			}

		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			IoUtils.closeQuietly(is);
		}
		return cropped;
	}

	/**
	 * Measures how far the frame's drawRect sticks out past the view's left/top, as a positive
	 * value, or right/bottom, as a negative value, and pans by that amount. The left and top edges
	 * win when both sides of an axis overflow. Example: a left of -30 against a view left of 0
	 * pans by +30.
	 */
	private void keepInBounds(final HighlightView hv) {
		final Rect r = hv.drawRect;
		final int paddingLeft = Math.max(
			0, getLeft() - r.left);
		final int paddingRight = Math.min(
			0, getRight() - r.right);
		final int paddingTop = Math.max(
			0, getTop() - r.top);
		final int paddingBottom = Math.min(
			0, getBottom() - r.bottom);

		final int paddingX =
			paddingLeft != 0 ? paddingLeft : paddingRight;
		final int paddingY =
			paddingTop != 0 ? paddingTop : paddingBottom;
		if ((paddingX != 0) || (paddingY != 0)) {
			panBy(paddingX, paddingY);
		}
	}

	/**
	 * Called from the full-decode branch of getCroppedImage. It builds an RGB_565 bitmap of the
	 * destination size and draws the held bitmap into it through the holder's rotate matrix,
	 * followed by a mapping from the crop rect to (0,0,srcWidth,srcHeight).
	 */
	private Bitmap cropBitmap(
		final BitmapHolder bitmapHolder,
		Bitmap cropped,
		final Rect cropRect,
		final int srcWidth, final int srcHeight,
		final int destWidth, final int destHeight) {
		System.gc();

		try {
			cropped = Bitmap.createBitmap(
				destWidth, destHeight,
				Bitmap.Config.RGB_565);
			final RectF destRect = new RectF(
				0, 0, srcWidth, srcHeight);
			final Matrix matrix = new Matrix();
			matrix.setRectToRect(
				new RectF(cropRect),
				destRect,
				Matrix.ScaleToFit.FILL);
			// preConcat applies the holder rotation to the bitmap pixels before the crop-rect
			// mapping.
			matrix.preConcat(bitmapHolder.getRotateMatrix());


			// The circle path returns before releaseResources, so the holder bitmap is not
			// recycled in that case.
			if (circleCrop) {
				return drawCircleMask(
					bitmapHolder.getBitmap(),
					cropped,
					matrix);
			}

			final Canvas canvas = new Canvas(cropped);
			canvas.drawBitmap(
				bitmapHolder.getBitmap(),
				matrix,
				null);
		} catch (final OutOfMemoryError e) {
			CropLog.logError(
				"OOM cropping image: " + e.getMessage(), e);
			System.gc();
		}
		releaseResources();
		return cropped;
	}

	public void setHighlightView(final HighlightView hv) {
		// Resets the inherited supplementary matrix before installing the new frame, then redraws.
		suppMatrix.reset();
		highlightView = hv;
		invalidate();
	}

	private void initTouchListener() {
		setOnTouchListener(new GestureListener());
	}

	/**
	 * Routes touches to the frame handlers first; the image is panned or pinched only when no
	 * frame handle is held.
	 */
	class GestureListener extends TouchGestureListener {
		/** 图片的初始矩阵 */
		private Matrix startMatrix = new Matrix();

		@Override
		public void onTouchDown(final MotionEvent e) {
			handleTouchDown(e);
			if(activeHighlight != null){
				return;
			}
			// Snapshots the image matrix at gesture start; onScale scales relative to this
			// snapshot.
			startMatrix.set(getImageMatrix());
		}

		@Override
		public void onTouchUp(final MotionEvent e) {
			handleTouchUp(e);
		}

		@Override
		public void onDrag(final MotionEvent e, final float deltaX, final float deltaY) {
			handleTouchMove(e);
			if(activeHighlight != null){
				return;
			}

			Matrix imgMatrix = new Matrix();
			// The snapshot is refreshed from the current matrix, so the translation adds
			// deltaX/deltaY on top of wherever the image already is.
			startMatrix.set(getImageMatrix());
			imgMatrix.set(startMatrix);
			imgMatrix.postTranslate(deltaX, deltaY);
			setImageMatrix(imgMatrix);
		}

		@Override
		public void onScale(final MotionEvent e, final float oldDist, final float curDist) {
			if(activeHighlight != null){
				return;
			}
			// 缩放的中心点
			float cenX = (e.getX(1) + e.getX(0)) / 2;
			float cenY = (e.getY(1) + e.getY(0)) / 2;
			// 计算缩放比例
			float scale = curDist / oldDist;
			// 计算缩放的矩阵
			Matrix matrix = new Matrix();
			matrix.set(startMatrix);
			matrix.postScale(scale, scale, cenX, cenY);
			setImageMatrix(matrix);
		}
	};

	/**
	 * Rotates the whole bitmap with filtering; the result's width and height swap for 90 and 270.
	 */
	private static Bitmap rotateBitmap(final int rotation, final Bitmap bitmap) {
		final Matrix matrix = new Matrix();
		matrix.postRotate(rotation);
		return Bitmap.createBitmap(
			bitmap, 0, 0,
			bitmap.getWidth(), bitmap.getHeight(),
			matrix, true);
	}

	/**
	 * Writes the crop as a quality-100 JPEG to outputUri, if one is set, and then returns a scaled
	 * copy made by BitmapUtil.
	 */
	private Bitmap saveOutput(Bitmap croppedImage) {
		if (outputUri != null) {
			OutputStream outputStream = null;
			try {
				outputStream = context.getContentResolver().openOutputStream(outputUri);
				if (outputStream != null) {
					// A positive EXIF rotation is applied to a temporary rotated copy, which is
					// written and then recycled; croppedImage itself is not altered.
					if(rotation > 0) {
						Bitmap rotateBitmap = null;
						try {
							Matrix matrix = new Matrix();
							matrix.reset();
							matrix.postRotate(rotation);
							rotateBitmap = Bitmap.createBitmap(croppedImage, 0, 0,
									croppedImage.getWidth(), croppedImage.getHeight(),
									matrix, true);
							rotateBitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
						} catch (Exception e){
							ErrorReporter.getInstance().report(e);
						} finally {
							if (rotateBitmap != null && rotateBitmap != croppedImage && !rotateBitmap.isRecycled()) {
								rotateBitmap.recycle();
							}
						}
					} else {
						croppedImage.compress(Bitmap.CompressFormat.JPEG, 100, outputStream);
					}
				}
			} catch (final Exception e) {
				ErrorReporter.getInstance().report(e);
			} finally {
				IoUtils.closeQuietly(outputStream);
			}

			// Copies the source file's EXIF rotation onto the output file when the pixels were
			// written unrotated.
			if (!FORCE_FULL_DECODE && rotation <= 0) {
				IoUtils.copyExifRotation(
						IoUtils.getFileFromUri(context.getContentResolver(), sourceUri),
						IoUtils.getFileFromUri(context.getContentResolver(), outputUri));
			}
		}

		// Runs whether or not a file was written, so the returned bitmap can differ in size from
		// what was saved.
		croppedImage = BitmapUtil.getInstance().scale(croppedImage, 102400.0F);

		return croppedImage;
	}

	public Bitmap getCroppedImage() {
		try {
			// Throws if the posted frame setup has not run yet; the catch below then returns null.
			final Rect r = pendingHighlight.getCropRect();

			int width = r.width();
			int height = r.height();

			int outWidth = width;
			int outHeight = height;
			// Shrinks the result to fit maxX by maxY while keeping the frame's ratio. Example:
			// 800x600 with max 400x400 gives ratio 1.333; 1 is not greater, so outHeight =
			// 400/1.333 + 0.5 → 300, giving 400x300.
			if ((maxX > 0) && (maxY > 0)
					&& ((width > maxX) || (height > maxY))) {
				final float ratio = (float) width / height;
				outWidth = maxX;
				outHeight = maxY;
				if (((float) maxX / maxY) > ratio) {
					outWidth = (int) ((maxY * ratio) + 0.5f);
				} else {
					outHeight = (int) ((maxX / ratio) + 0.5f);
				}
			}

			Bitmap croppedReturn = null;

			if (FORCE_FULL_DECODE &&
				(bitmapHolder != null)) {
				croppedReturn = cropBitmap(
					bitmapHolder,
					null, r,
					width, height,
					outWidth, outHeight);
				if (croppedReturn != null) {
					setImageBitmapResetBase(croppedReturn, true);
					center(true, true);
					highlightView = null;
				}
			} else {
				croppedReturn = null;
				croppedReturn = decodeRegion(croppedReturn, r);
				if ((croppedReturn != null) && ((outWidth != width) || (outHeight != height))) {
					// The region comes unrotated; rotateBitmap below turns it to the frame's sides.
					final boolean sideways = (getRotate() % 180) == 90;
					// Example: a view rotation of 90 with an output of 400x300 scales the region
					// to 300x400, which the final rotation turns back to 400x300.
					croppedReturn = Bitmap.createScaledBitmap(croppedReturn, sideways ? outHeight : outWidth, sideways ? outWidth : outHeight, true);
				}
				if (circleCrop) {
					croppedReturn = toCircularBitmap(croppedReturn);
				}
			}

			// The file is written before the view rotation is applied, so only the returned bitmap
			// carries the user's rotation.
			croppedReturn = saveOutput(croppedReturn);
			croppedReturn = rotateBitmap(getRotate(), croppedReturn);
			return croppedReturn;
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
			return null;
		}
	}

	/**
	 * Clears the source and output URIs, so saveOutput writes no file; rotation keeps its previous
	 * value, which is 0 on a fresh view.
	 */
	public void setSourceBitmap(final Context context, Bitmap bitmap, final int outputWidth, final int outputHeight) {
		try {
			this.outputWidth = outputWidth;
			this.outputHeight = outputHeight;
			this.context = context;
			suppMatrix.reset();
			baseMatrix.reset();
			displayMatrix.reset();
			highlightView = null;
			final Matrix originalMatrix = getImageMatrix();
			originalMatrix.reset();
			setupFromBmp(bitmap);
			postInitialize(outputWidth, outputHeight);
			// Snapshot of the starting image matrix; getScaleInit reads its scale to map the frame
			// back to the image.
			initMatrix = new Matrix(getImageMatrix());
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	/**
	 * Uses the stored outputWidth/outputHeight; if both are still 0, the posted update builds no
	 * frame.
	 */
	public void loadImage(final Context context, final CropOptions cropOptions) {
		try {
			this.context = context;
			suppMatrix.reset();
			baseMatrix.reset();
			displayMatrix.reset();
			highlightView = null;
			final Matrix originalMatrix = getImageMatrix();
			originalMatrix.reset();
			setupFromIntent(cropOptions);
			postInitialize(outputWidth, outputHeight);
			initMatrix = new Matrix(getImageMatrix());
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	private void setupFromBmp(Bitmap bitmap) {
		outputUri = null;
		sourceUri = null;

		bitmapHolder = new BitmapHolder(bitmap, rotation);
	}

	/**
	 * Each extra is read only if present, so missing keys keep earlier values. A wrong type throws
	 * ClassCastException, which loadImage reports.
	 */
	private void setupFromIntent(CropOptions cropOptions) {
		Integer xInt = (Integer)cropOptions.extras.get("aspect_x");
		if (xInt != null)
			aspectX = xInt;

		Integer yInt = (Integer)cropOptions.extras.get("aspect_y");
		if (yInt != null)
			aspectY = yInt;

		xInt = (Integer)cropOptions.extras.get("max_x");
		if (xInt != null)
			maxX = xInt;
		yInt = (Integer)cropOptions.extras.get("max_y");
		if (yInt != null)
			maxY = yInt;

		Boolean isCircleCrop = (Boolean)cropOptions.extras.get("is_circle_crop");
		if (isCircleCrop != null)
			circleCrop = isCircleCrop;

		outputUri = (Uri)cropOptions.extras.get("EXTRA_OUTPUT");

		sourceUri = (Uri)cropOptions.extras.get("source");
		// Without a source URI no bitmap is decoded and bitmapHolder keeps its previous value.
		if (sourceUri == null) {
			return;
		}

		// 获得源图的旋转角度
		rotation = IoUtils.getExifRotation(IoUtils.getFileFromUri(context.getContentResolver(), sourceUri));

		InputStream is = null;
		try {
			// 按最大纹理尺寸计算采样率
			final int sampleSize = calculateSampleSize(sourceUri);
			is = context.getContentResolver().openInputStream(sourceUri);
			final BitmapFactory.Options option = new BitmapFactory.Options();
			// 1/sampleSize的图做缩略图
			option.inSampleSize = sampleSize;
			final Bitmap bitmap = BitmapFactory.decodeStream(is, null, option);
			bitmapHolder = new BitmapHolder(bitmap, rotation);

		} catch (final Exception e) {
			ErrorReporter.getInstance().report(e);
		} finally {
			IoUtils.closeQuietly(is);
		}
	}

	/**
	 * Builds the crop frame in held-bitmap coordinates and installs it, posting the work to the
	 * handler so it runs after the current message.
	 */
	private class HighlightUpdater {
		private CropImageView cropView;

		public HighlightUpdater(final CropImageView cropView) {
			this.cropView = cropView;
		}

		private void updateHighlight(final int outWidth, final int outHeight) {
			if (bitmapHolder == null) {
				return;
			}

			HighlightView hv = null;

			if (circleCrop) {
				hv = new CircleHighlightView(cropView);
			} else {
				hv = new HighlightView(cropView);
			}

			final int width = bitmapHolder.getWidth();
			final int height = bitmapHolder.getHeight();

			final Rect imageRect = new Rect(0, 0, width, height);

			int x = 0;
			int y = 0;

            int max = Math.max(outWidth, outHeight);
            // With non-negative sizes this is zero only when both output sizes are 0; then no
            // frame is created.
            if (max == 0) {
                return;
            }
            // 截取框按输出宽高的比例，取能放入图片的最大尺寸的 0.8 倍
            final float fit = Math.min((float) width / outWidth, (float) height / outHeight) * 0.8F;
            // Example: a 2000x1000 bitmap with output 500x500 gives fit = min(4, 2) * 0.8 = 1.6,
            // so the frame is 800x800.
            int cropWidth = (int)(outWidth * fit);
            int cropHeight = (int)(outHeight * fit);

            if (!circleCrop) {
                // Aspect extras override the output ratio by shrinking one side. Example: 16:9 on
                // 800x800 gives height 800*9/16 = 450.
                if ((aspectX != 0) && (aspectY != 0)) {
                    if (aspectX > aspectY) {
                        cropHeight = (cropWidth * aspectY) / aspectX;
                    } else {
                        cropWidth = (cropHeight * aspectX) / aspectY;
                    }
                }
            }

			// Centres the frame in the bitmap. In the 800x800 example this gives x = 600 and y =
			// 100.
			x = (width - cropWidth) / 2;
			y = (height - cropHeight) / 2;

			final RectF cropRect = new RectF(x, y,
				x + cropWidth,
				y + cropHeight);
			// The frame maps from bitmap space to the screen through the unrotated matrix; zoomTo
			// and onLayout reset it to the same matrix.
			final Matrix matrix = cropView.getUnrotatedMatrix();
			hv.setup(matrix, imageRect, cropRect,
				(aspectX != 0) && (aspectY != 0));
			cropView.setHighlightView(hv);
		}

		public void scheduleUpdate(final int outWidth, final int outHeight) {
			// The handler was made in the constructor, so this runs on that thread's looper.
			handler.post(new Runnable() {
				@Override
				public void run() {
					try {
						updateHighlight(
								outWidth, outHeight);
						cropView.invalidate();
						if (cropView.highlightView != null) {
							pendingHighlight =
								cropView.highlightView;
							pendingHighlight.setFocus(true);
						}
					} catch (Exception e) {
						ErrorReporter.getInstance().report(e);
					}
				}
			});
		}

	}

	private void postInitialize(int outWidth, int outHeight) {
		setImageRotateBitmapResetBase(bitmapHolder, true);

		final HighlightUpdater updater =
			new HighlightUpdater(this);
		updater.scheduleUpdate(outWidth, outHeight);
	}

	/**
	 * glGetIntegerv leaves the zero-filled array at 0 when it reports nothing, and 2048 is used
	 * then; otherwise the limit is capped at 4096.
	 */
	private int getMaxImageSize() {
		int textureLimit = getMaxTextureSize();
		if (textureLimit == 0) {
			return 2048;
		} else {
			return Math.min(textureLimit, 4096);
		}
	}

	private int getMaxTextureSize() {
		final int[] maxTextureSize = new int[1];
		GLES10.glGetIntegerv(GLES10.GL_MAX_TEXTURE_SIZE,
				maxTextureSize, 0);
		return maxTextureSize[0];
	}

	/**
	 * 向右旋转90度
	 */
	public void rotateRight() {
		Matrix matrix = new Matrix();
		matrix.set(getImageMatrix());
		final int width = getWidth();
		final int height = getHeight();
		// Rotates the displayed matrix about the view centre; getRotate later reads the angle back
		// from this matrix.
		matrix.postRotate(90, width / 2, height / 2);
		setImageMatrix(matrix);
	}

	/**
	 * 向左旋转90度
	 */
	public void rotateLeft() {
		Matrix matrix = new Matrix();
		matrix.set(getImageMatrix());
		matrix.postRotate(-90, getWidth() / 2, getHeight() / 2);
		setImageMatrix(matrix);
	}

	/**
	 * 水平翻转
	 */
	public void flipHorizontal() {
		if (bitmapHolder == null)
			return;

		Bitmap bitmap = bitmapHolder.getBitmap();
		if (bitmap == null)
			return;
		int width = bitmap.getWidth();
		int height = bitmap.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale(-1, 1);
		// The mirrored copy replaces the holder's bitmap, so later crops read the flipped pixels.
		Bitmap newbitmap = Bitmap.createBitmap(bitmap, 0, 0, width, height, matrix, true);

		bitmapHolder.setBitmap(newbitmap);
		setImageBitmap(newbitmap);
	}

	public void scale(final float scale) {
		try {
			if (highlightView == null) return;

			final Rect rect = highlightView.drawRect;

			final float centerX = rect.exactCenterX();
			final float centerY = rect.exactCenterY();

			final Matrix matrix = new Matrix();

			//缩放原图
			matrix.set(getImageMatrix());
			// Zooms about the frame's centre so the frame stays over the same image point.
			matrix.postScale(scale, scale, centerX, centerY);
			setImageMatrix(matrix);
		} catch (Exception e) {
			ErrorReporter.getInstance().report(e);
		}
	}

	public Rect getHighlightViewRect(){
		if (highlightView == null){
			return null;
		}

		// 截取框相对于原图的位置
		final Rect highRect = highlightView.getScaledCropRect(1F);
		int highWidth = 0;
		int highHeigth = 0;

		final int rotate = getRotate();
		//旋转的时候已截取内容的原图的真实宽度、高度
		if (rotate == 0 || rotate == 180) {
			highWidth = highRect.right - highRect.left;
			highHeigth = highRect.bottom - highRect.top;
		} else {
			highWidth = highRect.bottom - highRect.top;
			highHeigth = highRect.right - highRect.left;
		}

		//根据放大倍数，计算放大后原图的宽度、高度
		final float scale = getScaleInit();
		int width = (int) (highWidth * scale);
		int heigth = (int) (highHeigth * scale);

		//居中显示,计算left和top的位置
		int left = (getWidth() - width) / 2;
		int top = (getHeight() - heigth) / 2;

		//图片显示的截取内容的区域
		return new Rect(left, top, width + left, top + heigth);
	}

	/**
	 * Screen rect of the displayed image, built from the matrix translation and the drawable
	 * bounds times the current scale; which translation part gives each edge depends on the
	 * rotation. Throws if no drawable is set.
	 */
	public Rect getImageRect() {
		//取得原图矩阵
		final Drawable drawable = getDrawable();
		Rect rect = drawable.getBounds();
		final Matrix m = getImageMatrix();
		float[] values = new float[9];
		//矩阵的元素开放出来
		m.getValues(values);
		//bitmap的放大倍数
		final float scale = getScaleNew();
		final int widthOld = rect.width();
		final int heigthOld = rect.height();

		int left = 0;
		int right = 0;
		int top = 0;
		int bottom = 0;

		//根据矩阵得到，原图左、右、上、下的位置
		float degrees = getRotate();
		if (degrees == 0){
			left = (int) values[Matrix.MTRANS_X];
			right = (int) (left + widthOld * scale);
			top = (int) values[Matrix.MTRANS_Y];
			bottom = (int) (top + heigthOld * scale);
		} else if (degrees == 90) {
			left = (int) values[Matrix.MTRANS_Y];
			right = (int) (left + widthOld * scale);
			top = getHeight() - (int) values[Matrix.MTRANS_X];
			bottom = getHeight() - (int) (values[Matrix.MTRANS_X] - heigthOld * scale);
		} else if (degrees == 180) {
			left = getWidth() - (int) values[Matrix.MTRANS_X];
			right = (int) (left + widthOld * scale);
			top = getHeight() - (int) values[Matrix.MTRANS_Y];
			bottom = (int) (top + heigthOld * scale);
		} else if (degrees == 270) {
			left = getWidth() - (int) values[Matrix.MTRANS_Y];
			right = (int) (left + widthOld * scale);
			top = (int) values[Matrix.MTRANS_X];
			bottom = (int) (top + heigthOld * scale);
		}

		return new Rect(left, top, right, bottom);
	}

	public int getRotate(){
		final Matrix m = getImageMatrix();
		float[] values = new float[9];
		//矩阵的元素开放出来
		m.getValues(values);

		// 获得 y 方向的斜切系数
		float skewY = values[Matrix.MSKEW_Y];
		// 获得 x 方向的缩放系数
		float scaleX = values[Matrix.MSCALE_X];

		// For rotation by θ at scale s, scaleX = s·cosθ and skewY = s·sinθ. Any matrix that fails
		// the three exact tests, including one where both are zero, reports 270.
		if (skewY == 0 && scaleX > 0){
			return 0;
		} else if (skewY == 0 && scaleX < 0){
			return 180;
		} else if (scaleX == 0 && skewY > 0){
			return 90;
		} else {
			return 270;
		}
	}

	public float getScaleInit(){
		float[] values = new float[9];
		//矩阵的元素开放出来
		initMatrix.getValues(values);

		// 获得 y 方向的斜切系数
		float skewY = values[Matrix.MSKEW_Y];
		// 获得 x 方向的缩放系数
		float scaleX = values[Matrix.MSCALE_X];

		// At a right angle one of the two terms is 0, so the sum's magnitude is the scale.
		// Example: 90° at scale 2 gives 0 + 2 = 2. At other angles the sum is not the scale.
		return Math.abs(skewY + scaleX);
	}

	@Override
	public float getScaleNew(){
		final Matrix m = getImageMatrix();
		float[] values = new float[9];
		//矩阵的元素开放出来
		m.getValues(values);

		// 获得 y 方向的斜切系数
		float skewY = values[Matrix.MSKEW_Y];
		// 获得 x 方向的缩放系数
		float scaleX = values[Matrix.MSCALE_X];

		return Math.abs(skewY + scaleX);
	}

	/**
	 * The frame's offset from the image's top-left corner in screen pixels, divided by the current
	 * scale, gives held-bitmap pixels. Example: image left 100, frame left 300 and scale 2 give
	 * bitmap x 100.
	 */
	private Rect getRectNew() {
		final Rect rectInit = getImageRect();

		final float scaleNew = getScaleNew();

		final Rect rectNew = getHighlightViewRect();
		int left = rectNew.left - rectInit.left;
		int top = rectNew.top - rectInit.top;
		int right = left + rectNew.width();
		int bottom = top + rectNew.height();

		return new Rect((int) (left / scaleNew),
				(int) (top / scaleNew),
				(int) (right / scaleNew),
				(int) (bottom / scaleNew));
	}

	@Override
	protected void postTranslate(float distanceX, float distanceY) {
		super.postTranslate(distanceX, distanceY);
		//矫正HighlightView的矩阵
		if(highlightView == null) return;
		// Moves the frame with the image so panning keeps it over the same pixels.
		highlightView.matrix.postTranslate(distanceX, distanceY);
		highlightView.invalidate();
	}

	@Override
	protected void zoomTo(float scale, float cenX, float cenY) {
		super.zoomTo(scale, cenX, cenY);
		//矫正HighlightView的矩阵
		if(highlightView == null) return;
		// After a zoom the frame takes the unrotated matrix again rather than adding the zoom
		// step.
		highlightView.matrix.set(getUnrotatedMatrix());
		highlightView.invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		try {
			super.onDraw(canvas);
			if (highlightView != null) {
				highlightView.draw(canvas);
			}
		} catch (Exception e){
			ErrorReporter.getInstance().report(e);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (bitmapDisplayed.getBitmap() == null) {
			return;
		}

		if (highlightView == null) {
			return;
		}

		// Re-syncs the frame with the new layout; a focused frame is also pushed back inside the
		// view.
		highlightView.matrix.set(getUnrotatedMatrix());
		highlightView.invalidate();
		if (highlightView.hasFocus()) {
			keepInBounds(highlightView);
		}
	}

	/**
	 * Takes effect on the next frame drag.
	 */
	public void setScaleLocked(final boolean scaleLocked) {
		this.scaleLocked = scaleLocked;
	}
}
