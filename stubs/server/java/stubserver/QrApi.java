// Part of the stand-in for the shop server: ordering goods in an experience store from their QR code
// (Activity/MatchingCoupons, Order/ScanOrder, kept in Store.orders with the store's id); the order is
// paid through OrderApi's BalancePay, WxPay and QueryResult.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;

class QrApi {

    private final Store store;

    private QrApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        QrApi api = new QrApi(server.store());
        server.on("/App_Areas/Activity/MatchingCoupons", api::matchingCoupons);
        server.on("/App_Areas/Order/ScanOrder", api::scanOrder);
    }

    /** the user's coupon that takes most off the price, or null */
    private Store.Coupon best(Store.Account a, double price) {
        Store.Coupon best = null;
        for (Store.Coupon c : store.coupons) {
            if (a.coupons.contains(c.id) && Double.parseDouble(c.minMoney) <= price
                    && (best == null || Double.parseDouble(c.couponMoney) > Double.parseDouble(best.couponMoney))) {
                best = c;
            }
        }
        return best;
    }

    // userId, price → status 1 (shoppingCar.bean.MatchingCouponsBean) with entityList {id, minMoney,
    // couponMoney} = the user's coupon that takes most off the price; status 0 when none applies
    private Reply matchingCoupons(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        Store.Coupon c = a == null ? null : best(a, Double.parseDouble(req.param("price")));
        if (c == null) {
            return Reply.json(Reply.bean(0, "本次消费没有可用的优惠券"));
        }
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", c.id);
        m.put("minMoney", c.minMoney);
        m.put("couponMoney", c.couponMoney);
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", m);
        return Reply.json(reply);
    }

    // userId, goodId, goodTotalNum, experienceId (the store), paymentStyle, cashAccount, couponId ("" for
    // none) → one unpaid order at that store, the coupon's money off and the coupon used up: status 1
    // (shoppingCar.bean.OrderResultBean) with message1 = order number, message2 = goods name, message3 =
    // notify URL, message4 = order name, message5 = amount, message6 = order id. Else status 0.
    private Reply scanOrder(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        Store.ExperienceStore shop = null;
        for (Store.ExperienceStore s : store.stores) {
            if (s.id.equals(req.param("experienceId"))) {
                shop = s;
            }
        }
        Store.Good g = store.good(req.param("goodId"));
        int count = Integer.parseInt(req.param("goodTotalNum"));
        if (shop == null || g == null || count <= 0) {
            return Reply.json(Reply.bean(0, "商品不存在"));
        }
        double total = g.goodNewPrice * count;
        String couponId = req.param("couponId");
        if (!couponId.isEmpty()) {
            Store.Coupon c = best(a, total);
            if (c == null || !c.id.equals(couponId)) {
                return Reply.json(Reply.bean(0, "优惠券不可用"));
            }
            total -= Double.parseDouble(c.couponMoney);
            a.coupons.remove(couponId);
        }
        Store.Order order = new Store.Order();
        order.id = store.newId();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.id;
        order.userId = a.id;
        order.storeId = shop.id;
        order.addressId = "";
        order.couponId = couponId;
        order.paymentStyle = req.param("paymentStyle");
        order.userMessage = "";
        order.cashAccount = req.param("cashAccount");
        Store.CartLine line = new Store.CartLine();
        line.id = store.newId();
        line.userId = a.id;
        line.goodId = g.id;
        line.goodCount = count;
        order.lines.add(line);
        order.totalPrice = Math.round(total * 100) / 100.0;
        order.state = 1;
        order.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.orders.add(order);
        Map<String, Object> reply = Reply.bean(1, "订单提交成功");
        reply.put("message1", order.orderNo);
        reply.put("message2", g.goodName);
        reply.put("message3", "http://203.0.113.10:8176/App_Areas/Order/AlipayNotify");
        reply.put("message4", shop.storeName + "订单" + order.orderNo);
        reply.put("message5", AccountApi.money(order.totalPrice));
        reply.put("message6", order.id);
        return Reply.json(reply);
    }
}
