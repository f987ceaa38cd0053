package com.km.camera3d.utils;

import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.RectF;
import android.media.ExifInterface;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.IOException;

public class BitmapUtils {

	/**
	 * Fits the whole image inside the target, centred, and keeps its aspect ratio. Uncovered areas
	 * stay transparent. Example: 400x200 into 100x100 is drawn at 100x50, with 25 empty pixels
	 * above and below.
	 */
	public static Bitmap scaleBitmap(Bitmap bitmap, int wantedWidth,
			int wantedHeight) {
		RectF src = new RectF(0, 0, bitmap.getWidth(), bitmap.getHeight());
		RectF dst = new RectF(0, 0, wantedWidth, wantedHeight);
		Matrix m = new Matrix();
		m.setRectToRect(src, dst, Matrix.ScaleToFit.CENTER);

		Bitmap output = Bitmap.createBitmap(wantedWidth, wantedHeight,
				Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(output);
		canvas.drawBitmap(bitmap, m, null);
		return output;
	}


	/**
	 * Orientations 6 and 8 are the EXIF 90 and 270 degree rotations. For them, the raw height is
	 * compared with the requested width and the raw width with the requested height, because the
	 * image is turned upright after decoding.
	 */
	public static int calculateInSampleSize(BitmapFactory.Options options,
			int reqWidth, int reqHeight, int orientation) {
		// Raw height and width of image
		final int height = options.outHeight;
		final int width = options.outWidth;
		// Stays 1 when the image already fits. Example: 4000x3000 against 1000x1000 gives a width
		// ratio of 4 and a height ratio of 3. The smaller, 3, is then cut to 2 below.
		int inSampleSize = 1;

		if (((height > reqWidth) || (width > reqHeight))
				&& ((orientation == ExifInterface.ORIENTATION_ROTATE_270) || (orientation == ExifInterface.ORIENTATION_ROTATE_90))) {
			// Calculate ratios of height and width to requested height and width
			final int heightRatio = Math.round((float) height
					/ (float) reqWidth);
			final int widthRatio = Math.round((float) width
					/ (float) reqHeight);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		} else if ((height > reqHeight) || (width > reqWidth)) {
			// Calculate ratios of height and width to requested height and
			// width
			final int heightRatio = Math.round((float) height
					/ (float) reqHeight);
			final int widthRatio = Math.round((float) width / (float) reqWidth);

			// Choose the smallest ratio as inSampleSize value, this will
			// guarantee
			// a final image with both dimensions larger than or equal to the
			// requested height and width.
			inSampleSize = heightRatio < widthRatio ? heightRatio : widthRatio;
		}
//2,4,8,16 These options must be used
		if (inSampleSize>16) {
			return 16;
		} else if(inSampleSize>8){
			return 8;
		}else if(inSampleSize>4){
			return 4;
		}else if(inSampleSize>2){
			return 2;
		}
		// Only a ratio of 1 or 2 reaches here unchanged. A ratio of 3 or 4 became 2, 5 to 8 became
		// 4, 9 to 16 became 8, and anything larger became 16.
		return inSampleSize;
	}

	/**
	 * imagePath wins when given. Otherwise a gallery Uri is resolved through the MediaStore DATA
	 * column, and any other Uri is used by its path.
	 */
	public static Bitmap decodeSampledBitmap(Context context, int reqWidth,
			int reqHeight, boolean fromGallery, Uri galleryUri,
			String imagePath) {
		BitmapFactory.Options options;
		int inSampleSize = 1;

		String path;

		if (imagePath == null) {
			if (fromGallery) {
				String[] filePathColumn = { MediaStore.Images.Media.DATA };
				Cursor cursor = context.getContentResolver().query(galleryUri,
						filePathColumn, null, null, null);
				String picturePath = null;
				if (cursor.moveToFirst()) {
					picturePath = cursor.getString(cursor
							.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
				}
				cursor.close();
				path = picturePath;
			} else {
				path = galleryUri.getPath();
			}
		} else {
			path = imagePath;
		}

		// Decode bitmap with inSampleSize set
		options = new BitmapFactory.Options();

		// First decode with inJustDecodeBounds=true to check dimensions
		options.inJustDecodeBounds = true;
		// This pass only fills outWidth and outHeight and allocates no pixels, so the sample size
		// can be chosen before the real decode.
		BitmapFactory.decodeFile(path, options);

		// Stays 0 if the EXIF data can't be read, which takes the unrotated branch of the sample
		// calculation.
		int orientation = 0;
		try {
			ExifInterface exif = new ExifInterface(path);

			orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION,
					ExifInterface.ORIENTATION_NORMAL);
		} catch (IOException | NullPointerException e) {
			e.printStackTrace();
		}

		// Calculate inSampleSize
		inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight,
				orientation);
		options.inSampleSize = inSampleSize;

		options.inJustDecodeBounds = false;


        // The second pass decodes pixels at the chosen sample size. It must come after
        // inJustDecodeBounds is reset, or no bitmap is returned.
        Bitmap bitmap = BitmapFactory.decodeFile(path, options);

        return fixOrientation(bitmap, path);
	}

	/**
	 * Rotates only for the EXIF 90, 180 and 270 tags; flips and other tags leave the image as is.
	 * When it rotates, the input bitmap is recycled, so callers must use only the returned one.
	 * Any failure returns the input unchanged.
	 */
	public static Bitmap fixOrientation(Bitmap bitmap, String path) {
		ExifInterface exif;
		int rotation;
		Matrix mat = null;

		float degrees = 0;
		try {

			exif = new ExifInterface(path);
			rotation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			mat = new Matrix();
			if(rotation==ExifInterface.ORIENTATION_ROTATE_90){
				degrees= 90;
			}else if(rotation==ExifInterface.ORIENTATION_ROTATE_180){
				degrees= 180;
			}else if(rotation==ExifInterface.ORIENTATION_ROTATE_270){
				degrees= 270;
			}

			if (degrees != 0) {
				mat.postRotate(degrees);
				Bitmap oriented = Bitmap.createBitmap(bitmap, 0, 0,
						bitmap.getWidth(), bitmap.getHeight(), mat, true);
				bitmap.recycle();
				return oriented;
			}

		} catch (Exception e) {


		}
		return bitmap;

	}
}
