// Part of the stand-in for the shop server: the home page (App_Areas/GetGood/GetHome).
package stubserver;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Serves the JSON for the app's home screen from Store.home, with the user's balance added when
 * the user is known.
 */
class HomeApi {
    private final Store store;

    private HomeApi(Store store) {
        this.store = store;
    }

    /**
     * Makes one handler over the server's store and binds it to the single GetHome path.
     */
    static void install(ShopServer server) {
        HomeApi api = new HomeApi(server.store());
        server.on("/App_Areas/GetGood/GetHome", api::getHome);
    }

    // [userId] → status 1 (bean.HomeDataBean): message1 = the user's balance ("" without a known
    // user), message2 = the ad image, entityList1 = banners, entityList2 = up to ten best goods
    private Reply getHome(Req req) {
        // A missing or unknown userId gives null here, and that only blanks message1 below;
        // banners and goods are still sent.
        Store.Account a = store.accountById(req.param("userId"));
        List<Map<String, Object>> banners = new ArrayList<>();
        for (Store.Banner b : store.home.banners) {
            Store.Good g = store.good(b.goodId);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("photoUrl", b.photoUrl);
            m.put("goodId", g.id);
            m.put("goodName", g.goodName);
            m.put("goodStatus", g.goodStatus);
            banners.add(m);
        }
        List<Map<String, Object>> best = new ArrayList<>();
        // The limit is tested before each add, so a list of twelve ids yields its first ten in
        // stored order, and a shorter list is sent whole.
        for (String id : store.home.bestGoods) {
            if (best.size() == 10) {
                break;
            }
            Store.Good g = store.good(id);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", g.id);
            m.put("goodName", g.goodName);
            m.put("goodNewPrice", g.goodNewPrice);
            m.put("goodLogo", g.goodLogo);
            m.put("goodStatus", g.goodStatus);
            best.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        // The balance goes out formatted by AccountApi.money, the same formatting the order pages
        // use for their totals.
        reply.put("message1", a == null ? "" : AccountApi.money(a.balance));
        reply.put("message2", store.home.adPhoto);
        reply.put("entityList1", banners);
        reply.put("entityList2", best);
        return Reply.json(reply);
    }
}
