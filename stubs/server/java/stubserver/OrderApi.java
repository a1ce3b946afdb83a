// Part of the stand-in for the shop server: delivery addresses (App_Two/GetAddress, SetAddress, DelAddress,
// EditAddress, kept in Store.addresses), checkout (Order/SubmitOrder from the cart, Order/SubmitOrder2 for
// buy now, kept in Store.orders) and paying an order (Order/BalancePay, Order/WxPay, Order/QueryResult).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class OrderApi {

    /** one element of the JSON array that SubmitOrder(2) posts (shoppingCar.request.OrderRequest) */
    static class OrderRequest {
        String userId;
        String addressId;
        String userMessage;
        /** the frame's cart line, none for buy now */
        String shopId;
        String couponId;
        String paymentStyle;
        String cashAccount;
        String goodId;
        String goodName;
        /** set for a frame with a lens: then goodTotalNum counts both, one lens to one frame */
        String framesId;
        String lensId;
        int goodTotalNum;
    }

    private final Store store;

    private OrderApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        OrderApi api = new OrderApi(server.store());
        server.on("/App_Areas/App_Two/GetAddress", api::getAddress);
        server.on("/App_Areas/App_Two/SetAddress", api::setAddress);
        server.on("/App_Areas/App_Two/DelAddress", api::delAddress);
        server.on("/App_Areas/App_Two/EditAddress", api::editAddress);
        server.on("/App_Areas/Order/SubmitOrder", req -> api.submitOrder(req, true));
        server.on("/App_Areas/Order/SubmitOrder2", req -> api.submitOrder(req, false));
        server.on("/App_Areas/Order/BalancePay", api::balancePay);
        server.on("/App_Areas/Order/WxPay", api::wxPay);
        server.on("/App_Areas/Order/QueryResult", api::queryResult);
    }

    private Store.Address address(String userId, String userName, String contactPhone, String mapAddress,
            String addressDetails, String delFlag) {
        Store.Address d = new Store.Address();
        d.id = store.newId();
        d.userId = userId;
        d.userName = userName;
        d.contactPhone = contactPhone;
        d.mapAddress = mapAddress;
        d.addressDetails = addressDetails;
        d.delFlag = delFlag;
        store.addresses.add(d);
        return d;
    }

    private List<Store.Address> addresses(String userId) {
        List<Store.Address> list = new ArrayList<>();
        for (Store.Address d : store.addresses) {
            if (d.userId.equals(userId)) {
                list.add(d);
            }
        }
        return list;
    }

    private Store.Address addressById(String id) {
        for (Store.Address d : store.addresses) {
            if (d.id.equals(id)) {
                return d;
            }
        }
        return null;
    }

    private static Map<String, Object> row(Store.Address d) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", d.id);
        m.put("userName", d.userName);
        m.put("contactPhone", d.contactPhone);
        m.put("mapAddress", d.mapAddress);
        m.put("addressDetails", d.addressDetails);
        m.put("delFlag", d.delFlag);
        return m;
    }

    private Store.Coupon coupon(String id) {
        for (Store.Coupon c : store.coupons) {
            if (c.id.equals(id)) {
                return c;
            }
        }
        return null;
    }

    // userId, mark "1" → the user's addresses (shoppingCar.bean.AddressBean): status 1 with entityList,
    // status 0 when there are none. mark "0" with price (checkout) → also message1 = the balance and
    // entityList2 = the user's coupon that takes most off that price {id, couponName}, absent when none
    // applies; entityList starts with the default address.
    private Reply getAddress(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        List<Store.Address> list = addresses(a.id);
        List<Map<String, Object>> rows = new ArrayList<>();
        for (Store.Address d : list) {
            if ("1".equals(d.delFlag)) {
                rows.add(0, row(d));
            } else {
                rows.add(row(d));
            }
        }
        Map<String, Object> reply = list.isEmpty() ? Reply.bean(0, "暂无收货地址") : Reply.bean(1, "");
        reply.put("entityList", rows);
        if ("0".equals(req.param("mark"))) {
            reply.put("message1", AccountApi.money(a.balance));
            double price = Double.parseDouble(req.param("price"));
            Store.Coupon best = null;
            for (String id : a.coupons) {
                Store.Coupon c = coupon(id);
                if (Double.parseDouble(c.minMoney) <= price
                        && (best == null || Double.parseDouble(c.couponMoney) > Double.parseDouble(best.couponMoney))) {
                    best = c;
                }
            }
            if (best != null) {
                Map<String, Object> m = new LinkedHashMap<>();
                m.put("id", best.id);
                m.put("couponName", best.couponName);
                reply.put("entityList2", m);
            }
        }
        return Reply.json(reply);
    }

    // userId, id → that address becomes the user's only default: status 2; else status 0
    private Reply setAddress(Req req) {
        Store.Address chosen = addressById(req.param("id"));
        if (chosen == null || !chosen.userId.equals(req.param("userId"))) {
            return Reply.json(Reply.bean(0, "地址不存在"));
        }
        for (Store.Address d : addresses(chosen.userId)) {
            d.delFlag = d == chosen ? "1" : "0";
        }
        return Reply.json(Reply.bean(2, "设置成功"));
    }

    // id → the address is deleted: status 2; else status 0
    private Reply delAddress(Req req) {
        Store.Address d = addressById(req.param("id"));
        if (d == null) {
            return Reply.json(Reply.bean(0, "地址不存在"));
        }
        store.addresses.remove(d);
        return Reply.json(Reply.bean(2, "删除成功"));
    }

    // userId, userName, contactPhone, mapAddress, addressDetails, and id to change that address (without
    // it a new one, the default when it is the user's first): status 2; else status 0
    private Reply editAddress(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        Store.Address d;
        if (req.param("id").isEmpty()) {
            d = address(a.id, "", "", "", "", addresses(a.id).isEmpty() ? "1" : "0");
        } else {
            d = addressById(req.param("id"));
            if (d == null || !d.userId.equals(a.id)) {
                return Reply.json(Reply.bean(0, "地址不存在"));
            }
        }
        d.userName = req.param("userName");
        d.contactPhone = req.param("contactPhone");
        d.mapAddress = req.param("mapAddress");
        d.addressDetails = req.param("addressDetails");
        return Reply.json(Reply.bean(2, "保存成功"));
    }

    // body: the JSON array of OrderRequest → one unpaid order of all its elements (with the first one's
    // address, coupon, message, pay style and cashback account): status 1 (shoppingCar.bean.OrderResultBean)
    // with message1 = order number, message2 = goods names, message3 = notify URL, message4 = order name,
    // message5 = amount, message6 = order id; from the cart (fromCart) the ordered lines leave the cart.
    // Else status 0.
    private Reply submitOrder(Req req, boolean fromCart) {
        List<OrderRequest> elements = new Gson().fromJson(req.body, new TypeToken<List<OrderRequest>>() {}.getType());
        if (elements == null || elements.isEmpty()) {
            return Reply.json(Reply.bean(0, "请选择商品"));
        }
        OrderRequest first = elements.get(0);
        Store.Account a = store.accountById(first.userId);
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        Store.Address address = addressById(first.addressId);
        if (address == null || !address.userId.equals(a.id)) {
            return Reply.json(Reply.bean(0, "请添加收货地址"));
        }
        Store.Order order = new Store.Order();
        order.userId = a.id;
        List<String> names = new ArrayList<>();
        for (OrderRequest e : elements) {
            if (e.lensId == null) {
                if (!addLine(order, e.goodId, e.goodTotalNum)) {
                    return Reply.json(Reply.bean(0, "商品不存在"));
                }
            } else if (!addLine(order, e.framesId, e.goodTotalNum / 2) || !addLine(order, e.lensId, e.goodTotalNum / 2)) {
                return Reply.json(Reply.bean(0, "商品不存在"));
            }
            names.add(e.goodName);
        }
        if (fromCart) {
            for (OrderRequest e : elements) {
                leaveCart(a.id, e);
            }
        }
        order.id = store.newId();
        order.orderNo = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + order.id;
        order.addressId = address.id;
        order.couponId = first.couponId == null ? "" : first.couponId;
        a.coupons.remove(order.couponId);
        order.paymentStyle = first.paymentStyle;
        order.userMessage = first.userMessage;
        order.cashAccount = first.cashAccount;
        order.totalPrice = Math.round(order.totalPrice * 100) / 100.0;
        order.state = 1;
        order.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        store.orders.add(order);
        Map<String, Object> reply = Reply.bean(1, "订单提交成功");
        reply.put("message1", order.orderNo);
        reply.put("message2", String.join(",", names));
        reply.put("message3", "http://203.0.113.10:8176/App_Areas/Order/AlipayNotify");
        reply.put("message4", "眼镜商城订单" + order.orderNo);
        reply.put("message5", AccountApi.money(order.totalPrice));
        reply.put("message6", order.id);
        return Reply.json(reply);
    }

    private boolean addLine(Store.Order order, String goodId, int count) {
        Store.Good g = goodId == null ? null : store.good(goodId);
        if (g == null || count <= 0) {
            return false;
        }
        Store.CartLine line = new Store.CartLine();
        line.id = store.newId();
        line.userId = order.userId;
        line.goodId = goodId;
        line.goodCount = count;
        order.lines.add(line);
        order.totalPrice += g.goodNewPrice * count;
        return true;
    }

    /** the frame's cart line (shopId) leaves the cart; a paired lens takes its units off the lens's line */
    private void leaveCart(String userId, OrderRequest e) {
        for (Iterator<Store.CartLine> it = store.cart.iterator(); it.hasNext(); ) {
            Store.CartLine line = it.next();
            if (!line.userId.equals(userId)) {
                continue;
            }
            if (line.id.equals(e.shopId)) {
                it.remove();
            } else if (line.goodId.equals(e.lensId)) {
                line.goodCount -= e.goodTotalNum / 2;
                if (line.goodCount <= 0) {
                    it.remove();
                }
            }
        }
    }

    private Store.Order orderByNo(String orderNum) {
        for (Store.Order o : store.orders) {
            if (o.orderNo.equals(orderNum)) {
                return o;
            }
        }
        return null;
    }

    // orderNum → paid from the balance when it covers the amount: status 2, the order to ship (an order
    // taken in a store, Order/ScanOrder, to review); else status 1, unpaid. message1 = the balance
    // afterwards. An unknown or paid order: status 0.
    private Reply balancePay(Req req) {
        Store.Order o = orderByNo(req.param("orderNum"));
        if (o == null) {
            return Reply.json(Reply.bean(0, "订单不存在"));
        }
        Store.Account a = store.accountById(o.userId);
        Map<String, Object> reply;
        if (o.state != 1) {
            reply = Reply.bean(0, "订单已支付");
        } else if (a.balance < o.totalPrice) {
            reply = Reply.bean(1, "余额不足");
        } else {
            a.balance = Math.round((a.balance - o.totalPrice) * 100) / 100.0;
            o.state = o.storeId == null ? 2 : 4;
            reply = Reply.bean(2, "支付成功");
        }
        reply.put("message1", AccountApi.money(a.balance));
        return Reply.json(reply);
    }

    // orderNum of an unpaid order → status 1, entityList = WeChat's app-pay parameters {appid, partnerid,
    // prepayid, package, noncestr, timestamp, sign}; else status 0
    private Reply wxPay(Req req) throws Exception {
        Store.Order o = orderByNo(req.param("orderNum"));
        if (o == null || o.state != 1) {
            return Reply.json(Reply.bean(0, o == null ? "订单不存在" : "订单已支付"));
        }
        return wxPayReply(o.orderNo);
    }

    /** status 1, entityList = WeChat's app-pay parameters for the order number, signed */
    static Reply wxPayReply(String orderNo) throws Exception {
        Map<String, Object> p = new LinkedHashMap<>();
        p.put("appid", "WX_APP_ID_PLACEHOLDER");
        p.put("noncestr", md5(orderNo + System.nanoTime()).substring(0, 16));
        p.put("package", "Sign=WXPay");
        p.put("partnerid", "1000000001");
        p.put("prepayid", "wx" + orderNo);
        p.put("timestamp", String.valueOf(System.currentTimeMillis() / 1000));
        StringBuilder signed = new StringBuilder();
        for (Map.Entry<String, Object> e : p.entrySet()) {
            signed.append(e.getKey()).append('=').append(e.getValue()).append('&');
        }
        p.put("sign", md5(signed + "key=stub").toUpperCase());
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", p);
        return Reply.json(reply);
    }

    private static String md5(String text) throws Exception {
        byte[] digest = MessageDigest.getInstance("MD5").digest(text.getBytes(StandardCharsets.UTF_8));
        return String.format("%032x", new BigInteger(1, digest));
    }

    // orderNum → status 1 when the order is paid, 2 when it is not; an unknown order: status 0
    private Reply queryResult(Req req) {
        Store.Order o = orderByNo(req.param("orderNum"));
        if (o == null) {
            return Reply.json(Reply.bean(0, "订单不存在"));
        }
        return Reply.json(o.state == 1 ? Reply.bean(2, "订单未支付") : Reply.bean(1, "支付成功"));
    }
}
