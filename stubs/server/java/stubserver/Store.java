// Stand-in for the shop server's database: the state of one ShopServer, in memory, seeded from the
// JSON files in stubs/server/data (on the class path under /stubserver/).
package stubserver;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.lang.reflect.Type;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class Store {

    public static class Good {
        public String id;
        public String goodName;
        public double goodNewPrice;
        public double goodOldPrice;
        public int totalSaleNum;
        public String goodLogo;
        public List<String> photoSlide;
        /** 1 太阳镜, 2 光学镜架, 3 光学镜片, 4 眼镜配件, 5 成品镜 */
        public String goodType;
        public String goodTypeA;
        public String goodTypeB;
        public String goodTypeC;
        public String goodTypeD;
        public String goodTypeE;
        /** folder under /Upload/3dDemo/, "" without a 3D model */
        public String modelUrl;
        public int materialCount;
        /** "1" on shelf, "0" off shelf */
        public String goodStatus;
        public int actFlag;
    }

    public static class Banner {
        public String photoUrl;
        public String goodId;
    }

    public static class Home {
        public String adPhoto;
        public List<Banner> banners;
        public List<String> bestGoods;
    }

    public static class PromotionTile {
        public String actADPhoto;
        public String goodType;
        public String goodTypeA;
    }

    public static class Promotions {
        public String registerBanner;
        public String rechargeBanner;
        public List<PromotionTile> tiles;
    }

    public static class Coupon {
        public String id;
        public String couponName;
        public String couponMoney;
        public String minMoney;
        public String endTime;
        /** given to each newly registered account */
        public boolean newUser;
    }

    public static class Optist {
        public String id;
        public String optistName;
    }

    public static class ExperienceStore {
        public String id;
        public String storeName;
        public String address;
        public String phone;
        public double lat;
        public double lng;
        public List<Optist> optists;
    }

    /** a booking of an optometrist (Optist/ReserveOptist) and the user's rating of it */
    public static class Reservation {
        public String id;
        public String userId;
        public String optistId;
        public String optistName;
        /** as the app sends it: "yyyy年MM月dd日HH:mm" */
        public String reserveTime;
        public String addTime;
        /** 1 受理, 2 拒绝 */
        public int reserveStatus;
        /** "0" not rated yet, "1" rated */
        public String isEvaluate = "0";
        public int starNum;
        public String evaluateContent;
    }

    /** a user's optometry data, kept by the store's optometrists */
    public static class Optometry {
        public String rightSph;
        public String rightCyl;
        public String rightAxis;
        public String leftSph;
        public String leftCyl;
        public String leftAxis;
        public String pd;
        public String addTime;
    }

    /** a user's review of goods (kept with Order/OrderEvaluate); photos are paths, "" when none */
    public static class Review {
        public String goodId;
        public String userId;
        public String userPhone;
        public int starNum;
        public String evaluateContent;
        public String addTime;
        public String photoOne = "";
        public String photoTwo = "";
        public String photoThree = "";
        public String photoFour = "";
    }

    public static class AgeBand {
        public String ageMin;
        public String ageSpanName;
    }

    public static class FaceValue {
        public String id;
        public String rechargeMoney;
    }

    public static class Account {
        public String id;
        public String userPhone;
        public String userPassword;
        public String userName;
        public String userLogo;
        /** "0" until the first login has been answered, then "1" */
        public String isFirstLogin;
        /** "0" until the questionnaire is filled in, then "1" */
        public String questionnaire;
        public Map<String, String> answers = new LinkedHashMap<>();
        /** request to change the questionnaire (Optist/ModifiedQuestionnaire): 0 none, 1 received, 2 granted, 3 refused (by the shop's staff) */
        public int questionnaireRequest;
        public String questionnaireRequestTime;
        public double balance;
        /** ids of the coupons the account holds */
        public List<String> coupons = new ArrayList<>();
        /** ids of the goods the account collected */
        public List<String> collects = new ArrayList<>();
        public String addTime;
    }

    /** a line of a user's cart */
    public static class CartLine {
        public String id;
        public String userId;
        public String goodId;
        public int goodCount;
    }

    /** a user's delivery address; delFlag "1" marks the default one */
    public static class Address {
        public String id;
        public String userId;
        public String userName;
        public String contactPhone;
        public String mapAddress;
        public String addressDetails;
        public String delFlag;
    }

    /**
     * a top-up of a user's balance; paid is set when the payment provider reports it paid (no provider
     * here: a test sets it), credited once the balance has been raised by it
     */
    public static class Recharge {
        public String orderNum;
        public String userId;
        public String rechargeMoney;
        /** "1" Alipay, "2" WeChat */
        public String rechargeStyle;
        public boolean paid;
        public boolean credited;
        public String addTime;
    }

    /** one order; its lines are cart lines, its state the app's order tabs (1 unpaid, 2 to ship, 3 to receive, 4 to review, ...) */
    public static class Order {
        public String id;
        public String orderNo;
        public String userId;
        public String storeId;
        public String addressId;
        public String couponId;
        public String paymentStyle;
        public String userMessage;
        public String cashAccount;
        public List<CartLine> lines = new ArrayList<>();
        public double totalPrice;
        public int state;
        public String addTime;
    }

    /** a user's request to return an order (App_Web/SubmitReturn); status is set by the shop's staff: 0 waiting, 1 accepted, 2 refused */
    public static class ReturnRequest {
        public String orderId;
        public String userId;
        public String reason;
        public String refundWay;
        public String account;
        public int status;
        public String addTime;
    }

    /** an invoice a user asked for (Order/IssueInvoice) for some of the user's paid orders */
    public static class Invoice {
        public String id;
        public String userId;
        public List<String> orderIds = new ArrayList<>();
        public String invoiceHeader;
        public String invoiceMessage;
        public String receiveName;
        public String contactPhone;
        public String cityName;
        public String addressDetails;
        public String ameCode;
        public String addTime;
    }

    public final List<Good> goods;
    public final Home home;
    public final Promotions promotions;
    public final List<Coupon> coupons;
    public final List<ExperienceStore> stores;
    public final List<String> supportIds;
    public final List<AgeBand> ages;
    public final List<FaceValue> faceValues;
    public final List<Account> accounts;
    /** userId → the user's optometry data */
    public final Map<String, Optometry> optometry;
    /** every booking, oldest first (Optist/ReserveOptist) */
    public final List<Reservation> reservations = new ArrayList<>();

    /** every cart line of every user, oldest first */
    public final List<CartLine> cart = new ArrayList<>();
    /** every order, oldest first */
    public final List<Order> orders = new ArrayList<>();
    /** every delivery address of every user, oldest first */
    public final List<Address> addresses;
    /** every top-up order of every user, oldest first (Activity/RechargeSubmit) */
    public final List<Recharge> recharges = new ArrayList<>();

    /** every review of goods, oldest first */
    public final List<Review> reviews = new ArrayList<>();
    /** every invoice asked for, oldest first */
    public final List<Invoice> invoices = new ArrayList<>();
    /** every return request, oldest first */
    public final List<ReturnRequest> returns = new ArrayList<>();

    /** phone → the last verification code issued to it */
    public final Map<String, String> codes = new HashMap<>();
    /** path → bytes of an uploaded image */
    public final Map<String, byte[]> uploads = new HashMap<>();
    /** userId → optistId → the user's answer to that optometrist's request to change the optometry data, "1" agreed, "0" refused */
    public final Map<String, Map<String, String>> optistAnswers = new HashMap<>();

    private int nextId = 1000;

    Store() {
        goods = load("goods.json", new TypeToken<List<Good>>() {}.getType());
        home = load("home.json", Home.class);
        promotions = load("promotions.json", Promotions.class);
        coupons = load("coupons.json", new TypeToken<List<Coupon>>() {}.getType());
        stores = load("stores.json", new TypeToken<List<ExperienceStore>>() {}.getType());
        supportIds = load("support.json", new TypeToken<List<String>>() {}.getType());
        ages = load("ages.json", new TypeToken<List<AgeBand>>() {}.getType());
        faceValues = load("facevalues.json", new TypeToken<List<FaceValue>>() {}.getType());
        accounts = load("accounts.json", new TypeToken<List<Account>>() {}.getType());
        optometry = load("optometry.json", new TypeToken<Map<String, Optometry>>() {}.getType());
        addresses = load("addresses.json", new TypeToken<List<Address>>() {}.getType());
    }

    private static <T> T load(String file, Type type) {
        try (InputStream in = ShopServer.class.getResourceAsStream("/stubserver/" + file)) {
            if (in == null) {
                throw new IllegalStateException("seed file /stubserver/" + file + " is not on the class path");
            }
            Reader reader = new InputStreamReader(in, StandardCharsets.UTF_8);
            return new Gson().fromJson(reader, type);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** a new id for a record of any kind */
    public String newId() {
        return String.valueOf(nextId++);
    }

    public Account accountByPhone(String phone) {
        for (Account a : accounts) {
            if (a.userPhone.equals(phone)) {
                return a;
            }
        }
        return null;
    }

    public Account accountById(String id) {
        for (Account a : accounts) {
            if (a.id.equals(id)) {
                return a;
            }
        }
        return null;
    }

    public Good good(String id) {
        for (Good g : goods) {
            if (g.id.equals(id)) {
                return g;
            }
        }
        return null;
    }
}
