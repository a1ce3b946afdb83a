// Stand-in for TakePhoto (com.jph.takephoto, not served by Maven Central): takes a picture with the
// system's camera (ACTION_IMAGE_CAPTURE) or picks one (ACTION_GET_CONTENT image/*), then crops it to
// the aspect in the centre, scales it down to maxPixel and writes it as JPEG, lowering the quality
// until it is under maxSize, to the file of the given Uri.
package com.jph.takephoto.app;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import com.jph.takephoto.compress.CompressConfig;
import com.jph.takephoto.model.CropOptions;

import java.io.ByteArrayOutputStream;
import java.io.FileOutputStream;
import java.io.InputStream;

public class TakePhoto {
	private static final int REQUEST_CAPTURE = 1001;
	private static final int REQUEST_PICK = 1002;

	public interface TakeResultListener {
		void takeSuccess(String imagePath);

		void takeFail(String msg);

		void takeCancel();
	}

	private Fragment fragment;
	private TakeResultListener listener;
	private CompressConfig compressConfig;
	private Uri outPutUri;
	private CropOptions cropOptions;

	public TakePhoto(Fragment fragment, TakeResultListener listener) {
		this.fragment = fragment;
		this.listener = listener;
	}

	/**
	 * showCompressDialog is ignored here, while the library's TakePhoto shows a progress dialog
	 * during compression when it is true.
	 */
	public TakePhoto onEnableCompress(CompressConfig config, boolean showCompressDialog) {
		this.compressConfig = config;
		return this;
	}

	public void onPickFromCaptureWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, outPutUri);
		fragment.startActivityForResult(intent, REQUEST_CAPTURE);
	}

	public void onPickFromGalleryWithCrop(Uri outPutUri, CropOptions options) {
		this.outPutUri = outPutUri;
		this.cropOptions = options;
		Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
		intent.setType("image/*");
		fragment.startActivityForResult(intent, REQUEST_PICK);
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode != REQUEST_CAPTURE && requestCode != REQUEST_PICK) {
			return;
		}
		if (resultCode != Activity.RESULT_OK) {
			listener.takeCancel();
			return;
		}
		Uri source = requestCode == REQUEST_CAPTURE ? outPutUri : (data == null ? null : data.getData());
		if (source == null) {
			listener.takeFail("没有获取到图片");
			return;
		}
		try {
			Bitmap bitmap;
			InputStream in = fragment.getActivity().getContentResolver().openInputStream(source);
			bitmap = BitmapFactory.decodeStream(in);
			in.close();
			if (bitmap == null) {
				listener.takeFail("图片无法读取");
				return;
			}
			bitmap = crop(bitmap);
			bitmap = scale(bitmap);
			byte[] jpeg = compress(bitmap);
			FileOutputStream out = new FileOutputStream(outPutUri.getPath());
			out.write(jpeg);
			out.close();
			listener.takeSuccess(outPutUri.getPath());
		} catch (Exception e) {
			listener.takeFail(e.getMessage());
		}
	}

	// 按比例从中间裁剪
	private Bitmap crop(Bitmap bitmap) {
		// No crop screen is ever shown, while the library's TakePhoto opens a crop activity where
		// the user chooses the area.
		if (cropOptions == null || cropOptions.getAspectX() <= 0 || cropOptions.getAspectY() <= 0) {
			return bitmap;
		}
		int w = bitmap.getWidth();
		int h = bitmap.getHeight();
		int cropW = w;
		int cropH = w * cropOptions.getAspectY() / cropOptions.getAspectX();
		if (cropH > h) {
			cropH = h;
			cropW = h * cropOptions.getAspectX() / cropOptions.getAspectY();
		}
		return Bitmap.createBitmap(bitmap, (w - cropW) / 2, (h - cropH) / 2, cropW, cropH);
	}

	// 最长边缩到 maxPixel 以内
	private Bitmap scale(Bitmap bitmap) {
		if (compressConfig == null || compressConfig.getMaxPixel() <= 0) {
			return bitmap;
		}
		int max = Math.max(bitmap.getWidth(), bitmap.getHeight());
		if (max <= compressConfig.getMaxPixel()) {
			return bitmap;
		}
		float ratio = compressConfig.getMaxPixel() / (float) max;
		return Bitmap.createScaledBitmap(bitmap, Math.max(1, Math.round(bitmap.getWidth() * ratio)),
				Math.max(1, Math.round(bitmap.getHeight() * ratio)), true);
	}

	// 质量逐步降低，直到不超过 maxSize
	private byte[] compress(Bitmap bitmap) {
		int quality = 100;
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		while (compressConfig != null && compressConfig.getMaxSize() > 0
				&& bytes.size() > compressConfig.getMaxSize() && quality > 10) {
			quality -= 10;
			bytes.reset();
			bitmap.compress(Bitmap.CompressFormat.JPEG, quality, bytes);
		}
		return bytes.toByteArray();
	}
}
