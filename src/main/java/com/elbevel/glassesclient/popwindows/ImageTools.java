/*
 * Two static, stateless helpers: one scales a Bitmap to an exact size, the other writes a Bitmap
 * to a PNG file.
 */
package com.elbevel.glassesclient.popwindows;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 图片缩放与保存
 */
public class ImageTools {

	/**
	 * 把图片缩放到指定宽高
	 */
	public static Bitmap zoomBitmap(Bitmap bitmap, int width, int height) {
		// Scales to exactly width by height with filtering, so the aspect ratio changes unless the
		// sizes match it. For example, 400x300 scaled to 100x100 is squashed.
		return Bitmap.createScaledBitmap(bitmap, width, height, true);
	}

	/**
	 * 把图片以PNG保存为 path/photoName.png
	 */
	public static void savePhotoToSDCard(Bitmap photoBitmap, String path, String photoName) {
		File photoFile = new File(path, photoName + ".png");
		try {
			FileOutputStream out = new FileOutputStream(photoFile);
			// PNG is lossless, so quality 100 does not change the output. An IOException is only
			// logged, and the method returns normally.
			photoBitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}
}
