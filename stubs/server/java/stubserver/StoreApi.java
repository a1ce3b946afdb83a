// Part of the stand-in for the shop server: experience stores, optometrist bookings and ratings, and
// the user's optometry data (App_Areas/Optist/*). Bookings are kept in Store.reservations.
package stubserver;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class StoreApi {
    private final Store store;

    private StoreApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        StoreApi api = new StoreApi(server.store());
        server.on("/App_Areas/Optist/GetExperienceList", api::getExperienceList);
        server.on("/App_Areas/Optist/GetExperience", api::getExperience);
        server.on("/App_Areas/Optist/ReserveOptist", api::reserveOptist);
        server.on("/App_Areas/Optist/GetOptist", api::getOptist);
        server.on("/App_Areas/Optist/OptistEvaluate", api::optistEvaluate);
        server.on("/App_Areas/Optist/GetOptistEvaluate", api::getOptistEvaluate);
        server.on("/App_Areas/Optist/GetOptometry", api::getOptometry);
    }

    // lat, lng (the user's position) → status 1, entityList: the stores nearest first, distance in metres
    private Reply getExperienceList(Req req) {
        double lat, lng;
        try {
            lat = Double.parseDouble(req.param("lat"));
            lng = Double.parseDouble(req.param("lng"));
        } catch (NumberFormatException e) {
            return Reply.json(Reply.bean(0, "定位失败！"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.ExperienceStore s : store.stores) {
            Map<String, Object> row = new LinkedHashMap<>();
            row.put("id", s.id);
            row.put("storeName", s.storeName);
            row.put("address", s.address);
            row.put("lat", s.lat);
            row.put("lng", s.lng);
            row.put("distance", Math.round(distance(lat, lng, s.lat, s.lng)));
            list.add(row);
        }
        list.sort(Comparator.comparingLong(row -> (Long) row.get("distance")));
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", list);
        return Reply.json(reply);
    }

    /** metres along the earth's surface */
    private static double distance(double lat1, double lng1, double lat2, double lng2) {
        double dLat = Math.toRadians(lat2 - lat1);
        double dLng = Math.toRadians(lng2 - lng1);
        double a = Math.pow(Math.sin(dLat / 2), 2)
                + Math.cos(Math.toRadians(lat1)) * Math.cos(Math.toRadians(lat2)) * Math.pow(Math.sin(dLng / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    // id (store) → status 1, message1 name, message2 address, entityList the optometrists; else status 0
    private Reply getExperience(Req req) {
        for (Store.ExperienceStore s : store.stores) {
            if (s.id.equals(req.param("id"))) {
                Map<String, Object> reply = Reply.bean(1, "");
                reply.put("message1", s.storeName);
                reply.put("message2", s.address);
                reply.put("entityList", s.optists);
                return Reply.json(reply);
            }
        }
        return Reply.json(Reply.bean(0, "该体验店不存在！"));
    }

    // userId, optistId, reserveTime ("yyyy年MM月dd日HH:mm") → status 1, the booking kept (受理)
    private Reply reserveOptist(Req req) {
        Store.Account user = store.accountById(req.param("userId"));
        if (user == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        Store.Optist optist = optist(req.param("optistId"));
        if (optist == null) {
            return Reply.json(Reply.bean(0, "该验光师不存在！"));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy年MM月dd日HH:mm", Locale.ROOT);
        format.setLenient(false);
        try {
            format.parse(req.param("reserveTime"));
        } catch (ParseException e) {
            return Reply.json(Reply.bean(0, "预约时间有误！"));
        }
        Store.Reservation r = new Store.Reservation();
        r.id = store.newId();
        r.userId = user.id;
        r.optistId = optist.id;
        r.optistName = optist.optistName;
        r.reserveTime = req.param("reserveTime");
        r.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        r.reserveStatus = 1;
        store.reservations.add(r);
        return Reply.json(Reply.bean(1, "预约成功！验光师" + optist.optistName + "已受理您" + r.reserveTime + "的预约"));
    }

    private Store.Optist optist(String id) {
        for (Store.ExperienceStore s : store.stores) {
            for (Store.Optist o : s.optists) {
                if (o.id.equals(id)) {
                    return o;
                }
            }
        }
        return null;
    }

    private Store.Reservation reservation(String id) {
        for (Store.Reservation r : store.reservations) {
            if (r.id.equals(id)) {
                return r;
            }
        }
        return null;
    }

    // userId → status 1, entityList: the user's bookings {id, optistName, addTime, isEvaluate}
    private Reply getOptist(Req req) {
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Reservation r : store.reservations) {
            if (r.userId.equals(req.param("userId"))) {
                Map<String, Object> row = new LinkedHashMap<>();
                row.put("id", r.id);
                row.put("optistName", r.optistName);
                row.put("addTime", r.addTime);
                row.put("isEvaluate", r.isEvaluate);
                list.add(row);
            }
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", list);
        return Reply.json(reply);
    }

    // id (booking), starNum 1..5, evaluateContent → status 2 rated; else status 0
    private Reply optistEvaluate(Req req) {
        Store.Reservation r = reservation(req.param("id"));
        if (r == null) {
            return Reply.json(Reply.bean(0, "该预约不存在！"));
        }
        if ("1".equals(r.isEvaluate)) {
            return Reply.json(Reply.bean(0, "您已评价过该验光师！"));
        }
        int stars;
        try {
            stars = Integer.parseInt(req.param("starNum"));
        } catch (NumberFormatException e) {
            stars = 0;
        }
        if (stars < 1 || stars > 5) {
            return Reply.json(Reply.bean(0, "请选择星级评分！"));
        }
        if (req.param("evaluateContent").trim().isEmpty()) {
            return Reply.json(Reply.bean(0, "请填写评价内容！"));
        }
        r.starNum = stars;
        r.evaluateContent = req.param("evaluateContent");
        r.isEvaluate = "1";
        return Reply.json(Reply.bean(2, "评价成功！"));
    }

    // id (booking) → status 1, message1 stars, message2 text; else status 0
    private Reply getOptistEvaluate(Req req) {
        Store.Reservation r = reservation(req.param("id"));
        if (r == null || !"1".equals(r.isEvaluate)) {
            return Reply.json(Reply.bean(0, "暂无评价！"));
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("message1", r.starNum);
        reply.put("message2", r.evaluateContent);
        return Reply.json(reply);
    }

    // userId → status 1, entityList: the user's optometry data; status 0 without any
    private Reply getOptometry(Req req) {
        Store.Optometry o = store.optometry.get(req.param("userId"));
        if (o == null) {
            return Reply.json(Reply.bean(0, "暂无验光数据，请到体验店验光"));
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", o);
        return Reply.json(reply);
    }
}
