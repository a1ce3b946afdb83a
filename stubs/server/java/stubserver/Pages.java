// Part of the stand-in for the shop server: the App_Web pages that screens load into a WebView,
// as plain HTML whose buttons talk to the screen through its JS bridge.
package stubserver;

import java.util.Arrays;
import java.util.List;
import java.util.Map;

class Pages {
    private final Store store;

    private Pages(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        Pages pages = new Pages(server.store());
        server.on("/App_Areas/App_Web/ShowQuestionView", pages::showQuestion);
        server.on("/App_Areas/App_Web/ShowQuestion2View", pages::showQuestion2);
        server.on("/App_Areas/App_Web/SubmitQuestion", pages::submitQuestion);
    }

    /**
     * A whole page. Its script offers callApp(handler, data): it sends data (a JS object, which
     * the screen reads as JSON) to the bridge handler that the screen registered, once the
     * bridge script injected by the screen's WVJBWebViewClient is ready; and post(path, fields,
     * done): a form post to this server, done(replyObject).
     */
    static String page(String title, String body) {
        return "<!DOCTYPE html>\n<html><head><meta charset=\"utf-8\">\n"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1\">\n"
                + "<title>" + esc(title) + "</title>\n"
                + "<style>body{font-family:sans-serif;margin:12px;color:#333}"
                + "button{margin:8px 4px;padding:8px 16px}fieldset{margin:8px 0}</style>\n"
                + "<script>\n"
                + "function callApp(handler, data) {\n"
                + "  function go() { WebViewJavascriptBridge.callHandler(handler, data, function (r) {}); }\n"
                + "  if (window.WebViewJavascriptBridge) { go(); }\n"
                + "  else { document.addEventListener('WebViewJavascriptBridgeReady', go, false); }\n"
                + "}\n"
                + "function post(path, fields, done) {\n"
                + "  var x = new XMLHttpRequest();\n"
                + "  x.open('POST', path, true);\n"
                + "  x.setRequestHeader('Content-Type', 'application/x-www-form-urlencoded; charset=UTF-8');\n"
                + "  x.onreadystatechange = function () {\n"
                + "    if (x.readyState == 4) { var r = null; try { r = JSON.parse(x.responseText); } catch (e) {} done(r); }\n"
                + "  };\n"
                + "  var parts = [];\n"
                + "  for (var k in fields) { parts.push(encodeURIComponent(k) + '=' + encodeURIComponent(fields[k])); }\n"
                + "  x.send(parts.join('&'));\n"
                + "}\n"
                + "</script></head>\n<body>\n" + body + "\n</body></html>\n";
    }

    static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&#39;");
    }

    // 问卷：题目与选项
    private static final List<String[]> QUESTIONS = Arrays.asList(
            new String[]{"q1", "您每天使用电脑或手机的时长？", "2小时以内", "2-5小时", "5-8小时", "8小时以上"},
            new String[]{"q2", "您目前佩戴眼镜的情况？", "不戴眼镜", "框架眼镜", "隐形眼镜", "两者都戴"},
            new String[]{"q3", "您的视力情况？", "正常", "近视", "远视", "散光", "老花"},
            new String[]{"q4", "您选购眼镜最看重什么？", "价格", "品牌", "款式", "舒适度"});

    // ActivityWebView's handler "testObjcCallback" reads {foo}: "0" failed, "1" incomplete,
    // "2" saved (closes the screen), "3" leave the first page, or change the saved answers
    // without a granted change request
    private String questionnaire(Store.Account a, String ageName, boolean first) {
        boolean locked = !first && a.questionnaireRequest != 2;
        StringBuilder sb = new StringBuilder();
        sb.append("<h3>").append(first ? "用眼习惯问卷" : "我的问卷").append("</h3>\n");
        if (!ageName.isEmpty()) {
            sb.append("<p>年龄段：").append(esc(ageName)).append("</p>\n");
        }
        sb.append("<form id=\"q\">\n");
        sb.append("<input type=\"hidden\" id=\"userId\" value=\"").append(esc(a.id)).append("\">\n");
        sb.append("<input type=\"hidden\" id=\"ageName\" value=\"").append(esc(ageName)).append("\">\n");
        for (String[] q : QUESTIONS) {
            String saved = a.answers.get(q[0]);
            sb.append("<fieldset><legend>").append(esc(q[1])).append("</legend>\n");
            for (int i = 2; i < q.length; i++) {
                sb.append("<label><input type=\"radio\" name=\"").append(q[0]).append("\" value=\"").append(esc(q[i])).append('"')
                        .append(q[i].equals(saved) ? " checked" : "").append(locked ? " disabled" : "").append("> ").append(esc(q[i])).append("</label><br>\n");
            }
            sb.append("</fieldset>\n");
        }
        sb.append("</form>\n");
        if (locked) {
            sb.append("<button id=\"change\" onclick=\"callApp('testObjcCallback', {foo: '3'})\">修改问卷</button>\n");
        } else {
            sb.append("<button id=\"submit\" onclick=\"submitQ()\">提交</button>\n");
        }
        if (first) {
            sb.append("<button id=\"skip\" onclick=\"callApp('testObjcCallback', {foo: '3'})\">以后再填</button>\n");
        }
        StringBuilder names = new StringBuilder();
        for (String[] q : QUESTIONS) {
            names.append(names.length() == 0 ? "" : ",").append('\'').append(q[0]).append('\'');
        }
        sb.append("<script>\n")
                .append("function submitQ() {\n")
                .append("  var names = [").append(names).append("];\n")
                .append("  var fields = {userId: document.getElementById('userId').value, ageName: document.getElementById('ageName').value};\n")
                .append("  for (var i = 0; i < names.length; i++) {\n")
                .append("    var c = document.querySelector('input[name=' + names[i] + ']:checked');\n")
                .append("    if (!c) { callApp('testObjcCallback', {foo: '1'}); return; }\n")
                .append("    fields[names[i]] = c.value;\n")
                .append("  }\n")
                .append("  post('/App_Areas/App_Web/SubmitQuestion', fields, function (r) {\n")
                .append("    callApp('testObjcCallback', {foo: r && r.status == 1 ? '2' : '0'});\n")
                .append("  });\n")
                .append("}\n</script>");
        return page(first ? "用眼习惯问卷" : "我的问卷", sb.toString());
    }

    // ageName, userId → the questionnaire to fill in
    private Reply showQuestion(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.html(page("问卷", "<p>用户不存在</p>"));
        }
        return Reply.html(questionnaire(a, req.param("ageName"), true));
    }

    // userId → the questionnaire with the saved answers, to change them
    private Reply showQuestion2(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.html(page("问卷", "<p>用户不存在</p>"));
        }
        String ageName = a.answers.containsKey("ageName") ? a.answers.get("ageName") : "";
        return Reply.html(questionnaire(a, ageName, false));
    }

    // posted by the questionnaire pages: userId, ageName, q1..q4 → status 1 saved, 0 refused
    private Reply submitQuestion(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "用户不存在！"));
        }
        if ("1".equals(a.questionnaire) && a.questionnaireRequest != 2) {
            return Reply.json(Reply.bean(0, "您不符合修改问卷条件！"));
        }
        for (String[] q : QUESTIONS) {
            if (req.param(q[0]).isEmpty()) {
                return Reply.json(Reply.bean(0, "请将信息填写完整！"));
            }
        }
        Map<String, String> answers = a.answers;
        if (!req.param("ageName").isEmpty()) {
            answers.put("ageName", req.param("ageName"));
        }
        for (String[] q : QUESTIONS) {
            answers.put(q[0], req.param(q[0]));
        }
        a.questionnaire = "1";
        return Reply.json(Reply.bean(1, "提交成功！"));
    }
}
