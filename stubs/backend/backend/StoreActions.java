/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the store. Action 230 lists
 * the packages of a category from the catalogue (packs.json, kept in State) with the selected
 * SIM's subscriptions; action 250 confirms a paid purchase, records it with its expiry (keeping
 * the card as the SIM's saved card when it renews) and answers the expiry;
 * /clubsim/store/<kind>/<id>?lang= serves the pack pages (packtnc of a category, tnc of a package,
 * more of an option, gift of a free item).
 */
package backend;

import static backend.AccountActions.expired;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.Arrays;
import java.util.Base64;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

class StoreActions {
    static final ZoneId HONG_KONG = ZoneId.of("Asia/Hong_Kong");
    /** SIM statuses that can't take a pack yet. */
    static final List<String> INACTIVE = Arrays.asList("PENDING-FOR-ACTIVATE", "IN-PROGRESS", "DELIVERING", "ORDERED");

    StoreActions(Backend backend) {
        State state = backend.state;
        backend.register("230", request -> {
            JSONArray packs = state.catalogue.optJSONArray(request.get("cat"));
            if (packs == null) return Backend.fail("2300", request.text("There is no such category.", "沒有此類別。"));
            String mrt = "";
            if (!request.get("sid").isEmpty()) {
                State.Account account = state.account(request.get("sid"));
                if (account == null) return expired(request);
                if (account.sims.containsKey(request.get("mrt"))) mrt = request.get("mrt");
            }
            JSONArray packages = new JSONArray();
            for (int i = 0; i < packs.length(); i++)
                packages.put(pack(request, packs.getJSONObject(i), held(state, mrt, packs.getJSONObject(i))));
            return Backend.success().put("packtnc", page(request, "packtnc", request.get("cat"))).put("packages", packages);
        });
        backend.register("250", request -> {
            State.Account account = state.account(request.get("sid"));
            if (account == null) return expired(request);
            String mrt = request.get("mrt");
            if (!account.sims.containsKey(mrt))
                return Backend.fail("2501", request.text("This SIM is not under your account.", "此SIM卡不屬於您的帳戶。"));
            if (INACTIVE.contains(account.sims.get(mrt)))
                return Backend.fail("2501", request.text("This SIM is not active yet.", "此SIM卡尚未啟用。"));
            JSONObject pack = packOf(state, request.get("vascode")), option = optionOf(pack, request.get("vascode"));
            if (option == null) return Backend.fail("2502", request.text("There is no such pack.", "沒有此數據包。"));
            int qty = number(request.get("qty"));
            if (qty < 1 || qty > number(option.optString("maxqty", "1")))
                return Backend.fail("2503", request.text("This quantity can't be bought.", "不能購買此數量。"));
            int amount = number(option.getString("cpprice")) * qty;
            Billing.Payment payment = state.payments.get(request.get("payref"));
            if (payment == null || !payment.vascode.equals(request.get("vascode")) || payment.qty != qty || payment.amount != amount)
                return Backend.fail("2504", request.text("The payment was not found.", "找不到此付款。"));
            state.payments.remove(request.get("payref"));
            State.Purchase held = held(state, mrt, pack);
            LocalDate from = held == null ? LocalDate.now(HONG_KONG) : LocalDate.parse(held.expiry);
            State.Purchase purchase = new State.Purchase(mrt, request.get("vascode"), option.getJSONObject("desc").getString("en"),
                    "HK$" + amount, request.get("paytype"), request.get("payref"),
                    LocalDateTime.now(HONG_KONG).format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm")));
            purchase.expiry = from.plusDays((long) number(pack.getString("validity")) * qty).toString();
            purchase.autoRenew = request.get("autorenew").equals("yes");
            if (purchase.autoRenew) state.savedCards.put(mrt, payment.card);
            state.purchases.add(purchase);
            return Backend.success().put("expiry", purchase.expiry);
        });
        backend.serve("/clubsim/store/", exchange -> {
            String[] path = exchange.getRequestURI().getPath().split("/");
            String html = path.length == 5 ? page(backend.request(exchange), state.catalogue, path[3], path[4]) : null;
            if (html == null) Backend.send(exchange, 404, "text/plain", new byte[0]);
            else Backend.send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** The catalogue shipped as packs.json: category id to its packages. */
    static JSONObject catalogue() {
        try (InputStream in = StoreActions.class.getResourceAsStream("packs.json")) {
            return new JSONObject(new String(in.readAllBytes(), StandardCharsets.UTF_8));
        } catch (IOException | JSONException e) {
            throw new IllegalStateException("packs.json", e);
        }
    }

    /** The SIM's purchase of one of the package's options that lasts longest, if it hasn't expired. */
    static State.Purchase held(State state, String mrt, JSONObject pack) throws JSONException {
        State.Purchase held = null;
        for (State.Purchase purchase : state.purchases)
            if (purchase.mrt.equals(mrt) && optionOf(pack, purchase.vascode) != null && purchase.expiry != null
                    && (held == null || purchase.expiry.compareTo(held.expiry) > 0)) held = purchase;
        return held != null && !LocalDate.parse(held.expiry).isBefore(LocalDate.now(HONG_KONG)) ? held : null;
    }

    /** The package that offers the vascode, else null. */
    static JSONObject packOf(State state, String vascode) throws JSONException {
        for (String category : state.catalogue.keySet()) {
            JSONArray packs = state.catalogue.getJSONArray(category);
            for (int i = 0; i < packs.length(); i++)
                if (optionOf(packs.getJSONObject(i), vascode) != null) return packs.getJSONObject(i);
        }
        return null;
    }

    static JSONObject optionOf(JSONObject pack, String vascode) throws JSONException {
        JSONArray options = pack == null ? new JSONArray() : pack.getJSONArray("options");
        for (int i = 0; i < options.length(); i++)
            if (options.getJSONObject(i).getString("vascode").equals(vascode)) return options.getJSONObject(i);
        return null;
    }

    /** A package as 230 answers it: every key the store and profile screens read, "" where it has no value. */
    static JSONObject pack(Request request, JSONObject pack, State.Purchase held) throws Exception {
        JSONArray gifts = new JSONArray(), options = new JSONArray();
        JSONArray freeItems = pack.optJSONArray("freeitems");
        for (int i = 0; freeItems != null && i < freeItems.length(); i++) {
            JSONObject item = freeItems.getJSONObject(i);
            gifts.put(new JSONObject().put("name", text(request, item, "name")).put("code", item.getString("code"))
                    .put("image", image(item.getString("color"), 48, 48, true)).put("vascode", item.getString("vascode"))
                    .put("detail", page(request, "gift", item.getString("code"))));
        }
        for (int i = 0; i < pack.getJSONArray("options").length(); i++) {
            JSONObject option = pack.getJSONArray("options").getJSONObject(i);
            Object more = option.opt("more");
            options.put(new JSONObject().put("vascode", option.getString("vascode")).put("desc", text(request, option, "desc"))
                    .put("title", text(request, option, option.has("title") ? "title" : "desc"))
                    .put("normalprice", option.getString("normalprice")).put("cpprice", option.getString("cpprice"))
                    .put("crossoutprice", option.optString("crossoutprice")).put("maxqty", option.optString("maxqty", "1"))
                    .put("more", more instanceof JSONObject ? page(request, "more", option.getString("vascode")) : option.optString("more")));
        }
        boolean soon = held != null && !LocalDate.parse(held.expiry).isAfter(LocalDate.now(HONG_KONG).plusDays(3));
        return new JSONObject().put("category", request.get("cat")).put("name", text(request, pack, "name"))
                .put("pkgname", text(request, pack, pack.has("pkgname") ? "pkgname" : "name"))
                .put("title", text(request, pack, "title")).put("desc", text(request, pack, "desc"))
                .put("color", pack.getString("color")).put("image", image(pack.getString("color"), 240, 120, false))
                .put("allowpurchase", pack.optString("allowpurchase", "yes")).put("storedisplay", pack.optString("storedisplay", "yes"))
                .put("showvalidity", pack.getString("showvalidity")).put("validity", pack.getString("validity"))
                .put("subscribed", held != null ? "yes" : "no").put("tobeexpired", soon ? "yes" : "no")
                .put("autorenew", pack.optString("renewable", "no"))
                .put("tnc", page(request, "tnc", pack.getString("id"))).put("android", pack.optString("android"))
                .put("freeitems", gifts).put("options", options);
    }

    /** A text of the catalogue in the request's language. */
    static String text(Request request, JSONObject owner, String key) throws JSONException {
        JSONObject text = owner.getJSONObject(key);
        return request.text(text.getString("en"), text.getString("zh"));
    }

    static String page(Request request, String kind, String id) {
        return request.base + "/clubsim/store/" + kind + "/" + id + "?lang=" + (request.chinese() ? "chi" : "eng");
    }

    /** The page of a category's terms (packtnc), a package's terms (tnc), an option's details (more) or a gift's (gift); null if none. */
    static String page(Request request, JSONObject catalogue, String kind, String id) throws IOException {
        try {
            StringBuilder body = new StringBuilder();
            for (String category : catalogue.keySet()) {
                JSONArray packs = catalogue.getJSONArray(category);
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject pack = packs.getJSONObject(i), option = optionOf(pack, id);
                    JSONArray gifts = pack.optJSONArray("freeitems");
                    if (kind.equals("packtnc") && category.equals(id) || kind.equals("tnc") && pack.getString("id").equals(id))
                        body.append("<h3>").append(text(request, pack, "name")).append("</h3><p>").append(text(request, pack, "tnc")).append("</p>");
                    if (kind.equals("more") && option != null && option.has("more"))
                        body.append("<h3>").append(text(request, option, "title")).append("</h3><p>").append(text(request, option, "more")).append("</p>");
                    for (int j = 0; kind.equals("gift") && gifts != null && j < gifts.length(); j++)
                        if (gifts.getJSONObject(j).getString("code").equals(id))
                            body.append("<h3>").append(text(request, gifts.getJSONObject(j), "name")).append("</h3><p>")
                                    .append(text(request, gifts.getJSONObject(j), "detail")).append("</p>");
                }
            }
            return body.length() == 0 ? null : "<html><body>" + body.toString().replace("\\n", " ") + "</body></html>";
        } catch (JSONException e) {
            throw new IOException(e);
        }
    }

    static String image(String color, int width, int height, boolean circle) throws IOException {
        int argb = 0xFF000000 | Integer.parseInt(color.substring(1), 16);
        return Base64.getEncoder().encodeToString(StartActions.png(width, height, argb, circle));
    }

    static int number(String text) {
        try {
            return Integer.parseInt(text);
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
