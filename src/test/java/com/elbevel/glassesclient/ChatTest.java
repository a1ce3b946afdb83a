/*
 * Exercises the customer-service chat on the IM SDK. A second id is logged in as the service side,
 * its received messages are recorded in toService, and it sends texts or images to the user. Chat
 * screens are found through the intents that the home tab's message icon or the details' service
 * button start. They are then built with Robolectric controllers so the tests can pause, stop,
 * restart or destroy them. onTop sets the task list MyApp reads to tell which activity is in
 * front. The tests change it whenever another screen should be the one receiving. History is
 * checked both on screen and in ACache under the user's id.
 */
package com.elbevel.glassesclient;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.elbevel.glassesclient.application.MyApp;
import com.elbevel.glassesclient.customerService.activity.MeetingRoomActivity;
import com.elbevel.glassesclient.fragment.HomeFragment;
import com.elbevel.glassesclient.home.activity.GoodsDetailsActivity;
import com.yuntongxun.ecsdk.ECDevice;
import com.yuntongxun.ecsdk.ECInitParams;
import com.yuntongxun.ecsdk.ECMessage;
import com.yuntongxun.ecsdk.OnChatReceiveListener;
import com.yuntongxun.ecsdk.im.ECImageMessageBody;
import com.yuntongxun.ecsdk.im.ECMessageNotify;
import com.yuntongxun.ecsdk.im.ECTextMessageBody;
import com.yuntongxun.ecsdk.im.group.ECGroupNoticeMessage;

import org.afinal.simplecache.ACache;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/** J34: customer-service chat from the home tab's message icon and the details' service button. */
@RunWith(RobolectricTestRunner.class)
public class ChatTest extends ScreenTestBase {
	/**
	 * IM id of the logged-in user; service messages are addressed to it, and ACache keeps the
	 * history under it.
	 */
	private static final String USER = "13800138000";
	/**
	 * Messages the service side receives, in arrival order, filled by the listener serviceOnline
	 * registers.
	 */
	private final List<ECMessage> toService = new ArrayList<>();

	@Test
	public void messageIconOpensChatWithOnlineServiceAndTextsGoBothWays() throws Exception {
		logIn();
		// The service id is online before the icon is tapped, and the chat intent's toid names it.
		serviceOnline("kefu02");
		HomeFragment tab = homeTab();
		Intent chat = startedChat(tab);
		assertEquals("kefu02", chat.getStringExtra("toid"));

		// Keeps the controller so the test can later pause, stop, restart and resume the same
		// room.
		ActivityController<MeetingRoomActivity> controller = Robolectric.buildActivity(MeetingRoomActivity.class, chat).setup();
		MeetingRoomActivity room = controller.get();
		// Marks the room as the top activity before any traffic, so replies go to the open screen.
		onTop(room);
		send(room, "这款镜框有货吗");
		waitFor(() -> texts(room.getWindow().getDecorView()).contains("这款镜框有货吗") && !toService.isEmpty());
		// The first message the service received came from USER and carries the typed text.
		assertEquals(USER, toService.get(0).getForm());
		assertEquals("这款镜框有货吗", ((ECTextMessageBody) toService.get(0).getBody()).getMessage());

		serviceSends("kefu02", "有货，欢迎选购");
		waitFor(() -> texts(room.getWindow().getDecorView()).contains("有货，欢迎选购"));

		// a text that arrives while another screen is on top shows when the chat comes back, and stays
		controller.pause().stop();
		onTop(tab.getActivity());
		serviceSends("kefu02", "需要预约验光吗");
		// With another screen on top, the reply goes into the room's ACache history;
		// String.valueOf lets the check run while nothing is stored yet.
		waitFor(() -> String.valueOf(ACache.get(room).getAsString(USER)).contains("需要预约验光吗"));
		onTop(room);
		controller.restart().resume();
		waitFor(() -> texts(room.getWindow().getDecorView()).contains("需要预约验光吗"));
		send(room, "好的");
		// After one more sent text, the history holds the texts of both sides.
		String history = ACache.get(room).getAsString(USER);
		assertTrue(history, history.contains("有货，欢迎选购") && history.contains("需要预约验光吗") && history.contains("好的"));
	}

	@Test
	public void textsThatArriveWhileChatIsClosedAreInItsHistory() throws Exception {
		logIn();
		serviceOnline("kefu01");
		HomeFragment tab = homeTab();
		ActivityController<MeetingRoomActivity> first =
				Robolectric.buildActivity(MeetingRoomActivity.class, startedChat(tab)).setup();
		// The first room sends a text and is then destroyed, so the reply arrives with no chat
		// screen open.
		send(first.get(), "在吗");
		first.pause().stop().destroy();
		onTop(tab.getActivity());
		serviceSends("kefu01", "在的，请问");
		// Idling runs the posted receive work so the reply is stored before the new room loads the
		// history.
		shadowOf(Looper.getMainLooper()).idle();

		MeetingRoomActivity again = Robolectric.buildActivity(MeetingRoomActivity.class,
				startedChat(tab)).setup().get();
		waitFor(() -> texts(again.getWindow().getDecorView()).contains("在吗")
				&& texts(again.getWindow().getDecorView()).contains("在的，请问"));
	}

	@Test
	public void withNobodyOnlineServiceButtonOpensChatWithAListedServiceId() throws Exception {
		logIn();
		// No service id is logged in here, so the chat's toid must come from the store's
		// supportIds.
		Intent details = new Intent(MyApp.getContext(), GoodsDetailsActivity.class)
				.putExtra("goodId", server.store().home.bestGoods.get(0));
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, details).setup().get();
		Intent chat = startedChat(goods, goods.findViewById(R.id.tv_customer_service));
		assertTrue(server.store().supportIds.contains(chat.getStringExtra("toid")));
	}

	@Test
	public void imageFromServiceShowsWithoutTakingTheAvatarsPlace() throws Exception {
		logIn();
		serviceOnline("kefu02");
		MeetingRoomActivity room = Robolectric.buildActivity(MeetingRoomActivity.class, startedChat(homeTab())).setup().get();
		onTop(room);
		// Image message from the service with user data holding a name and a time separated by a
		// comma.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.IMAGE);
		msg.setForm("kefu02");
		msg.setTo(USER);
		msg.setUserData("客服小王,2017-05-02 10:00:00");
		ECImageMessageBody image = new ECImageMessageBody();
		image.setRemoteUrl("http://203.0.113.10:8176/Upload/chat/1.png");
		msg.setBody(image);
		ECDevice.getECChatManager().sendMessage(msg, null);

		ListView chat = room.findViewById(R.id.lv_chat);
		// Waits for one row whose content view has a drawable; the head view must stay empty, so
		// the image did not land in the avatar.
		waitFor(() -> chat.getChildCount() == 1
				&& ((ImageView) chat.getChildAt(0).findViewById(R.id.tv_chatcontent)).getDrawable() != null);
		assertNull(((ImageView) chat.getChildAt(0).findViewById(R.id.iv_userhead)).getDrawable());
	}

	@Test
	public void withNobodyOnlineAndNoServiceListedNoChatOpens() throws Exception {
		logIn();
		// With supportIds cleared there is no online id and no listed id to open a chat with.
		server.store().supportIds.clear();
		HomeFragment tab = homeTab();
		GoodsDetailsActivity goods = Robolectric.buildActivity(GoodsDetailsActivity.class, new Intent(MyApp.getContext(),
				GoodsDetailsActivity.class).putExtra("goodId", server.store().home.bestGoods.get(0))).setup().get();
		for (View button : new View[]{tab.getView().findViewById(R.id.iv_message), goods.findViewById(R.id.tv_customer_service)}) {
			// Clears MyApp's handler before each click and waits until it is set again, then
			// drains the main looper so what the click posted has run before the checks.
			MyApp.getInstance().setmHandler(null);
			button.performClick();
			waitFor(() -> MyApp.getInstance().getmHandler() != null);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Neither screen started any activity.
		assertNull(shadowOf(tab.getActivity()).getNextStartedActivity());
		assertNull(shadowOf(goods).getNextStartedActivity());
	}

	/** The saved account logs in at launch (and into IM), as StartTest's user does; then the home screen opens. */
	private void logIn() {
		// Logs out of IM first, so the login at launch starts from a logged-out state.
		MyApp.getInstance().logoutIM();
		launchLoggedIn();
	}

	/** The home tab of the home screen. */
	private HomeFragment homeTab() {
		HomeFragment tab = HomeFragment.newInstance();
		// The fragment's view exists only once the home screen is up, hence the wait.
		waitFor(() -> tab.getView() != null);
		return tab;
	}

	private Intent startedChat(HomeFragment tab) {
		return startedChat(tab.getActivity(), tab.getView().findViewById(R.id.iv_message));
	}

	private Intent startedChat(Activity from, View button) {
		button.performClick();
		Intent[] chat = new Intent[1];
		// getNextStartedActivity consumes one intent per call, so the poll skips other started
		// screens until a MeetingRoomActivity intent comes up.
		waitFor(() -> {
			Intent next = shadowOf(from).getNextStartedActivity();
			if (next != null && MeetingRoomActivity.class.getName().equals(next.getComponent().getClassName())) {
				chat[0] = next;
			}
			return chat[0] != null;
		});
		return chat[0];
	}

	private void send(MeetingRoomActivity room, String text) {
		((EditText) room.findViewById(R.id.et_content)).setText(text);
		room.findViewById(R.id.btn_send).performClick();
	}

	/** The task list a device reports: MyApp reads the top activity from it. */
	private void onTop(Activity activity) {
		// A single task whose top activity is the given one.
		ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
		task.topActivity = activity.getComponentName();
		shadowOf((ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE))
				.setTasks(Collections.singletonList(task));
	}

	/** The other side: a service id logged in to the IM stand-in, keeping what it receives. */
	private void serviceOnline(String id) {
		// Logs the given id in to the SDK; the listener's only non-empty handler,
		// OnReceivedMessage, adds to toService.
		ECInitParams params = ECInitParams.createParams();
		params.setUserid(id);
		params.setOnChatReceiveListener(new OnChatReceiveListener() {
			public void onReceiveMessageNotify(ECMessageNotify messageNotify) {}
			public void onServicePersonVersion(int version) {}
			public void onSoftVersion(String softVersion, int mode) {}
			public int onGetOfflineMessage() { return -1; }
			public void onOfflineMessageCount(int count) {}
			public void onReceiveDeskMessage(ECMessage message) {}
			public void onReceiveOfflineMessage(List<ECMessage> msgs) {}
			public void onReceiveOfflineMessageCompletion() {}
			public void OnReceivedMessage(ECMessage msg) { toService.add(msg); }
			public void OnReceiveGroupNoticeMessage(ECGroupNoticeMessage notice) {}
		});
		ECDevice.login(params);
	}

	private void serviceSends(String id, String text) {
		// A text from the service id to USER, sent through the SDK's chat manager so the user's
		// side receives it.
		ECMessage msg = ECMessage.createECMessage(ECMessage.Type.TXT);
		msg.setForm(id);
		msg.setTo(USER);
		msg.setBody(new ECTextMessageBody(text));
		ECDevice.getECChatManager().sendMessage(msg, null);
	}
}
