/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the profile of a SIM (210:
 * usage, club points, expiry, saved card and the packs it holds), its password (170), its saved
 * card, named by tk (850), auto-renew of a pack it holds (880), its LianLian status on the message service
 * (/clubsim/message, action 400 by mrt; by id LianLianActions answers), the travel pages (roaming status, voucher status and
 * transactions, /clubsim/page/<name>?lang=e|c&sid=&mrt=852<number>) and the redeem pages of the
 * free items (/clubsim/store/gift/<code>?lang=&mrt=).
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

class ProfileActions {
    final State state;

    ProfileActions(Backend backend) {
        state = backend.state;
        backend.register("210", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused.put("profile", new JSONObject());
            String mrt = request.get("mrt");
            State.Account account = state.account(request.get("sid"));
            JSONArray packages = new JSONArray();
            String expiry = "";
            int dataGb = 0;
            for (String category : state.catalogue.keySet()) {
                JSONArray packs = state.catalogue.getJSONArray(category);
                for (int i = 0; i < packs.length(); i++) {
                    JSONObject pack = packs.getJSONObject(i);
                    State.Purchase held = StoreActions.held(state, mrt, pack);
                    if (held == null) continue;
                    if (held.expiry.compareTo(expiry) > 0) expiry = held.expiry;
                    String size = category.equals("data") ? StoreActions.optionOf(pack, held.vascode).optString("more").replace("GB", "") : "";
                    if (!size.isEmpty()) dataGb += Integer.parseInt(size);
                    String name = StoreActions.text(request, pack, "name");
                    packages.put(new JSONObject().put("category", category)
                            .put("name", StoreActions.text(request, pack, pack.has("pkgname") ? "pkgname" : "name"))
                            .put("title", StoreActions.text(request, pack, "title")).put("desc", StoreActions.text(request, pack, "desc"))
                            .put("color", pack.getString("color"))
                            .put("profilelabel", name + "\\n" + request.text("Valid until ", "有效期至 ") + held.expiry)
                            .put("showusage", size.isEmpty() ? "no" : "yes").put("dataentitlement", size).put("dataunit", size.isEmpty() ? "" : "GB")
                            .put("showexpiry", "yes").put("expiry", held.expiry).put("autorenew", held.autoRenew ? "yes" : "no"));
                }
            }
            int used = state.dataUsedMb.getOrDefault(mrt, 0);
            String usage = request.text("Local data used: " + used + " MB", "已用本地數據：" + used + " MB")
                    + (dataGb > 0 ? request.text(" of " + dataGb + " GB", "（共 " + dataGb + " GB）") : "")
                    + request.text("\\nClub points: ", "\\n會員積分：") + account.clubPoints
                    + (expiry.isEmpty() ? "" : request.text("\\nPacks valid until ", "\\n數據包有效期至 ") + expiry);
            JSONObject profile = new JSONObject().put("cpbal", String.valueOf(account.clubPoints))
                    .put("showusage", "yes").put("datausage", String.valueOf(used)).put("dataentitlement", String.valueOf(dataGb * 1024))
                    .put("dataunit", "MB").put("datausagedesc", usage).put("showexpiry", expiry.isEmpty() ? "no" : "yes").put("expiry", expiry)
                    .put("ceks", state.savedCards.getOrDefault(mrt, ""));
            return Backend.success().put("profile", profile).put("packages", packages);
        });
        backend.register("170", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused;
            if (!request.get("pwd").matches("\\S{6}"))
                return Backend.fail("1701", request.text("The password must have 6 characters.", "密碼必須為6個字元。"));
            state.simPasswords.put(request.get("mrt"), request.get("pwd"));
            return Backend.success();
        });
        backend.register("850", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused;
            if (!state.savedCards.remove(request.get("mrt"), request.get("tk")))
                return Backend.fail("8501", request.text("There is no saved card.", "沒有已儲存的信用卡。"));
            return Backend.success();
        });
        backend.register("880", request -> {
            JSONObject refused = refuse(request);
            if (refused != null) return refused.put("autorenew", "no");
            JSONObject pack = StoreActions.packOf(state, request.get("vascode"));
            State.Purchase held = pack == null ? null : StoreActions.held(state, request.get("mrt"), pack);
            if (held == null)
                return Backend.fail("8801", request.text("This SIM has no such pack.", "此SIM卡沒有此數據包。")).put("autorenew", "no");
            if (!pack.optString("renewable").equals("yes"))
                return Backend.fail("8802", request.text("This pack does not renew.", "此數據包不設自動續期。")).put("autorenew", "no");
            held.autoRenew = request.get("autorenew").equals("yes");
            return Backend.success().put("autorenew", held.autoRenew ? "yes" : "no");
        });
        backend.serve("/clubsim/message", exchange -> Backend.answer(exchange,
                request -> request.get("id").isEmpty() ? lianLianStatus(request) : LianLianActions.message(state, request), backend.request(exchange)));
        for (String name : new String[]{"roaming_status", "voucher_status", "voucher_txn"})
            backend.serve("/clubsim/page/" + name, exchange -> {
                String html;
                try {
                    html = travelPage(name, backend.request(exchange));
                } catch (Exception e) {
                    html = e.toString();
                }
                Backend.send(exchange, 200, "text/html", ("<html><body>" + html + "</body></html>").getBytes(StandardCharsets.UTF_8));
            });
        backend.serve("/clubsim/store/gift/", exchange -> {
            Request request = backend.request(exchange);
            String code = exchange.getRequestURI().getPath().substring("/clubsim/store/gift/".length());
            String html;
            try {
                html = StoreActions.page(request, state.catalogue, "gift", code);
                if (html != null) html = html.replace("</body>", redeem(request, exchange.getRequestURI().getPath(), code) + "</body>");
            } catch (Exception e) {
                html = e.toString();
            }
            if (html == null) Backend.send(exchange, 404, "text/plain", new byte[0]);
            else Backend.send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }

    /** A failure when the sid is unknown (session expired) or the SIM is not the account's, else null. */
    JSONObject refuse(Request request) {
        State.Account account = state.account(request.get("sid"));
        if (account == null) return AccountActions.expired(request);
        if (!account.sims.containsKey(request.get("mrt")))
            return Backend.fail("2101", request.text("This SIM is not under your account.", "此SIM卡不屬於您的帳戶。"));
        return null;
    }

    /** Action 400 by mrt: whether the SIM has LianLian (an 86 China number pack) and how many of its messages are unread. */
    JSONObject lianLianStatus(Request request) throws Exception {
        State.Account account = state.account(request.get("sid"));
        String mrt = request.get("mrt");
        if (account == null) return new JSONObject().put("code", Integer.parseInt(AccountActions.SESSION_EXPIRED));
        if (!account.sims.containsKey(mrt)) return new JSONObject().put("code", 2101);
        boolean lianLian = false;
        for (State.Purchase purchase : current(mrt)) {
            JSONObject pack = StoreActions.packOf(state, purchase.vascode);
            lianLian |= pack != null && pack.getJSONObject("name").getString("en").contains("86");
        }
        int unread = 0;
        for (State.Message message : state.messages) if (message.receiver.equals(mrt) && !message.read) unread++;
        return new JSONObject().put("code", 0).put("entry", new JSONObject()
                .put("status", lianLian ? "yes" : "no").put("count", lianLian ? unread : 0).put("receiver", mrt));
    }

    /** The SIM's purchases that have not expired. */
    List<State.Purchase> current(String mrt) {
        List<State.Purchase> purchases = new ArrayList<>();
        String today = LocalDate.now(StoreActions.HONG_KONG).toString();
        for (State.Purchase purchase : state.purchases)
            if (purchase.mrt.equals(mrt) && purchase.expiry.compareTo(today) >= 0) purchases.add(purchase);
        return purchases;
    }

    /** The SIM's worldwide day passes (the "abc" pack; they are its vouchers), oldest first. */
    List<State.Purchase> travel(String mrt) throws Exception {
        List<State.Purchase> purchases = new ArrayList<>();
        for (State.Purchase purchase : state.purchases) {
            JSONObject pack = StoreActions.packOf(state, purchase.vascode);
            if (purchase.mrt.equals(mrt) && pack != null && pack.getString("id").equals("abc")) purchases.add(purchase);
        }
        return purchases;
    }

    /** A travel page of the SIM mrt=852<number> of the session's account, in English (lang=e) or Chinese (c). */
    String travelPage(String name, Request request) throws Exception {
        boolean zh = request.get("lang").equals("c");
        State.Account account = state.account(request.get("sid"));
        String mrt = request.get("mrt").replaceFirst("^852", "");
        if (account == null || !account.sims.containsKey(mrt))
            return zh ? "<p>請先登入。</p>" : "<p>Please log in first.</p>";
        StringBuilder html = new StringBuilder("<h3>").append(zh ? "SIM卡 " : "SIM ").append(mrt).append("</h3>");
        String today = LocalDate.now(StoreActions.HONG_KONG).toString();
        List<State.Purchase> passes = travel(mrt);
        if (name.equals("roaming_status")) {
            String until = "";
            for (State.Purchase pass : passes) if (pass.expiry.compareTo(today) >= 0 && pass.expiry.compareTo(until) > 0) until = pass.expiry;
            return html.append(until.isEmpty() ? (zh ? "<p>漫遊數據：未啟用</p>" : "<p>Roaming data: off</p>")
                    : (zh ? "<p>漫遊數據：已啟用，有效期至 " : "<p>Roaming data: on until ") + until + "</p>").toString();
        }
        if (passes.isEmpty()) return html.append(zh ? "<p>沒有禮券。</p>" : "<p>No vouchers.</p>").toString();
        for (State.Purchase pass : passes) {
            if (name.equals("voucher_status"))
                html.append("<p>").append(pass.name.replace("\\n", " ")).append(": ").append(pass.expiry.compareTo(today) >= 0
                        ? (zh ? "有效期至 " : "valid until ") + pass.expiry : (zh ? "已過期 " : "expired ") + pass.expiry).append("</p>");
            else
                html.append("<p>").append(pass.dateTime).append(" ").append(pass.name.replace("\\n", " ")).append(" ").append(pass.price)
                        .append(" (").append(pass.payBy).append(" ").append(pass.payRef).append(")</p>");
        }
        return html.toString();
    }

    /**
     * The redeem part of a free item's page for the SIM (mrt=): its code once redeemed (redeem=yes,
     * once per purchase of the pack that gives it), else a link to redeem it.
     */
    String redeem(Request request, String path, String code) throws Exception {
        String mrt = request.get("mrt");
        State.Purchase held = null;
        for (String category : state.catalogue.keySet()) {
            JSONArray packs = state.catalogue.getJSONArray(category);
            for (int i = 0; i < packs.length(); i++) {
                JSONArray gifts = packs.getJSONObject(i).optJSONArray("freeitems");
                for (int j = 0; gifts != null && j < gifts.length(); j++)
                    if (gifts.getJSONObject(j).getString("code").equals(code)) held = StoreActions.held(state, mrt, packs.getJSONObject(i));
            }
        }
        if (held == null) return request.text("<p>Subscribe to the pack to redeem this gift.</p>", "<p>訂購數據包後即可換領此禮品。</p>");
        String redemption = mrt + " " + code + " " + held.payRef;
        if (request.get("redeem").equals("yes")) state.redeemed.add(redemption);
        if (state.redeemed.contains(redemption))
            return request.text("<p>Redeemed. Your code: ", "<p>已換領。您的換領碼：") + code + "-" + mrt.substring(Math.max(0, mrt.length() - 4)) + "</p>";
        return "<p><a href=\"" + request.base + path + "?lang=" + request.get("lang") + "&mrt=" + mrt + "&redeem=yes\">"
                + request.text("Redeem now", "立即換領") + "</a></p>";
    }
}
