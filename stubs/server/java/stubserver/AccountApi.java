// Part of the stand-in for the shop server: accounts (App_Areas/App_One/*).
package stubserver;

import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

class AccountApi {
    private final Store store;
    private final SecureRandom random = new SecureRandom();

    private AccountApi(Store store) {
        this.store = store;
    }

    static void install(ShopServer server) {
        AccountApi api = new AccountApi(server.store());
        server.on("/App_Areas/App_One/CheckLogin", api::checkLogin);
        server.on("/App_Areas/App_One/GetVcode", api::getVcode);
        server.on("/App_Areas/App_One/Register", api::register);
        server.on("/App_Areas/App_One/ChangePassword", api::changePassword);
        server.on("/App_Areas/App_One/GetAge", api::getAge);
        server.on("/App_Areas/App_One/GetSupport", api::getSupport);
        server.on("/App_Areas/App_One/UploadLogo", api::uploadLogo);
        server.on("/App_Areas/Optist/ModifiedQuestionnaire", api::modifiedQuestionnaire);
    }

    /** a balance as the app reads it: a numeric string */
    static String money(double value) {
        return String.format(Locale.ROOT, "%.2f", value);
    }

    // userPhone, userPassword → status 1 with the user (bean.UserBean), else status 0
    private Reply checkLogin(Req req) {
        Store.Account a = store.accountByPhone(req.param("userPhone"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "该帐号未注册！"));
        }
        if (!a.userPassword.equals(req.param("userPassword"))) {
            return Reply.json(Reply.bean(0, "密码错误！"));
        }
        Map<String, Object> user = new LinkedHashMap<>();
        user.put("id", a.id);
        user.put("userPhone", a.userPhone);
        user.put("userName", a.userName);
        user.put("userLogo", a.userLogo);
        user.put("isFirstLogin", a.isFirstLogin);
        user.put("addTime", a.addTime);
        Map<String, Object> reply = Reply.bean(1, "登录成功！");
        reply.put("message1", a.questionnaire);
        reply.put("message2", money(a.balance));
        reply.put("entityList", user);
        // 首次登录只报告一次
        a.isFirstLogin = "1";
        return Reply.json(reply);
    }

    // phoneNum, mark ("1" register: the phone must be new; "0" password: it must exist) → status 1
    private Reply getVcode(Req req) {
        String phone = req.param("phoneNum");
        String mark = req.param("mark");
        if (phone.isEmpty()) {
            return Reply.json(Reply.bean(0, "请输入手机号！"));
        }
        boolean registered = store.accountByPhone(phone) != null;
        if ("1".equals(mark) && registered) {
            return Reply.json(Reply.bean(0, "该手机号已注册！"));
        }
        if ("0".equals(mark) && !registered) {
            return Reply.json(Reply.bean(0, "该手机号未注册！"));
        }
        String code = String.format(Locale.ROOT, "%06d", random.nextInt(1000000));
        store.codes.put(phone, code);
        // Here the code is only written to the server log, not texted to the phone as the reply
        // says; read it from the log to register or change a password.
        ShopServer.log("SMS to " + phone + ": code " + code);
        return Reply.json(Reply.bean(1, "验证码已发送，请注意查收！"));
    }

    private boolean codeMatches(Req req) {
        String code = store.codes.get(req.param("userPhone"));
        return code != null && code.equals(req.param("vCode"));
    }

    // userPhone, userPassword, vCode → status 2 with a new account
    private Reply register(Req req) {
        String phone = req.param("userPhone");
        if (store.accountByPhone(phone) != null) {
            return Reply.json(Reply.bean(0, "该手机号已注册！"));
        }
        if (!codeMatches(req)) {
            return Reply.json(Reply.bean(0, "验证码错误！"));
        }
        if (req.param("userPassword").isEmpty()) {
            return Reply.json(Reply.bean(0, "请输入密码！"));
        }
        Store.Account a = new Store.Account();
        a.id = store.newId();
        a.userPhone = phone;
        a.userPassword = req.param("userPassword");
        a.userName = "";
        a.userLogo = "";
        a.isFirstLogin = "0";
        a.questionnaire = "0";
        a.balance = 0;
        a.addTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        for (Store.Coupon c : store.coupons) {
            if (c.newUser) {
                a.coupons.add(c.id);
            }
        }
        store.accounts.add(a);
        store.codes.remove(phone);
        return Reply.json(Reply.bean(2, "注册成功！"));
    }

    // userPhone, userPassword (new), vCode → status 2
    private Reply changePassword(Req req) {
        Store.Account a = store.accountByPhone(req.param("userPhone"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "该手机号未注册！"));
        }
        if (!codeMatches(req)) {
            return Reply.json(Reply.bean(0, "验证码错误！"));
        }
        if (req.param("userPassword").isEmpty()) {
            return Reply.json(Reply.bean(0, "请输入密码！"));
        }
        a.userPassword = req.param("userPassword");
        store.codes.remove(a.userPhone);
        return Reply.json(Reply.bean(2, "密码修改成功！"));
    }

    // → status 1, entityList of {ageMin, ageSpanName}
    private Reply getAge(Req req) {
        Map<String, Object> reply = Reply.bean(1, "");
        reply.put("entityList", store.ages);
        return Reply.json(reply);
    }

    // → status 1, entityList = the customer-service IM ids (bean.CustomerServiceBean)
    private Reply getSupport(Req req) {
        Map<String, Object> reply = Reply.bean(1, "");
        List<String> ids = store.supportIds;
        reply.put("entityList", ids);
        return Reply.json(reply);
    }

    // userId, baseImage (Base64) → status 1, message1 = the new avatar's path
    private Reply uploadLogo(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        byte[] image;
        try {
            image = Base64.getMimeDecoder().decode(req.param("baseImage"));
        } catch (IllegalArgumentException e) {
            image = new byte[0];
        }
        if (image.length == 0) {
            return Reply.json(Reply.bean(0, "上传失败！"));
        }
        String path = "/Upload/UserLogo/" + a.id + "_" + store.newId() + ".png";
        store.uploads.put(path, image);
        a.userLogo = path;
        Map<String, Object> reply = Reply.bean(1, "上传成功！");
        reply.put("message1", path);
        return Reply.json(reply);
    }

    // userId → the request to change the questionnaire is received (questionnaireRequest 1); the
    // shop's staff grant (2) or refuse (3) it, and Optist/GetMessage reports it
    private Reply modifiedQuestionnaire(Req req) {
        Store.Account a = store.accountById(req.param("userId"));
        if (a == null) {
            return Reply.json(Reply.bean(0, "请先登录！"));
        }
        if (!"1".equals(a.questionnaire)) {
            return Reply.json(Reply.bean(0, "您还未填写问卷！"));
        }
        if (a.questionnaireRequest == 1) {
            return Reply.json(Reply.bean(0, "您的申请正在审核中！"));
        }
        if (a.questionnaireRequest == 2) {
            return Reply.json(Reply.bean(0, "您的申请已通过，请修改问卷！"));
        }
        a.questionnaireRequest = 1;
        a.questionnaireRequestTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ROOT).format(new Date());
        return Reply.json(Reply.bean(1, "申请已提交，请等待审核！"));
    }
}
