// Stand-in for TakePhoto (com.jph.takephoto, not served by Maven Central): a support Fragment that
// owns a TakePhoto, forwards activity results to it and receives its callbacks.
package com.jph.takephoto.app;

import android.content.Intent;
import android.support.v4.app.Fragment;

public class TakePhotoFragment extends Fragment implements TakePhoto.TakeResultListener {
	private TakePhoto takePhoto;

	public TakePhoto getTakePhoto() {
		if (takePhoto == null) {
			takePhoto = new TakePhoto(this, this);
		}
		return takePhoto;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		getTakePhoto().onActivityResult(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void takeSuccess(String imagePath) {
	}

	@Override
	public void takeFail(String msg) {
	}

	@Override
	public void takeCancel() {
	}
}
