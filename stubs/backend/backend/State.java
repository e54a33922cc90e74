/*
 * Stand-in for the ClubSIM backend (the real server can't be had here), part of the backend
 * replacement: everything it knows, in one place that every group of actions shares.
 */
package backend;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class State {
    /** A club account and its SIMs (number to status, e.g. "ACTIVE" or "DELIVERING"). */
    public static class Account {
        public final String loginId;
        public String password;
        public final String clubId;
        public String name;
        public int clubPoints;
        public final Map<String, String> sims = new LinkedHashMap<>();
        public String hkidKyc = "NONE";
        public String addressProofKyc = "NONE";
        public String docType = "hkid";
        public boolean welcomePack;

        public Account(String loginId, String password, String clubId, String name) {
            this.loginId = loginId;
            this.password = password;
            this.clubId = clubId;
            this.name = name;
        }
    }

    /** A banner on the store home: its colour (the image the backend serves), texts and link. */
    public static class Banner {
        public final int color;
        public final String textEn, textZh, link;

        public Banner(int color, String textEn, String textZh, String link) {
            this.color = color;
            this.textEn = textEn;
            this.textZh = textZh;
            this.link = link;
        }
    }

    /** A store category card. */
    public static class Category {
        public final String id, nameEn, nameZh, descEn, descZh, color;
        public final boolean priced;

        public Category(String id, String nameEn, String nameZh, String descEn, String descZh, String color, boolean priced) {
            this.id = id;
            this.nameEn = nameEn;
            this.nameZh = nameZh;
            this.descEn = descEn;
            this.descZh = descZh;
            this.color = color;
            this.priced = priced;
        }
    }

    /** A pack bought for a SIM: the subscription the profile shows and a row of its history. */
    public static class Purchase {
        public final String mrt, vascode, name, price, payBy, payRef, dateTime;
        public String expiry;
        public boolean autoRenew;

        public Purchase(String mrt, String vascode, String name, String price, String payBy, String payRef, String dateTime) {
            this.mrt = mrt;
            this.vascode = vascode;
            this.name = name;
            this.price = price;
            this.payBy = payBy;
            this.payRef = payRef;
            this.dateTime = dateTime;
        }
    }

    /** Versions below minimumVersion must update; below latestVersion may. */
    public String latestVersion = "1.0";
    public String minimumVersion = "1.0";
    public final List<Banner> banners = new ArrayList<>();
    public final List<Category> categories = new ArrayList<>();
    public final Map<String, Account> accounts = new LinkedHashMap<>();
    /** sid to login id. */
    public final Map<String, String> sessions = new LinkedHashMap<>();
    /** Every purchase, oldest first. */
    public final List<Purchase> purchases = new ArrayList<>();

    /** The accounts, banners and categories a fresh backend starts with. */
    public static State sample() {
        State state = new State();
        Account one = new Account("amy", "amy123", "C1001", "Amy Chan");
        one.clubPoints = 120;
        one.sims.put("91234567", "ACTIVE");
        Account two = new Account("ben", "ben123", "C1002", "Ben Wong");
        two.clubPoints = 40;
        two.sims.put("92345678", "ACTIVE");
        two.sims.put("93456789", "DELIVERING");
        state.accounts.put(one.loginId, one);
        state.accounts.put(two.loginId, two);
        state.banners.add(new Banner(0xFF1E88E5, "Travel data from $38", "旅遊數據 $38 起", "https://example.com/travel?lang=<lang>"));
        state.banners.add(new Banner(0xFFE91E63, "New: 86 China number", "全新 86 中國號碼", ""));
        state.categories.add(new Category("data", "Data Pack", "數據包", "Local data\\nfrom 1GB", "本地數據\\n1GB 起", "#1E88E5", true));
        state.categories.add(new Category("travel", "Travel Pack", "旅遊數據包", "Roaming data worldwide", "全球漫遊數據", "#00897B", true));
        state.categories.add(new Category("voice", "Voice Pack", "通話包", "Local and IDD minutes", "本地及長途通話分鐘", "#9CCC65", false));
        state.categories.add(new Category("game", "Game Pack", "遊戲包", "Games and gifts", "遊戲及禮品", "#FB8C00", false));
        state.categories.add(new Category("entertainment", "Entertainment Pack", "娛樂包", "Films and series", "電影及劇集", "#8E24AA", false));
        state.categories.add(new Category("sport", "Sport Pack", "體育包", "Live matches", "賽事直播", "#9CCC65", false));
        state.categories.add(new Category("education", "Education Pack", "教育包", "Language lessons", "語言課程", "#1E88E5", false));
        state.categories.add(new Category("magazine", "Magazine Pack", "雜誌包", "50 magazines a month", "每月50本雜誌", "#AB47BC", false));
        state.categories.add(new Category("music", "Music Pack", "音樂包", "Music streaming", "音樂串流", "#26A69A", false));
        state.categories.add(new Category("wc2018", "World Cup 2018", "世界盃2018", "Every match live", "全部賽事直播", "#00897B", false));
        state.cards.add(new Card("8985200014712345678", "A1B2C3", "95678901", "Welcome pack: 1GB local data for 30 days", "迎新禮遇：30日本地數據 1GB"));
        state.cards.add(new Card("8985200014787654321", "D4E5F6", "96789012", "", ""));
        state.cards.add(new Card("8985200014700000021", "G7H8J9", "93456789", "", ""));
        state.promotions.put("CLUBFREE", java.util.Arrays.asList(new FreePack("D1G30", "Data 1GB", "數據 1GB", "data", "#1E88E5", 30),
                new FreePack("V100", "Voice 100 minutes", "通話 100 分鐘", "voice", "#43A047", 30)));
        return state;
    }

    public String newSession(String loginId) {
        String sid = UUID.randomUUID().toString().replace("-", "");
        sessions.put(sid, loginId);
        return sid;
    }

    /** The account of a known sid, else null. */
    public Account account(String sid) {
        String loginId = sessions.get(sid);
        return loginId == null ? null : accounts.get(loginId);
    }

    /** Push language ("zh" or "en") by club id, set by 890; a logout (110) unregisters the club. */
    public final Map<String, String> pushLanguages = new LinkedHashMap<>();
    // CNY e-cards (CnyActions)

    /** An order of e-cards: its recipients (name, number), the free cards it uses and what it costs. */
    public static class CnyOrder {
        public final String loginId, merTradeNo, cardId, message;
        public final List<String[]> recipients;
        public final int freeCards, price;
        /** PENDING until paid, then PAID (or FAILED); SENT when free. */
        public String status;
        public String tradeNo = "";

        public CnyOrder(String loginId, String merTradeNo, String cardId, String message, List<String[]> recipients, int freeCards, int price) {
            this.loginId = loginId;
            this.merTradeNo = merTradeNo;
            this.cardId = cardId;
            this.message = message;
            this.recipients = recipients;
            this.freeCards = freeCards;
            this.price = price;
        }
    }

    /** The cards on offer, id to description. */
    public final Map<String, String> cnyCards = new java.util.TreeMap<>(Map.of("1", "Spring blossom", "2", "Golden horse", "3", "Lanterns", "4", "Fireworks", "5", "Red packet"));
    /** Free cards each account starts with; the price of each card beyond them, in HK$. */
    public int cnyFreeCards = 3;
    public int cnyCardPrice = 50;
    /** Free cards left, by login id (an account not here has cnyFreeCards). */
    public final Map<String, Integer> cnyQuota = new LinkedHashMap<>();
    public final List<CnyOrder> cnyOrders = new ArrayList<>();
    // The store (StoreActions, Billing). Purchases: dateTime "yyyy-MM-dd HH:mm" and expiry
    // "yyyy-MM-dd", Hong Kong time; price "HK$<amount>"; payBy the paytype ("CC").

    /** Category id to its packages, from packs.json. */
    public final org.json.JSONObject catalogue = StoreActions.catalogue();
    /** Whether the card payment page (a billing stand-in) takes payments: it answers unpaid; only tests set this. */
    public boolean cardPaid;
    /** Paid card payments not yet confirmed by action 250, by payref. */
    final Map<String, Billing.Payment> payments = new LinkedHashMap<>();
    // SIM cards to activate, promotion codes and uploaded ID documents

    /** A SIM card not activated yet: its ICCID, activation code, number and welcome pack text. */
    public static class Card {
        public final String iccid, code, mrt, welcomeEn, welcomeZh;
        public boolean activated;

        public Card(String iccid, String code, String mrt, String welcomeEn, String welcomeZh) {
            this.iccid = iccid;
            this.code = code;
            this.mrt = mrt;
            this.welcomeEn = welcomeEn;
            this.welcomeZh = welcomeZh;
        }
    }

    /** A free pack that a promotion code gives. */
    public static class FreePack {
        public final String vascode, nameEn, nameZh, category, color;
        public final int validityDays;

        public FreePack(String vascode, String nameEn, String nameZh, String category, String color, int validityDays) {
            this.vascode = vascode;
            this.nameEn = nameEn;
            this.nameZh = nameZh;
            this.category = category;
            this.color = color;
            this.validityDays = validityDays;
        }
    }

    public final List<Card> cards = new ArrayList<>();
    /** Promotion code to the free packs it gives, while it is unused. */
    public final Map<String, List<FreePack>> promotions = new LinkedHashMap<>();
    /** Promotion codes already applied. */
    public final List<String> usedPromotions = new ArrayList<>();
    /** "<club id>/<HKID|ADDRESSPROOF>" to the uploaded image. */
    public final Map<String, byte[]> documents = new LinkedHashMap<>();

    // The profile's side of each SIM
    /** SIM number to its saved credit card, masked, e.g. "4111 XXXX XXXX 1111". */
    public final Map<String, String> savedCards = new LinkedHashMap<>();
    /** SIM number to its SIM password. */
    public final Map<String, String> simPasswords = new LinkedHashMap<>();
    /** SIM number to the local data it has used, in MB. */
    public final Map<String, Integer> dataUsedMb = new LinkedHashMap<>();
    /** LianLian (86 number) messages, oldest first. */
    public final List<Message> messages = new ArrayList<>();
    /** Free items redeemed, each as SIM number + " " + item code + " " + payref of the purchase that gives it. */
    public final java.util.Set<String> redeemed = new java.util.LinkedHashSet<>();

    /** A LianLian message to a SIM (its receiver); unread ones count on the profile's badge. */
    public static class Message {
        public final String id, receiver, sender, text;
        public boolean read;

        public Message(String id, String receiver, String sender, String text) {
            this.id = id;
            this.receiver = receiver;
            this.sender = sender;
            this.text = text;
        }
    }
}
