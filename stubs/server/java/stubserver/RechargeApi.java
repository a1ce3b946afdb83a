// Part of the stand-in for the shop server: topping up the balance (Activity/GetFaceValue, RechargeSubmit,
// RechargeWxPay, RechargeQueryResult, RechargeRecord), the top-up orders kept in Store.recharges. No
// payment provider reports a payment here: a top-up stays unpaid until its paid flag is set in the state.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class RechargeApi {

    private final Store store;

    private RechargeApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        RechargeApi api = new RechargeApi(server.store());
        server.on("/App_Areas/Activity/GetFaceValue", api::getFaceValue);
        server.on("/App_Areas/Activity/RechargeSubmit", api::rechargeSubmit);
        server.on("/App_Areas/Activity/RechargeWxPay", api::rechargeWxPay);
        server.on("/App_Areas/Activity/RechargeQueryResult", api::rechargeQueryResult);
        server.on("/App_Areas/Activity/RechargeRecord", api::rechargeRecord);
    }

    private Store.Recharge recharge(String orderNum) {
        for (Store.Recharge r : store.recharges) {
            if (r.orderNum.equals(orderNum)) {
                return r;
            }
        }
        return null;
    }

    // → status 1, entityLists = the amounts one can top up {rechargeMoney} (userCenter.bean.FaceValueBean)
    private Reply getFaceValue(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.FaceValue f : store.faceValues) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("rechargeMoney", f.rechargeMoney);
            list.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityLists", list);
        return Reply.json(reply);
    }

    // userId, rechargeMoney (one of the amounts), rechargeStyle ("1" Alipay, "2" WeChat) → an unpaid top-up:
    // status 1 with message1 = its number, and the Alipay order fields message2 = goods names,
    // message3 = notify URL, message4 = order name, message5 = amount. Else status 0.
    private Reply rechargeSubmit(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        String style = req.param("rechargeStyle");
        if (!"1".equals(style) && !"2".equals(style)) {
            return Reply.json(Reply.bean(0, "请选择充值方式"));
        }
        Store.FaceValue value = null;
        for (Store.FaceValue f : store.faceValues) {
            if (Double.parseDouble(f.rechargeMoney) == Double.parseDouble(req.param("rechargeMoney"))) {
                value = f;
            }
        }
        if (value == null) {
            return Reply.json(Reply.bean(0, "请选择要充值的金额"));
        }
        Store.Recharge r = new Store.Recharge();
        r.orderNum = "CZ" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + store.newId();
        r.userId = a.id;
        r.rechargeMoney = value.rechargeMoney;
        r.rechargeStyle = style;
        r.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.recharges.add(r);
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("message1", r.orderNum);
        reply.put("message2", "账户余额充值");
        reply.put("message3", "http://203.0.113.1:8176/App_Areas/Activity/RechargeNotify");
        reply.put("message4", "账户充值" + r.rechargeMoney + "元");
        reply.put("message5", r.rechargeMoney);
        return Reply.json(reply);
    }

    // orderNum of an unpaid top-up → status 1, entityList = WeChat's app-pay parameters {appid, partnerid,
    // prepayid, package, noncestr, timestamp, sign}; else status 0
    private Reply rechargeWxPay(Req req) throws Exception {
        Store.Recharge r = recharge(req.param("orderNum"));
        if (r == null || r.paid) {
            return Reply.json(Reply.bean(0, r == null ? "订单不存在" : "订单已支付"));
        }
        return OrderApi.wxPayReply(r.orderNum);
    }

    // orderNum → status 1 when the top-up is paid (the first answer after the payment raises the balance
    // by its amount), status 0 when not (the screen takes 1 and 2 alike as paid); message1 = the balance.
    // An unknown top-up: status 0.
    private Reply rechargeQueryResult(Req req) {
        Store.Recharge r = recharge(req.param("orderNum"));
        if (r == null) {
            return Reply.json(Reply.bean(0, "订单不存在"));
        }
        Store.Account a = store.accountById(r.userId);
        if (r.paid && !r.credited) {
            a.balance = Math.round((a.balance + Double.parseDouble(r.rechargeMoney)) * 100) / 100.0;
            r.credited = true;
        }
        Map<String, Object> reply = r.paid ? Reply.bean(1, "充值成功") : Reply.bean(0, "未支付");
        reply.put("message1", AccountApi.money(a.balance));
        return Reply.json(reply);
    }

    // userId → status 1, entityList = the user's paid top-ups {rechargeMoney, addTime}, oldest first;
    // an unknown user: status 0
    private Reply rechargeRecord(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Recharge r : store.recharges) {
            if (r.userId.equals(a.id) && r.paid) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("rechargeMoney", r.rechargeMoney);
                m.put("addTime", r.addTime);
                list.add(m);
            }
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", list);
        return Reply.json(reply);
    }
}
