// Part of the stand-in for the shop server: category lists, promotions and goods details
// (App_Areas/GetGood/GetClass, GetGoodDetails, GetGoodIntroduce, Activity/GetShowList, GetActList,
// and the pages App_Web/ShowGoodDetails and ShowGoodComment).
package stubserver;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

class ShopApi {
    /** goods in one page of GetClass */
    static final int PAGE_SIZE = 10;

    private final Store store;

    private ShopApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        ShopApi api = new ShopApi(server.store());
        server.on("/App_Areas/GetGood/GetClass", api::classList);
        server.on("/App_Areas/GetGood/GetGoodDetails", api::getGoodDetails);
        server.on("/App_Areas/GetGood/GetGoodIntroduce", api::getGoodIntroduce);
        server.on("/App_Areas/Activity/GetShowList", api::getShowList);
        server.on("/App_Areas/Activity/GetActList", api::getActList);
        server.on("/App_Areas/App_Web/ShowGoodDetails", api::showGoodDetails);
        server.on("/App_Areas/App_Web/ShowGoodComment", api::showGoodComment);
    }

    /** the names of a category's fields goodTypeA..E, as the app's filter sheet titles them */
    static String[] fieldNames(String goodType) {
        switch (goodType) {
            case "1":
                return new String[]{"品牌", "性别", "脸型", "风格"};
            case "2":
                return new String[]{"品牌", "人群", "类型", "材质", "风格"};
            case "3":
                return new String[]{"品牌", "合适度数", "材质", "折射率"};
            case "4":
                return new String[]{"分类"};
            case "5":
                return new String[]{"品牌", "分类"};
            default:
                return new String[0];
        }
    }

    static String typeName(String goodType) {
        switch (goodType) {
            case "1":
                return "太阳镜";
            case "2":
                return "光学镜架";
            case "3":
                return "光学镜片";
            case "4":
                return "眼镜配件";
            case "5":
                return "成品镜";
            default:
                return "";
        }
    }

    private static String[] fields(Store.Good g) {
        return new String[]{g.goodTypeA, g.goodTypeB, g.goodTypeC, g.goodTypeD, g.goodTypeE};
    }

    private static Map<String, Object> listItem(Store.Good g) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("id", g.id);
        m.put("goodName", g.goodName);
        m.put("goodLogo", g.goodLogo);
        m.put("goodNewPrice", g.goodNewPrice);
        m.put("totalSaleNum", g.totalSaleNum);
        m.put("modelUrl", g.modelUrl);
        m.put("materialCount", g.materialCount);
        m.put("actFlag", g.actFlag);
        return m;
    }

    // goodType, goodTypeA..E ("" = any), goodNewPrice ("0" high→low, "1" low→high, "" none),
    // totalSaleNum ("0" most sold first, "" none), page (from 0) → status 1 (GoodsListBean):
    // entityList1 = the page's goods, entityList2 = the category's brands {typeName}; status 2 when
    // the page holds nothing
    private Reply classList(Req req) {
        String goodType = req.param("goodType");
        String[] wanted = {req.param("goodTypeA"), req.param("goodTypeB"), req.param("goodTypeC"),
                req.param("goodTypeD"), req.param("goodTypeE")};
        List<Store.Good> found = new ArrayList<>();
        Set<String> brands = new LinkedHashSet<>();
        for (Store.Good g : store.goods) {
            if (!g.goodType.equals(goodType)) {
                continue;
            }
            // field A is the brand except for accessories, where it is the kind
            if (!"4".equals(goodType) && !g.goodTypeA.isEmpty()) {
                brands.add(g.goodTypeA);
            }
            String[] have = fields(g);
            boolean match = true;
            for (int i = 0; i < wanted.length; i++) {
                if (!wanted[i].isEmpty() && !wanted[i].equals(have[i])) {
                    match = false;
                }
            }
            if (match) {
                found.add(g);
            }
        }
        if ("0".equals(req.param("goodNewPrice"))) {
            found.sort(Comparator.comparingDouble((Store.Good g) -> g.goodNewPrice).reversed());
        } else if ("1".equals(req.param("goodNewPrice"))) {
            found.sort(Comparator.comparingDouble((Store.Good g) -> g.goodNewPrice));
        } else if ("0".equals(req.param("totalSaleNum"))) {
            found.sort(Comparator.comparingInt((Store.Good g) -> g.totalSaleNum).reversed());
        }
        int page = req.param("page").isEmpty() ? 0 : Integer.parseInt(req.param("page"));
        int from = page * PAGE_SIZE;
        if (from >= found.size()) {
            return Reply.json(Reply.bean(2, "暂无数据"));
        }
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Good g : found.subList(from, Math.min(from + PAGE_SIZE, found.size()))) {
            items.add(listItem(g));
        }
        List<Map<String, Object>> brandList = new ArrayList<>();
        for (String b : brands) {
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("typeName", b);
            brandList.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList1", items);
        reply.put("entityList2", brandList);
        return Reply.json(reply);
    }

    // goodId, userId ("" for a guest) → status 1 (home.bean.GoodsDetailsBean): entityList1 = the
    // goods, message1 = "1" when the user collected it, message2 = the number of its reviews,
    // entityList2 = its latest review (absent without one), message3 = the user's balance; status
    // 0 for unknown goods
    private Reply getGoodDetails(Req req) {
        Store.Good g = store.good(req.param("goodId"));
        if (g == null) {
            return Reply.json(Reply.bean(0, "该商品不存在"));
        }
        Store.Account a = store.accountById(req.param("userId"));
        Map<String, Object> goods = new LinkedHashMap<>();
        goods.put("id", g.id);
        goods.put("photoSlide", g.photoSlide);
        goods.put("goodName", g.goodName);
        goods.put("goodNewPrice", g.goodNewPrice);
        goods.put("goodOldPrice", g.goodOldPrice);
        goods.put("totalSaleNum", g.totalSaleNum);
        goods.put("goodType", g.goodType);
        goods.put("modelUrl", g.modelUrl);
        goods.put("materialCount", g.materialCount);
        List<Store.Review> reviews = reviews(g.id);
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("message1", a != null && a.collects.contains(g.id) ? "1" : "0");
        reply.put("message2", reviews.size());
        reply.put("message3", a == null ? "" : AccountApi.money(a.balance));
        reply.put("entityList1", goods);
        if (!reviews.isEmpty()) {
            reply.put("entityList2", reviews.get(0));
        }
        return Reply.json(reply);
    }

    /** the goods' reviews, newest first */
    private List<Store.Review> reviews(String goodId) {
        List<Store.Review> list = new ArrayList<>();
        for (Store.Review r : store.reviews) {
            if (r.goodId.equals(goodId)) {
                list.add(0, r);
            }
        }
        return list;
    }

    // goodId → status 1 (GoodsDetailsImgFragment.GoodIntroduceBean): message1 = the goods'
    // pictures; status 0 for unknown goods
    private Reply getGoodIntroduce(Req req) {
        Store.Good g = store.good(req.param("goodId"));
        if (g == null) {
            return Reply.json(Reply.bean(0, "该商品不存在"));
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("message1", g.photoSlide);
        return Reply.json(reply);
    }

    // → status 1 (GetShowListBean): message1 = the registration banner, message2 = the top-up
    // banner, entityList1 = the promotion tiles {actADPhoto, goodType, goodTypeA}. The screen turns
    // every "\" into "/" and "//" into "/" before parsing: paths are plain "/Upload/..." and the
    // text holds no escapes.
    private Reply getShowList(Req req) {
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("message1", store.promotions.registerBanner);
        reply.put("message2", store.promotions.rechargeBanner);
        reply.put("entityList1", store.promotions.tiles);
        return Reply.json(reply);
    }

    // goodType, goodTypeA (from a promotion tile) → status 1 (GetActListBean): entityList1 = the
    // goods of that category and field A
    private Reply getActList(Req req) {
        List<Map<String, Object>> items = new ArrayList<>();
        for (Store.Good g : store.goods) {
            if (g.goodType.equals(req.param("goodType")) && g.goodTypeA.equals(req.param("goodTypeA"))) {
                items.add(listItem(g));
            }
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList1", items);
        return Reply.json(reply);
    }

    // goodId → the goods' parameters
    private Reply showGoodDetails(Req req) {
        Store.Good g = store.good(req.param("goodId"));
        if (g == null) {
            return Reply.html(Pages.page("商品参数", "<p>该商品不存在</p>"));
        }
        StringBuilder sb = new StringBuilder("<table>\n");
        row(sb, "商品名称", g.goodName);
        row(sb, "类别", typeName(g.goodType));
        String[] names = fieldNames(g.goodType);
        String[] values = fields(g);
        for (int i = 0; i < names.length; i++) {
            row(sb, names[i], values[i]);
        }
        row(sb, "价格", "￥" + g.goodNewPrice);
        row(sb, "原价", "￥" + g.goodOldPrice);
        sb.append("</table>");
        return Reply.html(Pages.page("商品参数", sb.toString()));
    }

    private static void row(StringBuilder sb, String name, String value) {
        sb.append("<tr><th align=\"left\">").append(Pages.esc(name)).append("</th><td>")
                .append(Pages.esc(value)).append("</td></tr>\n");
    }

    // goodId → the goods' reviews, newest first
    private Reply showGoodComment(Req req) {
        List<Store.Review> reviews = reviews(req.param("goodId"));
        StringBuilder sb = new StringBuilder("<h3>评价（" + reviews.size() + "）</h3>\n");
        if (reviews.isEmpty()) {
            sb.append("<p>暂无评价</p>\n");
        }
        for (Store.Review r : reviews) {
            sb.append("<div class=\"review\"><p>")
                    .append(Pages.esc(r.userPhone.replaceAll("(\\d{3})\\d{4}(\\d{4})", "$1****$2")))
                    .append(" ").append("★★★★★".substring(0, Math.max(0, Math.min(5, r.starNum))))
                    .append(" ").append(Pages.esc(r.addTime)).append("</p>\n<p>")
                    .append(Pages.esc(r.evaluateContent)).append("</p>\n");
            for (String photo : new String[]{r.photoOne, r.photoTwo, r.photoThree, r.photoFour}) {
                if (!photo.isEmpty()) {
                    sb.append("<img width=\"80\" src=\"").append(Pages.esc(photo)).append("\">\n");
                }
            }
            sb.append("</div><hr>\n");
        }
        return Reply.html(Pages.page("商品评价", sb.toString()));
    }
}
