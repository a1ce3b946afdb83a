/*
 * Static image helpers: Base64 text of a JPEG-compressed bitmap, the EXIF rotation of an image
 * file, and rotation of a bitmap by a given angle.
 */
package com.elbevel.utils.fileUtils;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.util.Base64;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 图片文件工具
 */
public class FileUtils {

	/**
	 * 图片转成Base64字符串（JPEG，不换行）
	 */
	public static String Bitmap2StrByBase64(Bitmap bitmap) {
		ByteArrayOutputStream bos = new ByteArrayOutputStream();
		// Quality 100 gives the largest JPEG output; any alpha is lost, because JPEG has no alpha
		// channel.
		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, bos);
		// NO_WRAP leaves out line breaks, so the result is one continuous string.
		return Base64.encodeToString(bos.toByteArray(), Base64.NO_WRAP);
	}

	/**
	 * 读取图片Exif中的旋转角度
	 */
	public static int readPictureDegree(String path) {
		// Stays 0 for normal, flipped or transposed orientation, for a missing tag, and when the
		// file cannot be read.
		int degree = 0;
		try {
			ExifInterface exif = new ExifInterface(path);
			int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);
			switch (orientation) {
				case ExifInterface.ORIENTATION_ROTATE_90:
					degree = 90;
					break;
				case ExifInterface.ORIENTATION_ROTATE_180:
					degree = 180;
					break;
				case ExifInterface.ORIENTATION_ROTATE_270:
					degree = 270;
					break;
			}
		} catch (IOException e) {
			e.printStackTrace();
		}
		return degree;
	}

	/**
	 * 按角度旋转图片
	 */
	public static Bitmap rotaingImageView(int angle, Bitmap bitmap) {
		Matrix matrix = new Matrix();
		matrix.postRotate(angle);
		// filter true smooths the result; at 90 or 270 degrees width and height swap, so 400x300
		// becomes 300x400.
		return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}
}
