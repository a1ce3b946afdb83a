/*
 * Serves as the Android Application object. onCreate publishes itself as the shared instance and
 * static context, records the screen size, starts continuous AMap location updates and opens the
 * ACache store. It also holds app-wide state that screens read and write through getters and
 * setters, such as the open Activity list, the current goods number and details, the order prompt
 * and a UI Handler. For IM, initIM initializes the SDK and then calls loginIM, which registers the
 * connection, chat, call and meeting listeners and logs in. Incoming text, image and voice
 * messages go either to the Handler set with setmHandler or, for text, into a per-account cached
 * history; sendMessageIM and checkUsersOnline use the logged-in SDK, and logoutIM tears it down.
 */
package com.elbevel.glassesclient.application;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.WindowManager;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationClient;
import com.amap.api.location.AMapLocationClientOption;
import com.amap.api.location.AMapLocationListener;
import com.google.gson.Gson;
import com.elbevel.glassesclient.bean.OrderPromptBean;
import com.elbevel.glassesclient.customerService.adapter.ChatMsgViewAdapter;
import com.elbevel.glassesclient.customerService.bean.ChatMsgEntity;
import com.elbevel.glassesclient.fragment.UserCenterFragment;
import com.elbevel.glassesclient.home.bean.GoodsDetailsBean;
import com.elbevel.utils.ShareUtil.SharePerfUtil;
import com.elbevel.utils.dataUtils.DateUitls;
import com.elbevel.utils.logUtils.LogUtil;
import com.yuntongxun.ecsdk.ECChatManager;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECError;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.ECUserState;
import com.yuntongxun.ecsdk.ECVoIPCallManager;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.OnMeetingListener;
import com.yuntongxun.ecsdk.PersonInfo;
import com.yuntongxun.ecsdk.VideoRatio;
import com.yuntongxun.ecsdk.im.ECFileMessageBody;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.ECVoiceMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;
import com.yuntongxun.ecsdk.meeting.intercom.ECInterPhoneMeetingMsg;
import com.yuntongxun.ecsdk.meeting.video.ECVideoMeetingMsg;
import com.yuntongxun.ecsdk.meeting.voice.ECVoiceMeetingMsg;

import java.io.File;
import java.sql.Date;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

import org.afinal.simplecache.ACache;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 程序入口
 *
 */
public class MyApp extends Application {
	/**
	 * Public and static, so any class can read or replace it; onCreate overwrites it with the
	 * system-created Application object.
	 */
	public static MyApp instance = null;
	private int gooodsNo = 1;// 操作商品的编号

	private OrderPromptBean orderPromptBean;// 订单提示信息

	public int getGooodsNo() {
		return gooodsNo;
	}

	public OrderPromptBean getOrderPromptBean() {
		return orderPromptBean;
	}

	public void setOrderPromptBean(OrderPromptBean orderPromptBean) {
		this.orderPromptBean = orderPromptBean;
	}

	// 已打开的Activity列表
	private List mList = new LinkedList();

	/**
	 * Returns the live list rather than a copy, so changes made by callers affect the shared
	 * registry.
	 */
	public List<Activity> getActivityList() {
		return mList;
	}

	/**
	 * Activities are appended in the order they register; nothing prevents the same Activity being
	 * added twice.
	 */
	public void addActivity(Activity at) {
		mList.add(at);
	}

	/**
	 * List.remove drops only the first matching entry and does nothing if the Activity is absent.
	 */
	public void removeActivity(Activity at) {
		mList.remove(at);
	}

	public boolean isShowToast() {
		return showToast;
	}

	public void setShowToast(boolean showToast) {
		this.showToast = showToast;
	}

	public int getToast() {
		return toast;
	}

	public void setToast(int toast) {
		this.toast = toast;
	}

	public Handler getNetConnectionHandler() {
		return netConnectionHandler;
	}

	public void setNetConnectionHandler(Handler netConnectionHandler) {
		this.netConnectionHandler = netConnectionHandler;
	}

	private boolean showToast = false;// 判断是否登录过期
	private int toast = 0;// 登录时是否第一次

	private Handler netConnectionHandler;// 网络连接监听

	public void setGooodsNo(int gooodsNo) {
		this.gooodsNo = gooodsNo;
	}

	private GoodsDetailsBean goodsDetailsBean;// 商品详情信息

	public GoodsDetailsBean getGoodsDetailsBean() {
		return goodsDetailsBean;
	}

	public void setGoodsDetailsBean(GoodsDetailsBean goodsDetailsBean) {
		this.goodsDetailsBean = goodsDetailsBean;
	}

	public int getWidth() {
		return width;
	}

	public void setWidth(int width) {
		this.width = width;
	}

	public int getHeight() {
		return height;
	}

	public void setHeight(int height) {
		this.height = height;
	}

	/**
	 * The shared instance is the application itself, set in onCreate; a call before that creates
	 * one here.
	 */
	public static MyApp getInstance() {
		if (instance == null) {
			instance = new MyApp();
			return instance;
		} else {

			return instance;
		}

	}

	/**
	 * Holds the application context captured in onCreate, so it outlives any single Activity;
	 * setContext can replace it.
	 */
	private static Context mContext;
	private int width;
	private int height;

	/**
	 * Returns null until onCreate has run, unless setContext was called earlier.
	 */
	public static Context getContext() {
		return mContext;
	}

	public static void setContext(Context context) {
		MyApp.mContext = context;
	}

	@Override
	public void onCreate() {
		// Order matters: instance and mContext are set before getContext is used for the
		// WindowManager lookup below, which would otherwise dereference null.
		super.onCreate();
		instance = this;
		mContext = getApplicationContext();

		WindowManager wm = (WindowManager) getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// The default display size is read once at startup; width and height change later only
		// through their setters.
		width = wm.getDefaultDisplay().getWidth();
		height = wm.getDefaultDisplay().getHeight();

		initLocation();

		getAppInfo();
		Log.i("Myapp", getAppInfo());
		mCache = ACache.get(this);
	}

	private static String pkName;
	private static String versionName;
	private static int versionCode;

	/**
	 * Fills the static package name, version name and version code, then returns them joined by
	 * spaces, for example "pkg   1.0  1"; any exception while reading them makes it return null.
	 */
	private String getAppInfo() {
		try {
			pkName = this.getPackageName();
			versionName = this.getPackageManager().getPackageInfo(pkName, 0).versionName;
			versionCode = this.getPackageManager().getPackageInfo(pkName, 0).versionCode;
			return pkName + "   " + versionName + "  " + versionCode;
		} catch (Exception e) {
		}
		return null;
	}

	// 用户退出登录
	public void logout() {
		// Clears stored login data first, then resets the toast counter and expired-session flag
		// and tears down the IM SDK through the shared instance; the user-center fragment is told
		// to refresh its info last.
		SharePerfUtil.logout();
		// 清空本地、缓存等用户相关内容
		getInstance().setToast(0);
		getInstance().logoutIM();
		getInstance().setShowToast(false);
		// 设置用户信息（登录后）
		UserCenterFragment.newInstance()
				.setInfo();
	}

	private ACache mCache;
	/**
	 * The chat manager and the message field are overwritten by each sendMessageIM call, so they
	 * hold only the most recent send.
	 */
	ECChatManager manager;
	ECMessage msg;
	ECInitParams params;
	/**
	 * UI Handler supplied by the screen that wants live IM events; when it is null, incoming text
	 * is only cached and image and voice messages reach no screen.
	 */
	private Handler mHandler;
	/**
	 * Rebuilt from the cache on each incoming text message that is stored instead of shown.
	 */
	List<ChatMsgEntity> chatMsgEntityList;
	/**
	 * Overwritten asynchronously by the person-info lookup run for each received message; starts
	 * empty.
	 */
	String nickName = "";

	/**
	 * Acts only when the SDK is not yet initialized, and then logs in from the success callback;
	 * on an already initialized SDK this call neither initializes nor logs in.
	 */
	public void initIM(final String userid) {
		if (!ECDevice.isInitialized()) {
			ECDevice.initial(mContext, new ECDevice.InitListener() {

				@Override
				public void onInitialized() {
					LogUtil.logWrite("IM-------", "初始化成功");
					loginIM(userid);
				}

				@Override
				public void onError(Exception exception) {
					LogUtil.logWrite("IM-------", "初始化失败：" + exception.toString());
				}
			});
		}
	}

	public Handler getmHandler() {
		return mHandler;
	}

	public void setmHandler(Handler mHandler) {
		this.mHandler = mHandler;
	}

	/**
	 * Builds login params for userid with normal auth and forced login, attaches the connection
	 * and chat listeners, registers call and meeting listeners when those managers exist, and
	 * finally logs in; initIM calls it after initialization succeeds.
	 */
	public void loginIM(final String userid) {
		params = ECInitParams.createParams();
		params.setUserid(userid);
		params.setAppKey("YOUR_APP_KEY");
		params.setToken("YOUR_APP_TOKEN");
		params.setAuthType(ECInitParams.LoginAuthType.NORMAL_AUTH);
		params.setMode(ECInitParams.LoginMode.FORCE_LOGIN);
		params.setOnDeviceConnectListener(new ECDevice.OnECDeviceConnectListener() {

			@Override
			public void onConnect() {
			}

			@Override
			public void onDisconnect(ECError error) {
			}

			@Override
			public void onConnectState(ECDevice.ECConnectState state, ECError error) {
				// On a failed connection the error code picks the log text: 175004 gets its own
				// message and every other code a generic one.
				if (state == ECDevice.ECConnectState.CONNECT_FAILED) {

					if (error.errorCode == 175004) {
						LogUtil.logWrite("IM-------",
								"登录 账号异地登陆" + error.toString());
					} else {
						LogUtil.logWrite("IM-------",
								"登录 连接状态失败" + error.toString());
					}
				} else if (state == ECDevice.ECConnectState.CONNECT_SUCCESS) {
					LogUtil.logWrite("IM-------", "登录成功");
				}

			}
		});

		params.setOnChatReceiveListener(new OnChatReceiveListener() {

			@Override
			public void onReceiveMessageNotify(ECMessageNotify messageNotify) {



			}

			@Override
			public void onServicePersonVersion(int version) {



			}

			@Override
			public void onSoftVersion(String softVersion, int mode) {



			}

			@Override
			public int onGetOfflineMessage() {

				return -1;
			}

			@Override
			public void onOfflineMessageCount(int count) {



			}

			@Override
			public void onReceiveDeskMessage(ECMessage message) {



			}

			@Override
			public void onReceiveOfflineMessage(List msgs) {



			}

			@Override
			public void onReceiveOfflineMessageCompletion() {




			}

			@Override
			public void OnReceivedMessage(ECMessage msg) {



				// Each incoming message starts a person-info request whose result, when it arrives
				// with code 200, only updates nickName; the routing below does not wait for it.
				ECMessage.Type msgType = msg.getType();

				ECChatManager cmanager = ECDevice.getECChatManager();
				cmanager.getPersonInfo(new ECChatManager.OnGetPersonInfoListener() {

					@Override
					public void onGetPersonInfoComplete(ECError error, PersonInfo personInfo) {
						if (200 == error.errorCode) {
							nickName = personInfo.getNickName();
						}
					}
				});

				// For image and voice messages userData is expected as "nick,date", the format
				// sendMessageIM writes; index 0 becomes the user name and index 1 the time.
				String useData = msg.getUserData();
				if (msgType == ECMessage.Type.TXT) {
					ECTextMessageBody txtBody = (ECTextMessageBody) msg.getBody();
					// With a Handler registered, the foreground Activity decides the route: if the
					// top Activity is the meeting-room chat screen, the text goes straight to the
					// Handler as what 0; otherwise it is appended to the cache.
					if (mHandler != null) {
						// 判断当前activiy在不在
						// 不在记录数据到缓存并且通知页面更新消息列表
						// 在更新聊天界面
						ActivityManager manager = (ActivityManager) mContext
								.getSystemService(ACTIVITY_SERVICE);
						// getRunningTasks(1) yields the foreground task first, and its topActivity
						// is matched by short class name, so moving or renaming the chat Activity
						// would stop the match.
						ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
						String ClassName = cn.getShortClassName();// 类名

						Log.i("ClassName", "shortClassName====" + ClassName);
						if (TextUtils.equals(ClassName, ".customerService.activity.MeetingRoomActivity")) {
							Message message = new Message();
							message.obj = txtBody.getMessage();
							message.what = 0;
							mHandler.sendMessage(message);
						} else {
							// Rebuilds the whole history: copies Content, AddTime and Type from
							// each entry of the account's cached JSON array, adds the new message
							// as a left-side text, then writes the full list back; with two cached
							// entries the store holds three afterwards, and an entry missing a key
							// is skipped by the JSONException catch.
							chatMsgEntityList = new ArrayList<ChatMsgEntity>();
							mCache = ACache.get(mContext);

							if (mCache.getAsJSONArray(SharePerfUtil.getAccount()) != null) {
								JSONArray jsonArray = mCache
										.getAsJSONArray(SharePerfUtil.getAccount());
								for (int i = 0; i < jsonArray.length(); i++) {
									try {
										JSONObject temp = (JSONObject) jsonArray.get(i);
										ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
										chatMsgEntity.setContent(temp.getString("Content"));
										chatMsgEntity.setAddTime(temp.getString("AddTime"));
										chatMsgEntity.setType(temp.getInt("Type"));
										chatMsgEntityList.add(chatMsgEntity);
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}

							ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
							chatMsgEntity.setContent(txtBody.getMessage());
							chatMsgEntity.setAddTime(DateUitls.getNow());
							chatMsgEntity.setType(ChatMsgViewAdapter.VALUE_LEFT_TEXT);
							chatMsgEntityList.add(chatMsgEntity);
							// Written without a save-time argument here, unlike the no-Handler
							// branch below.
							mCache.put(SharePerfUtil.getAccount(), new Gson().toJson(chatMsgEntityList));
						}
					} else {
						// Same read, append and write-back of the cached history as above, used
						// when no screen has registered a Handler.
						mCache = ACache.get(mContext);
						chatMsgEntityList = new ArrayList<ChatMsgEntity>();
						if (mCache.getAsJSONArray(SharePerfUtil.getAccount()) != null) {
							JSONArray jsonArray = mCache
									.getAsJSONArray(SharePerfUtil.getAccount());
							for (int i = 0; i < jsonArray.length(); i++) {
								try {
									JSONObject temp = (JSONObject) jsonArray.get(i);
									ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
									chatMsgEntity.setContent(temp.getString("Content"));
									chatMsgEntity.setAddTime(temp.getString("AddTime"));
									chatMsgEntity.setType(temp.getInt("Type"));
									chatMsgEntityList.add(chatMsgEntity);
								} catch (JSONException e) {
									e.printStackTrace();
								}
							}
						}

						ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
						chatMsgEntity.setContent(txtBody.getMessage());
						chatMsgEntity.setAddTime(DateUitls.getNow());
						chatMsgEntity.setType(ChatMsgViewAdapter.VALUE_LEFT_TEXT);
						chatMsgEntityList.add(chatMsgEntity);
						// The extra argument 172800 is passed to ACache as the save time for this
						// write.
						mCache.put(SharePerfUtil.getAccount(),
								new Gson().toJson(chatMsgEntityList), 172800);
					}
				} else {
					// Non-text types fill remoteUrl and, for images, fileUrl; FILE messages only
					// record the remote URL.
					String fileUrl = null;
					String remoteUrl = null;
					if (msgType == ECMessage.Type.FILE) {
						// file
						ECFileMessageBody fileBody = (ECFileMessageBody) msg.getBody();
						remoteUrl = fileBody.getRemoteUrl();
					} else if (msgType == ECMessage.Type.IMAGE) {

						String[] useDataArr = useData.split(",");
						// image
						ECImageMessageBody imgBody = (ECImageMessageBody) msg.getBody();
						fileUrl = imgBody.getThumbnailFileUrl();
						remoteUrl = imgBody.getRemoteUrl();


						// Images become a ChatMsgEntity sent as what 2, and only when a Handler is
						// registered; otherwise nothing reaches a screen.
						if (mHandler != null) {
							Message mesItem = new Message();
							ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
							chatMsgEntity.setUserName(useDataArr[0]);
							chatMsgEntity.setAddTime(useDataArr[1]);
							chatMsgEntity.setUserID(msg.getForm());
							chatMsgEntity.setBigImg(imgBody.getRemoteUrl());
							chatMsgEntity.setImg(imgBody.getThumbnailFileUrl());
							chatMsgEntity.setType(ChatMsgViewAdapter.VALUE_LEFT_IMG);
							ActivityManager manager = (ActivityManager) mContext
									.getSystemService(ACTIVITY_SERVICE);
							ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
							String ClassName = cn.getShortClassName();// 类名
							Log.i("ClassName", "shortClassName====" + ClassName);
							// isRead is "1" only while the chat screen is the top Activity, as
							// on the text path.
							if (!TextUtils.equals(ClassName, ".customerService.activity.MeetingRoomActivity")) {
								chatMsgEntity.setIsRead("0");
							} else {
								chatMsgEntity.setIsRead("1");
							}
							mesItem.obj = chatMsgEntity;
							mesItem.what = 2;
							mHandler.sendMessage(mesItem);
						}

					} else if (msgType == ECMessage.Type.VOICE) {
						ECVoiceMessageBody voiceBody = (ECVoiceMessageBody) msg.getBody();
						String[] useDataArr = useData.split(",");
						remoteUrl = voiceBody.getRemoteUrl();
						// Voice follows the image path but carries the remote URL as the voice
						// name and is sent as what 4.
						if (mHandler != null) {
							Message mesItem = new Message();
							ChatMsgEntity chatMsgEntity = new ChatMsgEntity();
							chatMsgEntity.setUserName(useDataArr[0]);
							chatMsgEntity.setAddTime(useDataArr[1]);
							chatMsgEntity.setUserID(msg.getForm());
							chatMsgEntity.setVoiceName(voiceBody.getRemoteUrl());
							chatMsgEntity.setType(ChatMsgViewAdapter.VALUE_LEFT_VOICE);
							ActivityManager manager = (ActivityManager) mContext
									.getSystemService(ACTIVITY_SERVICE);
							ComponentName cn = manager.getRunningTasks(1).get(0).topActivity;
							String ClassName = cn.getShortClassName();// 类名
							Log.i("ClassName", "shortClassName====" + ClassName);
							if (!TextUtils.equals(ClassName, ".customerService.activity.MeetingRoomActivity")) {
								chatMsgEntity.setIsRead("0");
							} else {
								chatMsgEntity.setIsRead("1");
							}
							mesItem.obj = chatMsgEntity;
							mesItem.what = 4;
							mHandler.sendMessage(mesItem);
						}
					} else {
						// Any other message type is only logged and not delivered.
						Log.e("ECSDK_Demo",
								"Can't handle msgType=" + msgType.name() + " , then ignore.");
					}





					if (TextUtils.isEmpty(remoteUrl)
							|| TextUtils.isEmpty(fileUrl)) {
						return;
					}
				}
			}

			@Override
			public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {



			}
		});

		// Call and meeting listeners are attached only if the SDK returns those managers; the
		// handled call states take no action and only an unrecognized state is logged.
		ECVoIPCallManager callInterface = ECDevice.getECVoIPCallManager();
		if (callInterface != null) {
			callInterface.setOnVoIPCallListener(new ECVoIPCallManager.OnVoIPListener() {

				@Override
				public void onCallEvents(ECVoIPCallManager.VoIPCall voipCall) {
					if (voipCall == null) {
						Log.e("SDKCoreHelper", "handle call event error , voipCall null");
						return;
					}

					ECVoIPCallManager.ECCallState callState = voipCall.callState;
					switch (callState) {

						case ECCALL_PROCEEDING:

							break;

						case ECCALL_ALERTING:

							break;

						case ECCALL_ANSWERED:

							break;

						case ECCALL_FAILED:

							break;

						case ECCALL_RELEASED:

							break;

						default:
							Log.e("SDKCoreHelper",
									"handle call event error , callState " + callState);
							break;
					}
				}

				@Override
				public void onSwitchCallMediaTypeRequest(String callId, ECVoIPCallManager.CallType callType) {



				}

				@Override
				public void onSwitchCallMediaTypeResponse(String callId, ECVoIPCallManager.CallType callType) {



				}

				@Override
				public void onDtmfReceived(String callId, char dtmf) {



				}

				@Override
				public void onVideoRatioChanged(VideoRatio videoRatio) {



				}
			});
		}
		if (ECDevice.getECMeetingManager() != null) {
			ECDevice.getECMeetingManager().setOnMeetingListener(new OnMeetingListener() {

				@Override
				public void onVideoRatioChanged(VideoRatio videoRatio) {
				}

				@Override
				public void onReceiveVoiceMeetingMsg(ECVoiceMeetingMsg meetingMsg) {
				}

				@Override
				public void onReceiveVideoMeetingMsg(ECVideoMeetingMsg meetingMsg) {

				}

				@Override
				public void onReceiveInterPhoneMeetingMsg(ECInterPhoneMeetingMsg meetingMsg) {
				}
			});

		}

		// ECDevice.login runs only when validate accepts the params; otherwise loginIM returns
		// without logging in or reporting why.
		if (params.validate()) {
			ECDevice.login(params);
		}
	}

	/**
	 * Logs out and then uninitializes the SDK right away, without waiting for the onLogout
	 * callback.
	 */
	public void logoutIM() {
		ECDevice.logout(new ECDevice.OnLogoutListener() {

			@Override
			public void onLogout() {



			}
		});
		ECDevice.unInitial();
	}

	/**
	 * msgDataType selects the body: 1 sends str as text, 3 as an image description, 5 as a voice
	 * file path; any other value sends nothing. Each case sets sender, receiver, a session id
	 * equal to the receiver and SEND direction, and failures are caught and logged instead of
	 * thrown.
	 */
	public void sendMessageIM(String from, String to, String nick, String date,
							  String str, int msgDataType) {

		switch (msgDataType) {

			case 1:
				try {
					// 创建一个文本消息体，并添加消息内容
					msg = ECMessage.createECMessage(ECMessage.Type.TXT);
					msg.setForm(from);
					msg.setMsgTime(System.currentTimeMillis());
					msg.setTo(to);
					msg.setSessionId(to);
					msg.setDirection(ECMessage.Direction.SEND);
					ECTextMessageBody msgBody = new ECTextMessageBody(str);
					// 设置消息体
					msg.setBody(msgBody);
					manager = ECDevice.getECChatManager();
					manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

						@Override
						public void onSendMessageComplete(ECError error, ECMessage message) {
						}

						@Override
						public void onProgress(String msgId, int totalByte, int progressByte) {
						}
					});

				} catch (Exception e) {
					// 无效的消息内容
					Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
				}
				break;

			case 3:
				// 图片消息
				try {
					msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
					msg.setForm(from);
					// Only image and voice messages carry "nick,date" as userData, which the
					// receiver splits on the comma, so a comma inside nick shifts both fields.
					msg.setUserData(nick + "," + date);
					msg.setMsgTime(System.currentTimeMillis());
					msg.setTo(to);
					msg.setSessionId(to);
					msg.setDirection(ECMessage.Direction.SEND);
					ECImageMessageBody imgBody = new ECImageMessageBody();
					// str is read as "localPath,ext,fileName": for "/sdcard/a.jpg,jpg,a.jpg" the
					// local URL is /sdcard/a.jpg, the extension jpg and the name a.jpg; fewer than
					// three parts throws, and the catch logs it.
					String[] strs = str.split(",");
					imgBody.setFileName(strs[2]);
					imgBody.setFileExt(strs[1]);
					imgBody.setLocalUrl(strs[0]);
					msg.setBody(imgBody);
					manager = ECDevice.getECChatManager();
					manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

						@Override
						public void onSendMessageComplete(ECError error, ECMessage message) {
						}

						@Override
						public void onProgress(String msgId, int totalByte, int progressByte) {
						}
					});
				} catch (Exception e) {
					// 无效的消息内容
					Log.e("ECSDK_Demo", "send message fail , e=" + e.getMessage());
				}
				break;

			case 5:
				// 语音消息
				try {
					msg = ECMessage.createECMessage(ECMessage.Type.VOICE);
					msg.setUserData(nick + "," + date);
					msg.setForm(from);
					msg.setMsgTime(System.currentTimeMillis());
					msg.setTo(to);
					msg.setSessionId(to);
					msg.setDirection(ECMessage.Direction.SEND);
					// str is the recorded file's path, and the duration is passed as 0.
					ECVoiceMessageBody messageBody = new ECVoiceMessageBody(new File(str),
							0);
					msg.setBody(messageBody);
					manager = ECDevice.getECChatManager();
					manager.sendMessage(msg, new ECChatManager.OnSendMessageListener() {

						@Override
						public void onSendMessageComplete(ECError error, ECMessage message) {
						}

						@Override
						public void onProgress(String msgId, int totalByte, int progressByte) {
						}
					});
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			default:
				break;
		}
	}

	/**
	 * Asks the SDK for the given users' states and, only on code 200, sends the Handler a Message
	 * whose obj is the list of online ids; for ids a and b with only b online, obj is [b]. On an
	 * error nothing is sent, and mHandler is expected to be set beforehand.
	 */
	public void checkUsersOnline(String[] userids) {
		ECDevice.getUsersState(userids, new ECDevice.OnGetUsersStateListener() {

			@Override
			public void onGetUsersState(ECError ecError, ECUserState... ecUserStates) {
				// Message.obtain leaves what at 0, so this result arrives with the same what value
				// as a live text message.
				Message msg = Message.obtain();
				List<String> idsList = new ArrayList<String>();
				if (ecError.errorCode == 200) {
					for (int i = 0; i < ecUserStates.length; i++) {
						LogUtil.logWrite("checkUsersOnline","id="+ ecUserStates[i].getUserId()
								+ "isOnline"+ ecUserStates[i].isOnline());
						if (ecUserStates[i].isOnline()) {
							idsList.add(ecUserStates[i].getUserId());
						}
					}
					msg.obj = idsList;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 最近一次定位结果
	 */
	private AMapLocation myLocation;

	/**
	 * 获取用户定位信息
	 */
	public AMapLocation getMyLocation() {
		return myLocation;
	}

	public void setMyLocation(AMapLocation myLocation) {
		this.myLocation = myLocation;
	}

	/**
	 * Created and started by initLocation from onCreate, with high accuracy, address lookup and
	 * repeated rather than one-shot fixes.
	 */
	public AMapLocationClient mLocationClient = null;
	public AMapLocationClientOption mLocationOption = null;
	public AMapLocationListener mLocationListener = new AMapLocationListener() {

		@Override
		public void onLocationChanged(AMapLocation aMapLocation) {
			// Null results are ignored and only error code 0 updates myLocation, so the last good
			// fix is kept through later failures, which are logged with their code and info.
			if (aMapLocation != null) {
				if (aMapLocation.getErrorCode() == 0) {// 可在其中解析amapLocation获取相应内容。

					MyApp.getInstance().setMyLocation(aMapLocation);

					aMapLocation.getLocationType();/*定位方式*/
					aMapLocation.getLatitude();/*纬度*/
					aMapLocation.getLongitude();/*经度*/
					aMapLocation.getAccuracy();/*定位精度*/

					SimpleDateFormat df = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					Date date = new Date(aMapLocation.getTime());
					df.format(date);/*定位时间*/

					aMapLocation.getAddress();/*地址字符串*/
					aMapLocation.getCountry();/*国家信息*/
					aMapLocation.getProvince();/*省信息*/
					aMapLocation.getCity();/*城市信息*/
					aMapLocation.getDistrict();/*城区信息*/
					aMapLocation.getStreet();/*街道信息*/
					aMapLocation.getStreetNum();/*街道门牌号信息*/
					aMapLocation.getCityCode();/*城市编码*/
					aMapLocation.getAdCode();/*地区编码*/
					aMapLocation.getAoiName();/*当前的Pio名称*/


				} else {
					//定位失败
					Log.e("AmapError", "location Error, ErrCode:"
							+ aMapLocation.getErrorCode() + ", errInfo:"
							+ aMapLocation.getErrorInfo());
				}
			}
		}
	};

	/*
	 * 实例化定位服务
	 */
	private void initLocation() {
		//初始化client
		mLocationClient = new AMapLocationClient(getApplicationContext());

		//初始化AMapLocationClientOption对象
		mLocationOption = new AMapLocationClientOption();
		/**
		 * 设置定位模式为高精度模式，Battery_Saving为低功耗模式，Device_Sensors是仅设备模式
		 */
		mLocationOption.setLocationMode(AMapLocationClientOption.AMapLocationMode.Hight_Accuracy);
		/**
		 * 设置是否需要显示地址信息
		 */
		mLocationOption.setNeedAddress(true);
		/**
		 * 设置是否单次定位
		 */
		mLocationOption.setOnceLocation(false);
		//给定位client设置定位参数
		mLocationClient.setLocationOption(mLocationOption);
		//设置定位监听
		mLocationClient.setLocationListener(mLocationListener);
		//启动定位
		mLocationClient.startLocation();
	}
}
