// Part of the stand-in for the shop server: my orders over Store.orders and Store.returns (Activity/OrderPrompt;
// the pages App_Web/Order1..5, Order1..5Detail, ReturnOrderDetail, ReturnMoney and ReturnOrder, and what
// their buttons post, App_Web/ConfirmReceipt and SubmitReturn) and reviews (Order/GetOrderDetails,
// UploadImage, OrderEvaluate, kept in Store.reviews).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Builds two kinds of reply from Store.orders, Store.returns and Store.reviews: HTML pages whose
 * buttons pass a JSON message to the app through the TAP script, and JSON beans for the app's own
 * screens. Handlers change an order's state only forward: ConfirmReceipt moves 3 to 4,
 * SubmitReturn moves 4 or 5 to 6, and OrderEvaluate moves 2 to 4 to 5.
 */
class MyOrderApi {
    /**
     * HTML escaping is off because the JSON is placed in double-quoted attributes and escaped
     * there by Pages.esc instead.
     */
    private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
    /** order states: 1 unpaid, 2 to ship, 3 to receive (set by the shop's staff), 4 to review, 5 done, 6 returned */
    private static final String[] STATES = {"", "待付款", "待发货", "待收货", "待评价", "已完成", "退货"};
    /**
     * Indexed by the number in the Order1..Order5 paths, so index 0 is unused; tab 5 shows orders
     * in every state.
     */
    private static final String[] TABS = {"", "待付款", "待发货", "待收货", "待评价", "全部订单"};
    /** return request status 0 waiting, 1 accepted, 2 refused */
    private static final String[] RETURN_STATES = {"审核中", "已受理", "未通过"};
    /**
     * Indexed by ReturnRequest.status like RETURN_STATES, so the two arrays must keep the same
     * order and length.
     */
    private static final String[] RETURN_MESSAGES = {"您的退货申请已提交，请等待平台审核",
            "平台已受理您的退货申请,请及时将商品发回", "您的退货申请未通过审核，如有问题请联系客服"};
    /**
     * A button sends its data-msg to the screen's bridge handler; with data-post it first posts its
     * data-fields there and sends the message only when the reply's status is 1.
     */
    private static final String TAP = "<p id=\"tip\"></p>\n<script>\n"
            + "function tap(b, fields) {\n"
            + "  var msg = JSON.parse(b.getAttribute('data-msg'));\n"
            + "  var path = b.getAttribute('data-post');\n"
            + "  if (!path) { callApp('testObjcCallback', msg); return; }\n"
            + "  var f = JSON.parse(b.getAttribute('data-fields'));\n"
            + "  for (var k in fields || {}) { f[k] = fields[k]; }\n"
            + "  post(path, f, function (r) {\n"
            + "    if (r && r.status == 1) { callApp('testObjcCallback', msg); }\n"
            + "    else { document.getElementById('tip').textContent = r ? r.promptInfor : '网络错误'; }\n"
            + "  });\n"
            + "}\n</script>";

    private final Store store;

    private MyOrderApi(Store store) {
        this.store = store;
    }

    /**
     * The loop copies i into a final local so that each lambda keeps its own tab; all five detail
     * paths and ReturnOrderDetail share one handler, which has no tab.
     */
    static void install(ShopServer server) {
        MyOrderApi api = new MyOrderApi(server.store());
        server.on("/App_Areas/Activity/OrderPrompt", api::orderPrompt);
        for (int i = 1; i <= 5; i++) {
            final int tab = i;
            server.on("/App_Areas/App_Web/Order" + i, req -> api.orderList(req, tab));
            server.on("/App_Areas/App_Web/Order" + i + "Detail", api::orderDetail);
        }
        server.on("/App_Areas/App_Web/ReturnOrderDetail", api::orderDetail);
        server.on("/App_Areas/App_Web/ReturnMoney", api::returnMoney);
        server.on("/App_Areas/App_Web/ReturnOrder", api::returnOrders);
        server.on("/App_Areas/App_Web/ConfirmReceipt", api::confirmReceipt);
        server.on("/App_Areas/App_Web/SubmitReturn", api::submitReturn);
        server.on("/App_Areas/Order/GetOrderDetails", api::getOrderDetails);
        server.on("/App_Areas/Order/UploadImage", api::uploadImage);
        server.on("/App_Areas/Order/OrderEvaluate", api::orderEvaluate);
    }

    /**
     * Linear scan that returns the first order with this id, or null when there is none.
     */
    private Store.Order order(String id) {
        for (Store.Order o : store.orders) {
            if (o.id.equals(id)) {
                return o;
            }
        }
        return null;
    }

    /**
     * Returns the first request for the order; submitReturn refuses a second request, so each
     * order has at most one.
     */
    private Store.ReturnRequest returnOf(String orderId) {
        for (Store.ReturnRequest r : store.returns) {
            if (r.orderId.equals(orderId)) {
                return r;
            }
        }
        return null;
    }

    /**
     * Sums the pieces over all lines, so lines of 2 and 1 count as 3.
     */
    private static int count(Store.Order o) {
        int n = 0;
        for (Store.CartLine l : o.lines) {
            n += l.goodCount;
        }
        return n;
    }

    /**
     * Comma-joined goods names of the order, sent as gatherGoodNam in the pay button's message;
     * every line's goods must exist in the store.
     */
    private String names(Store.Order o) {
        List<String> names = new ArrayList<>();
        for (Store.CartLine l : o.lines) {
            names.add(store.good(l.goodId).goodName);
        }
        return String.join(",", names);
    }

    /**
     * Formats with the JVM's default locale and time zone.
     */
    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }

    // userId → status 1 (bean.OrderPromptBean): message1..4 = the user's orders unpaid, to ship, to
    // receive, to review; message5 = the returned ones. An unknown user: status 0
    private Reply orderPrompt(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        // Sized 7 so that each state from 0 to 6 indexes its own slot; a state outside that range
        // would throw.
        int[] counts = new int[7];
        for (Store.Order o : store.orders) {
            if (o.userId.equals(a.id)) {
                counts[o.state]++;
            }
        }
        Map<String, Object> reply = Reply.bean(1, "");
        for (int i = 1; i <= 4; i++) {
            reply.put("message" + i, counts[i]);
        }
        // Only states 1 to 4 and 6 are reported; done orders (state 5) have no count.
        reply.put("message5", counts[6]);
        return Reply.json(reply);
    }

    /**
     * data-msg is always written; data-post and data-fields only when post is non-null, and then
     * tap posts first and sends the message only after a status 1 reply.
     */
    private static String button(String id, String label, Object msg, String post, Map<String, Object> fields, String onclick) {
        return "<button id=\"" + id + "\" data-msg=\"" + Pages.esc(GSON.toJson(msg)) + "\""
                + (post == null ? "" : " data-post=\"" + post + "\" data-fields=\"" + Pages.esc(GSON.toJson(fields)) + "\"")
                + " onclick=\"" + onclick + "\">" + label + "</button>\n";
    }

    /**
     * No post, so a tap hands msg straight to the app.
     */
    private static String button(String id, String label, Object msg) {
        return button(id, label, msg, null, null, "tap(this)");
    }

    /**
     * Arguments alternate key then value, and each key must be a String; the linked map keeps that
     * order in the JSON.
     */
    private static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            m.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return m;
    }

    /** the order's number, state, goods and amount */
    private String summary(Store.Order o) {
        // Goods names are escaped before they go into the HTML; the state label comes from STATES
        // by the order's state.
        StringBuilder sb = new StringBuilder("<p>订单号：").append(o.orderNo).append("　").append(STATES[o.state]).append("</p>\n");
        for (Store.CartLine l : o.lines) {
            sb.append("<p>").append(Pages.esc(store.good(l.goodId).goodName)).append(" ×").append(l.goodCount).append("</p>\n");
        }
        return sb.append("<p>共").append(count(o)).append("件　合计￥").append(AccountApi.money(o.totalPrice))
                .append("</p>\n<p>下单时间：").append(o.addTime).append("</p>\n").toString();
    }

    /** the buttons of the order's state: pay, confirm receipt, review, return; with details the return's progress */
    private String buttons(Store.Order o, boolean details) {
        StringBuilder sb = new StringBuilder();
        // The list shows an open button, and the details page leaves it out because it is already
        // the open order.
        if (!details) {
            sb.append(button("open-" + o.id, "查看详情", map("open", map("id", o.id,
                    "goodTotalPrice", AccountApi.money(o.totalPrice), "goodTotalNum", String.valueOf(count(o))))));
        }
        // State 2 (to ship) gets no action button.
        switch (o.state) {
            case 1:
                // The pay message carries the total formatted by AccountApi.money and the order
                // number twice, once inside orderName.
                sb.append(button("pay-" + o.id, "去支付", map("pay", map("orderName", "眼镜商城订单" + o.orderNo,
                        "totalPrice", AccountApi.money(o.totalPrice), "gatherGoodNam", names(o),
                        "notice", "http://203.0.113.10:8176/App_Areas/Order/AlipayNotify", "orderNumId", o.orderNo))));
                break;
            case 3:
                // Posts {id} to ConfirmReceipt and sends {confirm: "1"} only when that reply has
                // status 1.
                sb.append(button("confirm-" + o.id, "确认收货", map("confirm", "1"),
                        "/App_Areas/App_Web/ConfirmReceipt", map("id", o.id), "tap(this)"));
                break;
            case 4:
                sb.append(button("foo-" + o.id, "去评价", map("foo", o.id)));
                sb.append(button("return-" + o.id, "申请退货", map("returnOrder", map("orderId", o.id))));
                break;
            case 5:
                sb.append(button("return-" + o.id, "申请退货", map("returnOrder", map("orderId", o.id))));
                break;
            case 6:
                Store.ReturnRequest r = returnOf(o.id);
                // On the list, a returned order gets no button at all; on the details page it gets
                // one only when its request exists.
                if (details && r != null) {
                    sb.append(button("check-" + o.id, "退货进度", map("check",
                            map("orderStatus", r.status, "message", RETURN_MESSAGES[r.status]))));
                }
                break;
        }
        return sb.toString();
    }

    // userId → the user's orders in the tab's state (tab 5: all), newest first, each with its buttons
    private Reply orderList(Req req, int tab) {
        StringBuilder sb = new StringBuilder("<h3>").append(TABS[tab]).append("</h3>\n");
        int shown = 0;
        // Walks from the end of the list so the most recently added orders come first.
        for (int i = store.orders.size() - 1; i >= 0; i--) {
            Store.Order o = store.orders.get(i);
            // Tab 5 matches any state, returned orders included.
            if (o.userId.equals(req.param("userId")) && (tab == 5 || o.state == tab)) {
                sb.append("<div class=\"order\">\n").append(summary(o)).append(buttons(o, false)).append("</div><hr>\n");
                shown++;
            }
        }
        if (shown == 0) {
            sb.append("<p>暂无订单</p>\n");
        }
        // TAP is added once after all orders so that tap() is defined for every button on the
        // page.
        return Reply.html(Pages.page(TABS[tab], sb + TAP));
    }

    // id → the order, its delivery address, its return if any, and the buttons of its state
    private Reply orderDetail(Req req) {
        Store.Order o = order(req.param("id"));
        if (o == null) {
            return Reply.html(Pages.page("订单详情", "<p>订单不存在</p>"));
        }
        StringBuilder sb = new StringBuilder(summary(o));
        // Every address with the order's addressId is printed.
        for (Store.Address d : store.addresses) {
            if (d.id.equals(o.addressId)) {
                sb.append("<p>收货人：").append(Pages.esc(d.userName + "　" + d.contactPhone)).append("</p>\n<p>")
                        .append(Pages.esc(d.mapAddress + d.addressDetails)).append("</p>\n");
            }
        }
        // The return's reason, refund way and account are shown only when a request exists for the
        // order.
        Store.ReturnRequest r = returnOf(o.id);
        if (r != null) {
            sb.append("<p>退货原因：").append(Pages.esc(r.reason)).append("</p>\n<p>回款方式：")
                    .append(Pages.esc(r.refundWay + "　" + r.account)).append("</p>\n<p>退货状态：")
                    .append(RETURN_STATES[r.status]).append("</p>\n");
        }
        return Reply.html(Pages.page("订单详情", sb + buttons(o, true) + TAP));
    }

    // id of an order to receive → it is to review: status 1; else status 0
    private Reply confirmReceipt(Req req) {
        Store.Order o = order(req.param("id"));
        // Only an order in state 3 can be confirmed, so a second confirm of the same order gets
        // status 0.
        if (o == null || o.state != 3) {
            return Reply.json(Reply.bean(0, "该订单不能确认收货"));
        }
        o.state = 4;
        return Reply.json(Reply.bean(1, "已确认收货"));
    }

    // userId, orderId → the return form (reason, refund way, account); AddReturnOrderActivity reads
    // {complete: 1|2|3} for a field left empty, {confirm} once the request is kept, {check: 5} for the
    // notice of a request made before
    private Reply returnMoney(Req req) {
        Store.Order o = order(req.param("orderId"));
        // Unlike the detail page, this form is shown only when userId matches the order's owner.
        if (o == null || !o.userId.equals(req.param("userId"))) {
            return Reply.html(Pages.page("申请退货", "<p>订单不存在</p>"));
        }
        StringBuilder sb = new StringBuilder(summary(o));
        Store.ReturnRequest r = returnOf(o.id);
        // An existing request wins over the state check, so a returned order shows its progress
        // notice, not the refusal.
        if (r != null) {
            sb.append("<p>该订单已申请退货：").append(RETURN_STATES[r.status]).append("</p>\n")
                    .append(button("check", "查看退货通知", map("check", 5)));
        } else if (o.state != 4 && o.state != 5) {
            sb.append("<p>该订单不能退货</p>\n");
        } else {
            sb.append("<p>退货原因</p><textarea id=\"reason\"></textarea>\n<p>回款方式</p>\n");
            for (String way : new String[]{"支付宝", "微信", "银行卡"}) {
                sb.append("<label><input type=\"radio\" name=\"refundWay\" value=\"").append(way).append("\"> ")
                        .append(way).append("</label>\n");
            }
            // submitReturn checks reason, refund way and account in that order and reports the
            // first empty one as complete 1, 2 or 3; with all three filled, tap merges them into
            // the button's userId and orderId fields and posts.
            sb.append("<p>回款账号</p><input id=\"account\">\n")
                    .append(button("submit", "提交申请", map("confirm", "1"), "/App_Areas/App_Web/SubmitReturn",
                            map("userId", o.userId, "orderId", o.id), "submitReturn(this)"))
                    .append("<script>\nfunction submitReturn(b) {\n")
                    .append("  var reason = document.getElementById('reason').value;\n")
                    .append("  var way = document.querySelector('input[name=refundWay]:checked');\n")
                    .append("  var account = document.getElementById('account').value;\n")
                    .append("  if (!reason) { callApp('testObjcCallback', {complete: 1}); return; }\n")
                    .append("  if (!way) { callApp('testObjcCallback', {complete: 2}); return; }\n")
                    .append("  if (!account) { callApp('testObjcCallback', {complete: 3}); return; }\n")
                    .append("  tap(b, {reason: reason, refundWay: way.value, account: account});\n")
                    .append("}\n</script>\n");
        }
        return Reply.html(Pages.page("申请退货", sb + TAP));
    }

    // userId, orderId of the user's received order (to review or done) without a return yet, reason,
    // refundWay, account → the request is kept (waiting for the shop's staff), the order returned: status
    // 1; else status 0
    private Reply submitReturn(Req req) {
        Store.Order o = order(req.param("orderId"));
        // The form's conditions are checked again here, so a direct post for another user's order,
        // a wrong state or a second request is refused.
        if (o == null || !o.userId.equals(req.param("userId")) || (o.state != 4 && o.state != 5) || returnOf(o.id) != null) {
            return Reply.json(Reply.bean(0, "该订单不能退货"));
        }
        if (req.param("reason").isEmpty() || req.param("refundWay").isEmpty() || req.param("account").isEmpty()) {
            return Reply.json(Reply.bean(0, "请将信息填写完整"));
        }
        Store.ReturnRequest r = new Store.ReturnRequest();
        r.orderId = o.id;
        r.userId = o.userId;
        r.reason = req.param("reason");
        r.refundWay = req.param("refundWay");
        r.account = req.param("account");
        r.addTime = now();
        store.returns.add(r);
        // State 6 takes the order out of its old tab and counts it in OrderPrompt's message5.
        o.state = 6;
        return Reply.json(Reply.bean(1, "退货申请已提交"));
    }

    // userId → the user's return requests, newest first, each with its details and progress buttons
    private Reply returnOrders(Req req) {
        StringBuilder sb = new StringBuilder("<h3>退货订单</h3>\n");
        int shown = 0;
        // Newest request first, by walking from the end of the list.
        for (int i = store.returns.size() - 1; i >= 0; i--) {
            Store.ReturnRequest r = store.returns.get(i);
            Store.Order o = order(r.orderId);
            // Requests of other users, and requests whose order is no longer found, are skipped.
            if (!r.userId.equals(req.param("userId")) || o == null) {
                continue;
            }
            sb.append("<div class=\"order\">\n").append(summary(o)).append("<p>退货原因：").append(Pages.esc(r.reason))
                    .append("</p>\n<p>退货状态：").append(RETURN_STATES[r.status]).append("</p>\n")
                    .append(button("open-" + o.id, "查看详情", map("open", map("id", o.id,
                            "goodTotalPrice", AccountApi.money(o.totalPrice), "goodTotalNum", String.valueOf(count(o))))))
                    .append(button("check-" + o.id, "退货进度", map("check",
                            map("message", RETURN_MESSAGES[r.status], "orderStatus", r.status))))
                    .append("</div><hr>\n");
            shown++;
        }
        if (shown == 0) {
            sb.append("<p>暂无退货订单</p>\n");
        }
        return Reply.html(Pages.page("退货订单", sb + TAP));
    }

    // orderId → status 1 (shoppingCar.bean.OrderDetailsBean): a frame with its lens: message1 "1",
    // message2/3 = the frame's/lens's picture, entityList {framesName, framesPrice, lensName, lensPrice,
    // goodId (the frame)}; else message1 "0", entityList {goodName, goodLogo, goodTotalPrice, goodId} of the
    // first goods; goodTotalNum counts every piece. An unknown order: status 0
    private Reply getOrderDetails(Req req) {
        Store.Order o = order(req.param("orderId"));
        if (o == null) {
            return Reply.json(Reply.bean(0, "订单不存在"));
        }
        Store.Good first = store.good(o.lines.get(0).goodId);
        // A lens is looked up only when the order has exactly two lines; one line or three lines
        // take the general branch below.
        Store.Good lens = o.lines.size() == 2 ? store.good(o.lines.get(1).goodId) : null;
        Map<String, Object> e = map("id", o.id, "orderNum", o.orderNo, "goodId", first.id, "goodTotalNum", count(o),
                "addTime", o.addTime);
        Map<String, Object> reply = Reply.bean(1, "");
        // Frame plus lens needs goodType "2" on the first line and "3" on the second; for example,
        // lines [frame "2", lens "3"] give message1 "1", while the same two lines the other way
        // round give "0".
        if ("2".equals(first.goodType) && lens != null && "3".equals(lens.goodType)) {
            e.put("framesName", first.goodName);
            e.put("framesPrice", first.goodNewPrice);
            e.put("lensName", lens.goodName);
            e.put("lensPrice", lens.goodNewPrice);
            reply.put("message1", "1");
            reply.put("message2", first.goodLogo);
            reply.put("message3", lens.goodLogo);
        } else {
            e.put("goodName", first.goodName);
            e.put("goodLogo", first.goodLogo);
            // goodTotalPrice is the whole order's total, not the price of the first goods alone.
            e.put("goodTotalPrice", o.totalPrice);
            reply.put("message1", "0");
        }
        reply.put("entityList", e);
        return Reply.json(reply);
    }

    // baseImage (Base64 of a JPEG) → kept as an upload: status 1, message1 = its path; else status 0
    private Reply uploadImage(Req req) {
        byte[] image;
        try {
            // The MIME decoder accepts line breaks inside the Base64; invalid input becomes an
            // empty array, so the one length check below covers both empty and invalid input.
            image = Base64.getMimeDecoder().decode(req.param("baseImage"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return Reply.json(Reply.bean(0, "上传失败"));
        }
        // newId makes each path distinct, and the bytes are kept in store.uploads under that path.
        String path = "/Upload/Evaluate/" + store.newId() + ".jpg";
        store.uploads.put(path, image);
        Map<String, Object> reply = Reply.bean(1, "上传成功");
        reply.put("message1", path);
        return Reply.json(reply);
    }

    // orderId of the user's paid order not reviewed yet, goodId, userId, userPhone, starNum,
    // evaluateContent, photoOne..photoFour → the review is kept with the goods, the order done: status 2;
    // else status 0
    private Reply orderEvaluate(Req req) {
        Store.Order o = order(req.param("orderId"));
        Store.Good g = store.good(req.param("goodId"));
        // States 2 to 4 may be reviewed; state 5 is refused, so each order takes one review.
        if (o == null || g == null || !o.userId.equals(req.param("userId")) || o.state < 2 || o.state > 4) {
            return Reply.json(Reply.bean(0, "该订单不能评价"));
        }
        Store.Review r = new Store.Review();
        r.goodId = g.id;
        r.userId = o.userId;
        r.userPhone = req.param("userPhone");
        // An empty starNum counts as 0; any other text must parse as an int, or parseInt throws.
        r.starNum = req.param("starNum").isEmpty() ? 0 : Integer.parseInt(req.param("starNum"));
        r.evaluateContent = req.param("evaluateContent");
        r.addTime = now();
        r.photoOne = req.param("photoOne");
        r.photoTwo = req.param("photoTwo");
        r.photoThree = req.param("photoThree");
        r.photoFour = req.param("photoFour");
        store.reviews.add(r);
        // Marking the order done is what makes a second review of it fail the state check above.
        o.state = 5;
        return Reply.json(Reply.bean(2, "评价成功"));
    }
}
