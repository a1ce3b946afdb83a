/*
 * Shows a questionnaire web page for the cached user and reacts to the results that the page sends
 * back through the "testObjcCallback" JavaScript bridge handler. onCreate reads the cached
 * UserBean, picks the page URL from its message1 flag, installs a chrome client and the bridge
 * client, loads the page and shows a loading dialog. A load error swaps the WebView for an error
 * text. netConnectionHandler, which is registered with the app in onResume, reloads url when it
 * receives what==1. The change button posts a modify request, and mHandler handles the reply.
 */
package com.elbevel.glassesclient.web.acitvity;

import android.annotation.SuppressLint;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.elbevel.glassesclient.Global;
import com.elbevel.glassesclient.R;
import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.base.BaseActivity;
import com.elbevel.glassesclient.base.BaseBean;
import com.elbevel.glassesclient.bean.UserBean;
import com.elbevel.glassesclient.userCenter.bean.Foo;
import com.elbevel.glassesclient.web.helper.WVJBWebViewClient;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.logUtils.LogUtil;
import com.elbevel.utils.mytoast.ToastUtils;
import com.elbevel.utils.netUtils.NetCheckUtils;
import com.elbevel.utils.systemBarTintManager.SystemBarTintManager;

import java.util.HashMap;
import java.util.Map;

import org.afinal.simplecache.ACache;

@SuppressLint({"SetJavaScriptEnabled"})
public class ActivityWebView extends BaseActivity implements View.OnClickListener{

	private WebView webView;

	private WebSettings settings;

	private WVJBWebViewClient webViewClient;

	private String ageName;

	private TextView tv_change,error_page;

	private ACache mCache;

	UserBean userBean;

	private String Tag="ActivityWebView";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);
		// Status bar tinting runs only on KitKat and later.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.KITKAT) {
			setTranslucentStatus(true);
			SystemBarTintManager tintManager = new SystemBarTintManager(this);

			tintManager.setStatusBarTintEnabled(true);
			tintManager.setStatusBarTintResource(R.color.mainColor);//通知栏所需颜色
		}

		mCache = ACache.get(this);
		// onCreate relies on a UserBean having been cached under "userBean", because it is
		// dereferenced a few lines below.
		userBean = (UserBean) mCache.getAsObject("userBean");

		//初始化控件
		tv_change= (TextView) findViewById(R.id.tv_change);
		error_page= (TextView) findViewById(R.id.error_page);
		error_page.setVisibility(View.GONE);
		findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ActivityWebView.this.finish();
			}
		});

		// Without this extra, ageName stays null, and string concatenation puts the text "null"
		// into the first URL.
		if(getIntent().hasExtra("ageName")){
			ageName = getIntent().getStringExtra("ageName");
		}
		// A message1 of "0" selects the first-fill page, which carries ageName, and hides the
		// change button. Any other value selects the second page and shows the button. Case "2" of
		// the bridge handler sets the flag to "1".
		if ("0".equals(userBean.getMessage1())){

			url = "http://203.0.113.10:8176/App_Areas/App_Web/ShowQuestionView?ageName="+ageName+"&userId="+userBean.getEntityList().getId();
			tv_change.setVisibility(View.GONE);
		} else{
			url = "http://203.0.113.10:8176/App_Areas/App_Web/ShowQuestion2View?userId="+userBean.getEntityList().getId();
			tv_change.setVisibility(View.VISIBLE);
		}
		tv_change.setOnClickListener(this);

		webView = (WebView) findViewById(R.id.webview);
		webView.setVisibility(View.VISIBLE);

		// 设置不可产生长按。
		webView.setOnLongClickListener(null);
		webView.getSettings().setJavaScriptEnabled(true);//启用JS脚本

		// When progress reaches 100, the loading dialog shown at the end of onCreate is dismissed.
		webView.setWebChromeClient(new WebChromeClient(){
			@Override
			public void onProgressChanged(WebView view, int newProgress) {
				if(newProgress == 100){
					cancelLD();
				}
			}
		});

		webView.loadUrl(url);
		webViewClient = new MyWebViewClient(webView);
		webViewClient.enableLogging();

		webView.setWebViewClient(webViewClient);

		showLD("页面加载中，请稍等……");
	}

	@Override
	protected void onResume() {
		super.onResume();
		MyApp.getInstance().setNetConnectionHandler(netConnectionHandler);

	}

	@Override
	protected void onDestroy() {
		// The app-wide handler is cleared only if it is still this activity's own, so a handler
		// registered later by another screen survives.
		if (MyApp.getInstance().getNetConnectionHandler() == netConnectionHandler) {
			MyApp.getInstance().setNetConnectionHandler(null);
		}
		super.onDestroy();
	}

	// A message with what==1 reverses onReceivedError: it reloads url, shows the WebView again and
	// hides the error text.
	private Handler netConnectionHandler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == 1) {
				webView.loadUrl(url);
				webView.setVisibility(View.VISIBLE);
				error_page.setVisibility(View.GONE);
			}
		}
	};

	class MyWebViewClient extends WVJBWebViewClient {

		public MyWebViewClient(WebView webView) {
			// This default handler answers any bridge message that has no registered handler name
			// with a fixed reply.
			super(webView, new WVJBHandler() {
				public void request(Object data, WVJBResponseCallback jsCallback) {
					jsCallback.callback("Response for message from ObjC!");
				}
			});

			enableLogging();

			registerHandler("testObjcCallback", new WVJBHandler() {
				@Override
				public void request(Object data, WVJBResponseCallback jsCallback) {

					// The bridge payload is parsed as Foo JSON, and its foo string selects the
					// outcome.
					Foo foo = new Gson().fromJson(data.toString(), Foo.class);

					LogUtil.logWrite("data",data.toString());

					switch (foo.getFoo()){
						case "0":
							// shibai is never reset, so the failure toast appears at most once for
							// each activity instance.
							if (shibai==0){
								shibai++;
								ToastUtils.disPlayShortCenter(ActivityWebView.this, "提交失败！", 1);
							}
							break;
						case "1":
							ToastUtils.disPlayShortCenter(ActivityWebView.this, "请将信息填写完整！", 1);
							break;
						case "2":
							// On a first submission, the flag becomes "1" and is written back to
							// the cache, so the next opening loads the second page. In both
							// branches the activity then finishes.
							if("0".equals(userBean.getMessage1())){
								ToastUtils.disPlayShortCenter(ActivityWebView.this, "信息提交成功！", 1);
								userBean.setMessage1("1");
								mCache.put("userBean", userBean);
							}else{
								ToastUtils.disPlayShortCenter(ActivityWebView.this, "信息修改成功！", 1);
							}

							finish();
							break;
						case "3":
							// Case "3" closes the screen only when nothing has been submitted yet;
							// otherwise it shows a long toast.
							if("0".equals(userBean.getMessage1())) {
								finish();
							}else{
								Toast.makeText(ActivityWebView.this, "您不符合修改问卷条件！",
										Toast.LENGTH_LONG).show();
							}
							break;
						case "4":
							break;
					}

					// The reply is sent after the switch, including for "4" and any value not
					// listed.
					jsCallback.callback("Response from testObjcCallback!");
				}
			});
		}

		@Override
		public void onPageFinished(WebView view, String url) {
			super.onPageFinished(view, url);
		}

		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			return super.shouldOverrideUrlLoading(view, url);
		}

		@Override
		public void onReceivedError(WebView view, int errorCode,
									String description, String failingUrl) {
			// onReceivedError hides the page and shows the error text until netConnectionHandler
			// reloads.
			webView.setVisibility(View.GONE);
			error_page.setVisibility(View.VISIBLE);
			super.onReceivedError(view, errorCode, description, failingUrl);
		}

	}

	String url;


	Handler mHandler=new Handler(){
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			BaseBean baseBean;
			switch (msg.what) {
				case Global.SUCCESS: {
					cancelLD();

					// arg1 carries the request code; 0x25 is the code that change() passes.
					switch (msg.arg1) {

						case 0x25:
							baseBean=new Gson().fromJson(msg.obj.toString(), BaseBean.class);
							LogUtil.logWrite(Tag, msg.obj.toString());
							// The server's promptInfor is shown, and the status switch takes no
							// further action.
							ToastUtils.disPlayShort(ActivityWebView.this, baseBean.getPromptInfor());
							switch (baseBean.getStatus()) {
								default:
									break;
							}

							break;

					}

					break;
				}
				// On failure the click listener removed in onClick is restored so the user can
				// retry. On success it is not restored.
				case Global.FAIL:
					cancelLD();
					tv_change.setOnClickListener(ActivityWebView.this);
					break;
				default:
					break;
			}

		};
	};

	public void change(){
		Map<String,String> params=new HashMap<String,String>();
		// The userId comes from SharePerfUtil, not from the cached userBean.
		params.put("userId", SharePerfUtil.getUserId());
		showLD("加载中，请稍候……");
		// The reply is expected in mHandler, tagged with arg1 0x25.
		postString("http://203.0.113.10:8176/App_Areas/Optist/ModifiedQuestionnaire",params,mHandler,0x25);

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()){
			case R.id.tv_change:
				// If there is no network, the method returns early and the listener stays
				// attached.
				if (!NetCheckUtils.isOpenNetwork(ActivityWebView.this)) {
					ToastUtils.disPlayShort(ActivityWebView.this, "网络链接失败");
					return;}
				// The listener is detached so repeated taps cannot send duplicate requests while
				// one is pending.
				tv_change.setOnClickListener(null);
				change();
				break;
		}
	}

	// shibai counts the failure toasts already shown for this activity instance.
	int shibai=0;
}
