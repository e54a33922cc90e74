/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the CNY e-card campaign on
 * R.string.cny_domain (/cny/): eligibility (CNY003), free quota and card price (CNY001), card list
 * (CNY002), paying for cards (CNY004, a JSON order), the Tap & Go result callback (CNY005), and the
 * card images on R.string.cny_domain_downloadimage (/cny/card/<id>_en.png, <id>_zh_CN.png).
 */
package backend;

import com.sun.net.httpserver.HttpExchange;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

class CnyActions {
    static final int[] CARD_COLORS = {0xFFC62828, 0xFFF9A825, 0xFFAD1457, 0xFFEF6C00, 0xFF6A1B9A};

    final State state;

    CnyActions(Backend backend) {
        state = backend.state;
        backend.serve("/cny/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceAll("/+", "/").substring("/cny/".length());
            if (path.startsWith("card/")) {
                String id = path.substring("card/".length()).split("_")[0];
                if (!state.cnyCards.containsKey(id)) {
                    Backend.send(exchange, 404, "text/plain", new byte[0]);
                    return;
                }
                int color = CARD_COLORS[(Integer.parseInt(id) - 1) % CARD_COLORS.length];
                Backend.send(exchange, 200, "image/png", StartActions.png(300, 200, color, false));
                return;
            }
            String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JSONObject reply;
            try {
                reply = answer(path, body, exchange);
            } catch (Exception e) {
                reply = status("FAIL", e.toString());
            }
            Backend.send(exchange, 200, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
        });
    }

    JSONObject answer(String path, String body, HttpExchange exchange) throws Exception {
        if (path.equals("sender/payCards")) return payCards(new JSONObject(body));
        Request request = new Request("", exchange.getRequestURI().getRawQuery(), body);
        boolean zh = request.get("lang").equals("zh");
        State.Account account = state.account(request.get("sid"));
        if (account == null)
            return status("FAIL", zh ? "登入已逾時，請重新登入。" : "Your session has expired. Please log in again.").put("eligible", false);
        switch (path) {
            case "common/campaign-eligibility":
                return eligibility(request, zh);
            case "sender/getFreeQuota":
                return status("OK", "").put("freeQuota", quota(account)).put("cardPrice", state.cnyCardPrice);
            case "sender/getCardList":
                JSONArray cards = new JSONArray();
                for (Map.Entry<String, String> card : state.cnyCards.entrySet())
                    cards.put(new JSONObject().put("id", card.getKey()).put("description", card.getValue()));
                return status("OK", "").put("cardList", cards);
            case "sender/tapngoResultCallback":
                return paymentResult(request, account);
            default:
                return status("FAIL", "Unknown request " + path);
        }
    }

    /** Eligible with an approved HKID check and at least one active SIM, as the app sends them. */
    JSONObject eligibility(Request request, boolean zh) throws Exception {
        boolean activeSim = false;
        for (String status : request.get("simStatus").split(","))
            if (!status.isEmpty() && !StoreActions.INACTIVE.contains(status.toUpperCase())) activeSim = true;
        if (!request.get("idKyc").equalsIgnoreCase("approved"))
            return status("OK", zh ? "請先完成身份證核實，方可參加此活動。" : "Please verify your HKID first to join the campaign.").put("eligible", false);
        if (!activeSim)
            return status("OK", zh ? "您需要一個已啟用的號碼方可參加此活動。" : "You need an active number to join the campaign.").put("eligible", false);
        return status("OK", "").put("eligible", true);
    }

    /**
     * Records the order. Within the free quota the cards are sent and the quota is used up; beyond
     * it the order waits for its Tap & Go payment, whose details are returned. The price the app
     * shows must be the one charged.
     */
    JSONObject payCards(JSONObject order) throws Exception {
        State.Account account = state.account(order.optString("sid"));
        if (account == null) return status("FAIL", "Your session has expired. Please log in again.");
        String cardId = String.valueOf(order.optInt("cardId"));
        if (!state.cnyCards.containsKey(cardId)) return status("FAIL", "Unknown card " + order.opt("cardId"));
        JSONArray phones = order.optJSONArray("phoneList");
        if (phones == null || phones.length() == 0) return status("FAIL", "No recipient");
        List<String[]> recipients = new ArrayList<>();
        for (int i = 0; i < phones.length(); i++) {
            JSONObject phone = phones.getJSONObject(i);
            if (!phone.optString("phone").matches("[014-9][0-9]{7}")) return status("FAIL", "Invalid number " + phone.optString("phone"));
            recipients.add(new String[]{phone.optString("name"), phone.optString("phone")});
        }
        int free = Math.min(quota(account), recipients.size());
        int price = (recipients.size() - free) * state.cnyCardPrice;
        if (order.optInt("price", -1) != price) return status("FAIL", "The price is HK$" + price);
        String merTradeNo = "CNY" + (100001 + state.cnyOrders.size());
        State.CnyOrder placed = new State.CnyOrder(account.loginId, merTradeNo, cardId, order.optString("senderMsg"),
                recipients, free, price);
        state.cnyOrders.add(placed);
        if (price == 0) {
            placed.status = "SENT";
            state.cnyQuota.put(account.loginId, quota(account) - free);
            return status("OK", "");
        }
        placed.status = "PENDING";
        String payload = new JSONObject().put("merTradeNo", merTradeNo).put("totalPrice", price).put("currency", "HKD").toString();
        String sign = new BigInteger(1, MessageDigest.getInstance("SHA-256").digest(payload.getBytes(StandardCharsets.UTF_8))).toString(16);
        return status("OK", "").put("tapngoTxInfo", new JSONObject().put("appId", "clubsim-cny").put("merTradeNo", merTradeNo)
                .put("paymentType", "TAPNGO").put("payload", payload).put("transactionType", "SALE").put("sign", sign));
    }

    /** The payment of a pending order: finished pays it (and uses up its free cards), anything else fails it. */
    JSONObject paymentResult(Request request, State.Account account) throws Exception {
        for (State.CnyOrder order : state.cnyOrders) {
            if (!order.merTradeNo.equals(request.get("merTradeNo")) || !order.loginId.equals(account.loginId)) continue;
            if (!order.status.equals("PENDING")) return status("FAIL", "Order " + order.merTradeNo + " is " + order.status);
            boolean finished = request.get("tradeStatus").equals("TRADE_FINISHED") && !request.get("tradeNo").isEmpty();
            order.status = finished ? "PAID" : "FAILED";
            order.tradeNo = request.get("tradeNo");
            if (finished) state.cnyQuota.put(account.loginId, quota(account) - Math.min(order.freeCards, quota(account)));
            return status("OK", "");
        }
        return status("FAIL", "Unknown order " + request.get("merTradeNo"));
    }

    int quota(State.Account account) {
        return state.cnyQuota.getOrDefault(account.loginId, state.cnyFreeCards);
    }

    static JSONObject status(String status, String errorMessage) {
        return new JSONObject(Map.of("status", status, "errorMessage", errorMessage));
    }
}
