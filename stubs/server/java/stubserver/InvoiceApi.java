// Part of the stand-in for the shop server: invoices for the user's paid orders (Order/GetIssueInvoice,
// Order/IssueInvoice), kept in Store.invoices.
package stubserver;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class InvoiceApi {

    private final Store store;

    private InvoiceApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        InvoiceApi api = new InvoiceApi(server.store());
        server.on("/App_Areas/Order/GetIssueInvoice", api::getIssueInvoice);
        server.on("/App_Areas/Order/IssueInvoice", api::issueInvoice);
    }

    /** the order if it is the user's, paid (state 2 or later) and not invoiced yet, else null */
    private Store.Order invoiceable(String userId, String orderId) {
        for (Store.Order o : store.orders) {
            if (o.id.equals(orderId) && o.userId.equals(userId) && o.state >= 2) {
                for (Store.Invoice i : store.invoices) {
                    if (i.orderIds.contains(o.id)) {
                        return null;
                    }
                }
                return o;
            }
        }
        return null;
    }

    // userId → status 1, entityList = the user's paid orders not invoiced yet {id, goodName, addTime,
    // goodTotalNum, goodTotalPrice}; an unknown user gets status 0
    private Reply getIssueInvoice(Req req) {
        String userId = req.param("userId");
        if (store.accountById(userId) == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        List<Map<String, Object>> list = new ArrayList<>();
        for (Store.Order o : store.orders) {
            if (invoiceable(userId, o.id) == null) {
                continue;
            }
            List<String> names = new ArrayList<>();
            int count = 0;
            for (Store.CartLine l : o.lines) {
                Store.Good g = store.good(l.goodId);
                names.add(g == null ? "" : g.goodName);
                count += l.goodCount;
            }
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", o.id);
            m.put("goodName", String.join("，", names));
            m.put("addTime", o.addTime);
            m.put("goodTotalNum", count);
            m.put("goodTotalPrice", o.totalPrice);
            list.add(m);
        }
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", list);
        return Reply.json(reply);
    }

    // userId, orderIds ("," joined), invoiceHeader, invoiceMessage, receiveName, contactPhone, cityName,
    // addressDetails, ameCode → status 2, the invoice is kept and its orders leave GetIssueInvoice;
    // status 0 with the reason otherwise
    private Reply issueInvoice(Req req) {
        String userId = req.param("userId");
        if (store.accountById(userId) == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        for (String name : new String[]{"invoiceHeader", "receiveName", "contactPhone", "cityName", "addressDetails"}) {
            if (req.param(name).trim().isEmpty()) {
                return Reply.json(Reply.bean(0, "请将发票信息填写完整！"));
            }
        }
        Store.Invoice invoice = new Store.Invoice();
        for (String id : req.param("orderIds").split(",")) {
            if (invoiceable(userId, id) == null || invoice.orderIds.contains(id)) {
                return Reply.json(Reply.bean(0, "订单不存在或已开具发票！"));
            }
            invoice.orderIds.add(id);
        }
        invoice.id = store.newId();
        invoice.userId = userId;
        invoice.invoiceHeader = req.param("invoiceHeader");
        invoice.invoiceMessage = req.param("invoiceMessage");
        invoice.receiveName = req.param("receiveName");
        invoice.contactPhone = req.param("contactPhone");
        invoice.cityName = req.param("cityName");
        invoice.addressDetails = req.param("addressDetails");
        invoice.ameCode = req.param("ameCode");
        invoice.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        store.invoices.add(invoice);
        return Reply.json(Reply.bean(2, "发票申请已提交！"));
    }
}
