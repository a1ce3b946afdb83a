// Part of the stand-in for the shop server: my coupons (Activity/GetCouponList), the coupon rules page
// (App_Web/CouponRuleView) and my notices (Optist/GetMessage, Optist/ConfirmMessage): the request to
// change the questionnaire (Store.Account.questionnaireRequest), the answers to bookings
// (Store.reservations) and the optometrists' requests to change the optometry data, kept here.
package stubserver;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class UserApi {

    /** an optometrist's request to change the user's optometry data */
    static class ChangeRequest {
        String optistId;
        String optistName;
        String addTime;
    }

    private final Store store;
    /** userId → the optometrists' requests to change the user's optometry data, not answered yet */
    private final Map<String, List<ChangeRequest>> changeRequests = new HashMap<>();

    private UserApi(Store store) {
        this.store = store;
        Store.Account a = store.accountByPhone("13800138000");
        changeRequests.put(a.id, new ArrayList<>(List.of(
                changeRequest("11", "2017-03-06 14:00:00"), changeRequest("21", "2017-03-07 10:15:00"))));
    }

    static void install(ShopServer server) {
        UserApi api = new UserApi(server.store());
        server.on("/App_Areas/Activity/GetCouponList", api::getCouponList);
        server.on("/App_Areas/App_Web/CouponRuleView", api::couponRuleView);
        server.on("/App_Areas/Optist/GetMessage", api::getMessage);
        server.on("/App_Areas/Optist/ConfirmMessage", api::confirmMessage);
    }

    private ChangeRequest changeRequest(String optistId, String addTime) {
        ChangeRequest n = new ChangeRequest();
        n.optistId = optistId;
        n.addTime = addTime;
        for (Store.ExperienceStore s : store.stores) {
            for (Store.Optist o : s.optists) {
                if (o.id.equals(optistId)) {
                    n.optistName = o.optistName;
                }
            }
        }
        return n;
    }

    private Store.Coupon coupon(String id) {
        for (Store.Coupon c : store.coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // userId → status 1, entityList1 = the user's coupons {couponName, minMoney, couponMoney}; else status 0
    private Reply getCouponList(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (String id : a.coupons) {
            Store.Coupon c = coupon(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("couponName", c.couponName);
            m.put("minMoney", c.minMoney);
            m.put("couponMoney", c.couponMoney);
            list.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList1", list);
        return Reply.json(reply);
    }

    // the rules of the shop's coupons; CouponRuleActivity's handler "testObjcCallback" reads {foo}:
    // "2" closes the screen
    private Reply couponRuleView(Req req) {
        StringBuilder sb = new StringBuilder("<h3>优惠券使用规则</h3>\n<ol>\n")
                .append("<li>下单时自动使用满足条件的金额最大的一张优惠券，每单限用一张。</li>\n")
                .append("<li>订单金额满优惠券的使用门槛方可使用，优惠金额不找零、不可兑换现金。</li>\n")
                .append("<li>使用优惠券且不以余额支付的订单，须填写返现账号。</li>\n")
                .append("<li>优惠券须在有效期内使用，过期作废。</li>\n</ol>\n<ul>\n");
        for (Store.Coupon c : store.coupons) {
            sb.append("<li>").append(Pages.esc(c.couponName)).append("：满").append(Pages.esc(c.minMoney))
                    .append("元可用，减").append(Pages.esc(c.couponMoney)).append("元，有效期至")
                    .append(Pages.esc(c.endTime)).append("</li>\n");
        }
        sb.append("</ul>\n<button id=\"ok\" onclick=\"callApp('testObjcCallback', {foo: '2'})\">我知道了</button>");
        return Reply.html(Pages.page("优惠券使用规则", sb.toString()));
    }

    // userId → status 1 (userCenter.bean.MessageListBean): entityList1 = the questionnaire request
    // {delFlag = questionnaireRequest, addTime}, absent when none; entityList2 = the change requests
    // not answered yet {optistId, optistName, addTime}; entityList3 = the user's bookings
    // {optistName, addTime, reserveStatus}; an unknown user gets status 0
    private Reply getMessage(Req req) {
        String userId = req.param("userId");
        Store.Account a = store.accountById(userId);
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        Map<String, Object> reply = Reply.bean(1, "");
        if (a.questionnaireRequest != 0) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("delFlag", a.questionnaireRequest);
            m.put("addTime", a.questionnaireRequestTime);
            reply.put("entityList1", m);
        }
        List<Map<String, Object>> changes = new ArrayList<>();
        for (ChangeRequest n : changeRequests.getOrDefault(userId, List.of())) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("optistId", n.optistId);
            m.put("optistName", n.optistName);
            m.put("addTime", n.addTime);
            changes.add(m);
        }
        reply.put("entityList2", changes);
        List<Map<String, Object>> answers = new ArrayList<>();
        for (Store.Reservation r : store.reservations) {
            if (r.userId.equals(userId)) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("optistName", r.optistName);
                m.put("addTime", r.addTime);
                m.put("reserveStatus", r.reserveStatus);
                answers.add(m);
            }
        }
        reply.put("entityList3", answers);
        return Reply.json(reply);
    }

    // userId, optistId, mark ("1" agree, "0" refuse) → status 2, the request is answered and leaves
    // the list; status 0 when there is no such request
    private Reply confirmMessage(Req req) {
        String userId = req.param("userId");
        String mark = req.param("mark");
        if (!"0".equals(mark) && !"1".equals(mark)) {
            return Reply.json(Reply.bean(0, "参数错误！"));
        }
        List<ChangeRequest> pending = changeRequests.getOrDefault(userId, new ArrayList<>());
        for (ChangeRequest n : pending) {
            if (n.optistId.equals(req.param("optistId"))) {
                pending.remove(n);
                store.optistAnswers.computeIfAbsent(userId, k -> new HashMap<>()).put(n.optistId, mark);
                return Reply.json(Reply.bean(2, "1".equals(mark) ? "已同意！" : "已拒绝！"));
            }
        }
        return Reply.json(Reply.bean(0, "该请求不存在或已处理！"));
    }
}
