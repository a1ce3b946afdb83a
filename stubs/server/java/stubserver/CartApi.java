// Part of the stand-in for the shop server: favourites (App_Two/AddCollect, GetCollect, DelCollect)
// over Store.Account.collects, and the cart (App_Two/AddShopCart, GetShopCart, DelShopCart) over
// Store.cart.
package stubserver;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

class CartApi {

    private final Store store;

    private CartApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        CartApi api = new CartApi(server.store());
        server.on("/App_Areas/App_Two/AddCollect", api::addCollect);
        server.on("/App_Areas/App_Two/GetCollect", api::getCollect);
        server.on("/App_Areas/App_Two/DelCollect", api::delCollect);
        server.on("/App_Areas/App_Two/AddShopCart", api::addShopCart);
        server.on("/App_Areas/App_Two/GetShopCart", api::getShopCart);
        server.on("/App_Areas/App_Two/DelShopCart", api::delShopCart);
    }

    // goodId, userId → status 2 "收藏成功" when the goods is now collected, status 2 "已取消收藏" when
    // it was collected and is no more; status 0 without a user or for unknown goods
    private Reply addCollect(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        String goodId = req.param("goodId");
        if (store.good(goodId) == null) {
            return Reply.json(Reply.bean(0, "该商品不存在"));
        }
        if (a.collects.remove(goodId)) {
            return Reply.json(Reply.bean(2, "已取消收藏"));
        }
        a.collects.add(goodId);
        return Reply.json(Reply.bean(2, "收藏成功"));
    }

    // userId → status 1 (userCenter.bean.CollectListBean): entitylsit = the collected goods {id (the
    // favourite's id "<userId>-<goodId>"), goodId, goodStatus, goodName, goodNewPrice, totalSaleNum,
    // goodLogo}; status 2 when there are none
    private Reply getCollect(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null || a.collects.isEmpty()) {
            return Reply.json(Reply.bean(2, "暂无收藏"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (String goodId : a.collects) {
            Store.Good g = store.good(goodId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", a.id + "-" + g.id);
            m.put("goodId", g.id);
            m.put("goodStatus", g.goodStatus);
            m.put("goodName", g.goodName);
            m.put("goodNewPrice", g.goodNewPrice);
            m.put("totalSaleNum", String.valueOf(g.totalSaleNum));
            m.put("goodLogo", g.goodLogo);
            items.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entitylsit", items);
        return Reply.json(reply);
    }

    // id (a favourite's id, "<userId>-<goodId>") → status 2 when it was removed, else status 0
    private Reply delCollect(Req req) {
        String[] parts = req.param("id").split("-", 2);
        Store.Account a = store.accountById(parts[0]);
        if (a == null || parts.length < 2 || !a.collects.remove(parts[1])) {
            return Reply.json(Reply.bean(0, "该收藏不存在"));
        }
        return Reply.json(Reply.bean(2, "删除成功"));
    }

    // userId, goodId, goodCount → status 2: the goods' line in the user's cart grows by goodCount, or
    // a new line is made; status 0 without a user or for unknown goods
    private Reply addShopCart(Req req) {
        if (store.accountById(req.param("userId")) == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        if (store.good(req.param("goodId")) == null) {
            return Reply.json(Reply.bean(0, "该商品不存在"));
        }
        int count = Integer.parseInt(req.param("goodCount"));
        for (Store.CartLine line : store.cart) {
            if (line.userId.equals(req.param("userId")) && line.goodId.equals(req.param("goodId"))) {
                line.goodCount += count;
                return Reply.json(Reply.bean(2, "加入购物车成功"));
            }
        }
        Store.CartLine line = new Store.CartLine();
        line.id = store.newId();
        line.userId = req.param("userId");
        line.goodId = req.param("goodId");
        line.goodCount = count;
        store.cart.add(line);
        return Reply.json(Reply.bean(2, "加入购物车成功"));
    }

    // userId → status 1 (bean.ShopCartListBean): entityList = the user's cart lines {id, goodId,
    // goodName, goodLogo, goodNewPrice, goodCount, goodType}, oldest first; status 2 when the cart is
    // empty
    private Reply getShopCart(Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.CartLine line : store.cart) {
            if (!line.userId.equals(req.param("userId"))) {
                continue;
            }
            Store.Good g = store.good(line.goodId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", line.id);
            m.put("goodId", g.id);
            m.put("goodName", g.goodName);
            m.put("goodLogo", g.goodLogo);
            m.put("goodNewPrice", g.goodNewPrice);
            m.put("goodCount", line.goodCount);
            m.put("goodType", g.goodType);
            items.add(m);
        }
        if (items.isEmpty()) {
            return Reply.json(Reply.bean(2, "购物车空空如也"));
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", items);
        return Reply.json(reply);
    }

    // id (cart line ids joined by commas) → status 2 once those lines are gone
    private Reply delShopCart(Req req) {
        List<String> ids = Arrays.asList(req.param("id").split(","));
        store.cart.removeIf(line -> ids.contains(line.id));
        return Reply.json(Reply.bean(2, "删除成功"));
    }
}
