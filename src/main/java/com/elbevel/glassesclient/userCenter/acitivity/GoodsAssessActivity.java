/*
 * Runs a screen for rating and reviewing one order, with up to four attached photos. On start it
 * posts the order id to the server (request 53), and the reply fills in either a single product or
 * a frame-plus-lens pair. Photos come back from the picker via onActivityResult. Each photo is
 * scaled down, rotated upright, shown in the grid and uploaded at once as Base64 (request 52); the
 * server's reference for it is stored on that PicBean. Submitting validates the text, then posts
 * the rating, text and photo references (request 51). All three replies come back through
 * mHandler, keyed by msg.arg1.
 */
package com.elbevel.glassesclient.userCenter.acitivity;

import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.RatingBar.OnRatingBarChangeListener;
import android.widget.TextView;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.base.MyBaseAdapter;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.popwindows.ImageTools;
import com.elbevel.glassesclient.popwindows.ImgPickerPopupwindow;
import com.elbevel.glassesclient.shoppingCar.bean.OrderDetailsBean;
import com.elbevel.glassesclient.userCenter.bean.PicBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.emoji.EmojiEditText;
import com.elbevel.utils.fileUtils.FileUtils;
import com.elbevel.utils.formUtils.FormUtils;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;
import com.elbevel.utils.view.NoscrollGridView;

import it.sephiroth.android.library.picasso.Picasso;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.afinal.simplecache.ACache;

public class GoodsAssessActivity extends BaseActivity implements
		OnClickListener {
	private NoscrollGridView gv_pic;
	/**
	 * Backs the photo grid; each entry holds the shown bitmap and, once its upload reply arrives,
	 * the server's reference used when submitting.
	 */
	private List<PicBean> list;
	private GoodsAssessAdapter adapter;
	private RatingBar rb_xing;
	private EmojiEditText tv_info;
	private TextView tv_submit;
	private View ll_lens;
	private ACache mCache;
	// 选择图片
	private ImgPickerPopupwindow imgpop;
	private String Tag = "GoodsAssessActivity";
	/**
	 * Set from the "qr" extra; when it equals "qr", a successful submit also opens
	 * MyOrderActivity.
	 */
	private String qr = "";
	private String orderId;
	OrderDetailsBean orderDetailsBean;
	String base64;
	private ImageView iv_goods;
	private ImageView iv_lens;
	private TextView tv_title;
	private TextView tv_no;
	private TextView tv_price;
	private TextView tv_lens_title;
	private TextView tv_lens_no;
	private TextView tv_lens_price;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_goods_assess);
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
			// 透明状态栏
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);
			tintManager.setStatusBarTintEnabled(true);
			// 设置状态栏背景色
			tintManager.setStatusBarTintResource(R.color.mainColor);
		}

		// Both extras are optional, so qr keeps its empty default and orderId may stay null if the
		// caller omits them.
		if (getIntent().hasExtra("qr")) {
			qr = getIntent().getStringExtra("qr");
		}
		if (getIntent().hasExtra("orderId")) {
			orderId = getIntent().getStringExtra("orderId");
		}
		mCache = ACache.get(this);
		findViewById(R.id.iv_back).setOnClickListener(this);
		findViewById(R.id.ll_add_pic).setOnClickListener(this);
		initView();
		// The details must load before submitting, since orderEvaluate reads orderDetailsBean.
		getOrderDetails(orderId);
	}

	private void initView() {
		imgpop = new ImgPickerPopupwindow(this,
				findViewById(R.id.ll_parent), null, null);

		gv_pic = (NoscrollGridView) findViewById(R.id.gv_pic);
		gv_pic.setSelector(new ColorDrawable(Color.TRANSPARENT));

		list = new ArrayList<PicBean>();
		rb_xing = (RatingBar) findViewById(R.id.rb_xing);
		// Keeps the rating at one star or more: any change to 0 is pushed straight back to 1.
		rb_xing.setOnRatingBarChangeListener(new OnRatingBarChangeListener() {
			@Override
			public void onRatingChanged(RatingBar ratingBar, float rating,
					boolean fromUser) {
				if (rating == 0) {
					rb_xing.setRating(1);
				}
			}
		});

		adapter = new GoodsAssessAdapter(this, list);
		gv_pic.setAdapter(adapter);
		tv_info = (EmojiEditText) findViewById(R.id.tv_info);
		tv_submit = (TextView) findViewById(R.id.tv_submit);
		tv_submit.setOnClickListener(this);
		ll_lens = findViewById(R.id.ll_lens);
		iv_goods = (ImageView) findViewById(R.id.iv_goods);
		iv_lens = (ImageView) findViewById(R.id.iv_lens);
		tv_title = (TextView) findViewById(R.id.tv_frame_title);
		tv_price = (TextView) findViewById(R.id.tv_price);
		tv_no = (TextView) findViewById(R.id.tv_no);

		tv_lens_title = (TextView) findViewById(R.id.tv_lens_title);
		tv_lens_price = (TextView) findViewById(R.id.tv_lens_price);
		tv_lens_no = (TextView) findViewById(R.id.tv_lens_no);
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.iv_back:
			finish();
			break;
		case R.id.ll_add_pic:
			// Caps attachments at four, matching the four photo fields (photoOne to photoFour)
			// sent on submit.
			if (list.size() == 4) {
				ToastUtils.disPlayShort(GoodsAssessActivity.this, "最多只能添加4张图片");
				return;
			}
			imgpop.show();
			break;
		case R.id.tv_submit:
			orderEvaluate();
			break;
		default:
			break;
		}
	}

	/**
	 * Grid adapter over the shared list; myList is the same list object passed in, so removals
	 * here also change what orderEvaluate sends.
	 */
	class GoodsAssessAdapter extends MyBaseAdapter {

		public GoodsAssessAdapter(Context context, List list) {
			super(context, list);
		}

		@Override
		public int itemLayoutRes() {
			return R.layout.item_goods_assess;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent, ViewHolder holder) {
			ImageView iv_img = holder.obtainView(convertView,
					R.id.iv_img);
			ImageView iv_off = holder.obtainView(convertView,
					R.id.iv_off);
			PicBean item = (PicBean) getItem(position);
			iv_img.setImageBitmap(item.getBitmap());
			// Tapping the remove icon drops that entry and redraws the grid; the bound position is
			// captured at bind time.
			iv_off.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					myList.remove(getItem(position));
					notifyDataSetChanged();
				}
			});
			return convertView;
		}

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == RESULT_OK) {
			switch (requestCode) {
			// Request 0 reads the camera's output from the fixed path image.jpg in external
			// storage.
			case 0:
				Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/image.jpg");
				
				// Scales both sides down by five, e.g. a 4000x3000 photo becomes 800x600, before
				// the original is recycled.
				Bitmap newBitmap = ImageTools.zoomBitmap(bitmap,bitmap.getWidth() / 5, bitmap.getHeight() / 5);
				// 释放原始图片占用的内存，防止out of memory异常发生
				bitmap.recycle();
				PicBean bean = new PicBean();
				// The angle comes from the saved file's metadata, so the scaled bitmap is turned
				// upright before it is shown or uploaded.
				int angle = 
						FileUtils.readPictureDegree(Environment.getExternalStorageDirectory() + "/image.jpg");
				 newBitmap = FileUtils.rotaingImageView(angle, newBitmap);
				bean.setBitmap(newBitmap);
				// The photo is added before its upload starts, so the request 52 reply can attach
				// its reference to the last list entry.
				list.add(bean);
				adapter.notifyDataSetChanged();
				
				ImageTools.savePhotoToSDCard(newBitmap,Environment.getExternalStorageDirectory().getAbsolutePath(), String.valueOf(System.currentTimeMillis()));
				
				updataImg(FileUtils.Bitmap2StrByBase64(newBitmap));
				break;
			// Request 1 is a gallery pick; the URI comes back in the result intent.
			case 1:
				// 选择照片
				ContentResolver resolver = getContentResolver();
				// 照片的原始资源地址
				Uri originalUri = data.getData();
				try {
					// 使用ContentProvider通过URI获取原始图片
					Bitmap photo = MediaStore.Images.Media.getBitmap(resolver,
							originalUri);
					if (photo != null) {
						Bitmap smallBitmap = ImageTools.zoomBitmap(photo,
								photo.getWidth() / 5, photo.getHeight() / 5);
						
						photo.recycle();
						PicBean bean1 = new PicBean();
						Cursor cursor = resolver.query(originalUri,
								new String[] { MediaStore.Images.ImageColumns.ORIENTATION }, null, null, null);
						// Reads the rotation from the media store's orientation column, using 0
						// when the cursor is null or empty.
						int angle2 = cursor != null && cursor.moveToFirst() ? cursor.getInt(0) : 0;
						if (cursor != null) {
							cursor.close();
						}
						smallBitmap = FileUtils.rotaingImageView(angle2, smallBitmap);
						
						bean1.setBitmap(smallBitmap);

						list.add(bean1);
						adapter.notifyDataSetChanged();
						updataImg(FileUtils.Bitmap2StrByBase64(smallBitmap));
					}
					// The break sits inside the try, so after an exception control falls through
					// to the default case, which does nothing.
					break;
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				}

			default:
				break;
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 图片根据效果裁剪
	 */
	public void cropImage(Uri uri, int outputX, int outputY, int requestCode) {
		Intent intent = new Intent("com.android.camera.action.CROP");
		intent.setDataAndType(uri, "image/*");
		intent.putExtra("crop", "true");
		intent.putExtra("aspectX", 1);
		intent.putExtra("aspectY", 1);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("outputFormat", "JPEG");
		intent.putExtra("noFaceDetection", true);
		intent.putExtra("return-data", true);
		startActivityForResult(intent, requestCode);
	}

	/**
	 * Receives replies to all three posts; msg.arg1 carries the request code (51 submit, 52 photo
	 * upload, 53 order details) and msg.obj the JSON text.
	 */
	Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case Global.SUCCESS:
				// The loading dialog is closed for every reply, success or failure, before the
				// body is parsed.
				cancelLD();
				switch (msg.arg1) {
				case 51:
					BaseBean bean = new Gson().fromJson(msg.obj.toString(),
							BaseBean.class);
					LogUtil.logWrite(Tag, msg.obj.toString());
					ToastUtils.disPlayShort(GoodsAssessActivity.this,
							bean.getPromptInfor());
					switch (bean.getStatus()) {
					// Status 2 means the review was accepted: result code 88 goes back to the
					// caller, and the screen closes.
					case 2:
						setResult(88);
						if (qr.equals("qr")) {
							startActivity(new Intent(GoodsAssessActivity.this,MyOrderActivity.class).putExtra("mark", "5"));
						}
						finish();
						break;

					default:
						break;
					}
					break;
				case 52:
					PicResultBean picResultBean = new Gson().fromJson(
							msg.obj.toString(), PicResultBean.class);
					LogUtil.logWrite(Tag, msg.obj.toString());
					switch (picResultBean.getStatus()) {
					case 1:
						// Stores the returned reference on the newest photo, which works because
						// each upload starts right after its photo is appended.
						list.get(list.size()-1).setPic(picResultBean.getMessage1());
						break;
					default:
						break;
					}
					break;
				case 53:
					orderDetailsBean = new Gson().fromJson(msg.obj.toString(), OrderDetailsBean.class);
					LogUtil.logWrite(Tag, msg.obj.toString());
					switch (orderDetailsBean.getStatus()) {
					case 1:
						// message1 "0" marks a single product; any other value is a
						// frame-plus-lens order with separate image paths in message2 and
						// message3.
						if ("0".equals(orderDetailsBean.getMessage1())) {
							ll_lens.setVisibility(View.GONE);
							Picasso
							.with(mContext)
							.load("http://203.0.113.10:8176" + orderDetailsBean.getEntityList().getGoodLogo().replace("\\", "/"))
							.placeholder(R.mipmap.cart_img).error(R.mipmap.cart_img)
							.into(iv_goods);
					tv_title.setText(orderDetailsBean.getEntityList()
							.getGoodName());
					tv_no.setText("数量：" + orderDetailsBean.getEntityList()
							.getGoodTotalNum());
					tv_price.setText(orderDetailsBean.getEntityList()
							.getGoodTotalPrice() + "");
							
						} else {
							ll_lens.setVisibility(View.VISIBLE);

							Picasso
									.with(mContext)
									.load("http://203.0.113.10:8176"
											+ orderDetailsBean
													.getMessage2().replace("\\", "/"))
									.placeholder(R.mipmap.cart_img).error(R.mipmap.cart_img)
									.into(iv_goods);
							Picasso
									.with(mContext)
									.load("http://203.0.113.10:8176"
											+ orderDetailsBean
													.getMessage3().replace("\\", "/"))
									.placeholder(R.mipmap.cart_img).error(R.mipmap.cart_img)
									.into(iv_lens);
							// For frame-plus-lens orders the total counts frames and lenses
							// together, so each row shows half: a total of 2 shows 1 on each row.
							tv_no.setText("数量：" + orderDetailsBean.getEntityList()
									.getGoodTotalNum() / 2);
							tv_price.setText(orderDetailsBean.getEntityList()
									.getFramesPrice() + "");
							tv_title.setText(orderDetailsBean.getEntityList()
									.getFramesName());
							tv_lens_title.setText(orderDetailsBean.getEntityList()
									.getLensName());
							tv_lens_no.setText("数量："
									+ orderDetailsBean.getEntityList()
											.getGoodTotalNum() / 2);
							tv_lens_price.setText(orderDetailsBean
									.getEntityList().getLensPrice()
									+ "");
						}
						
						break;

					default:
						break;
					}
					break;

				default:
					break;
				}

				break;
			case Global.FAIL:
				cancelLD();
				break;
			default:
				break;
			}
		}
	};

	/**
	 * 
	 * 商品评价
	 */
	public void orderEvaluate() {
		// Rejects empty text first, then text that FormUtils.isChart does not accept, with a toast
		// for each and no request sent.
		if(TextUtils.isEmpty(tv_info.getText())){
			ToastUtils.disPlayShort(GoodsAssessActivity.this, "请输入评价内容");
			return;
		}
		if(!FormUtils.isChart(tv_info.getText().toString())){
			ToastUtils.disPlayShort(GoodsAssessActivity.this, "暂不支持,特殊符号");
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		// Needs orderDetailsBean from the request 53 reply; the product name follows the same
		// message1 rule as the display, e.g. "FrameName+LensName" for a pair.
		params.put("goodId", orderDetailsBean.getEntityList().getGoodId());
		if ("0".equals(orderDetailsBean.getMessage1())) {
			params.put("goodName", orderDetailsBean.getEntityList()
					.getGoodName());
		} else {
			params.put("goodName", orderDetailsBean.getEntityList()
					.getFramesName()+"+"+orderDetailsBean.getEntityList()
					.getLensName());
		}
		params.put("userId", SharePerfUtil.getUserId());
		// The phone number comes from the UserBean cached under "userBean" in ACache.
		params.put("userPhone", ((UserBean) mCache.getAsObject("userBean"))
				.getEntityList().getUserPhone());
		params.put("starNum", rb_xing.getProgress() + "");
		params.put("evaluateContent", tv_info.getText().toString());
		// Photos map by list order to photoOne through photoFour; only as many keys are sent as
		// there are photos.
		if (list.size() > 0) {
			params.put("photoOne", list.get(0).getPic());
		}
		if (list.size() > 1) {
			params.put("photoTwo", list.get(1).getPic());
		}
		if (list.size() > 2) {
			params.put("photoThree", list.get(2).getPic());
		}
		if (list.size() > 3) {
			params.put("photoFour", list.get(3).getPic());
		}
		showLD("加载中，请稍候……");
		postString("http://203.0.113.10:8176/App_Areas/Order/OrderEvaluate", params, mHandler,
				51);
	}

	/**
	 * 
	 * 上传图片
	 */
	public void updataImg(String base64) {
		Map<String, String> params = new HashMap<String, String>();
		// The image goes in as a Base64 string under baseImage; the reply is handled as request
		// 52.
		params.put("baseImage", base64);
		showLD("上传中，请稍候……");
		postString("http://203.0.113.10:8176/App_Areas/Order/UploadImage", params, mHandler,
				52);
	}

	/**
	 * 
	 * 获取订单详情
	 */
	public void getOrderDetails(String orderId) {
		Map<String, String> params = new HashMap<String, String>();
		params.put("orderId", orderId);
		showLD("上传中，请稍候……");
		// The reply is handled as request 53, which fills the product views and orderDetailsBean.
		postString("http://203.0.113.10:8176/App_Areas/Order/GetOrderDetails", params, mHandler,
				53);
	}

	/**
	 * 图片上传解析类
	 */
	public class PicResultBean extends BaseBean {
		private String message1;

		public String getMessage1() {
			return message1;
		}

		public void setMessage1(String message1) {
			this.message1 = message1;
		}

	}
}
