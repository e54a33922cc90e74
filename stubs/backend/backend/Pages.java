/*
 * Part of the backend replacement (stand-in for the ClubSIM backend): the web pages the app
 * opens, /clubsim/page/<name>?lang=eng|chi.
 */
package backend;

import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

class Pages {
    /** name to {English title, English text, Chinese title, Chinese text}. */
    static final Map<String, String[]> PAGES = new HashMap<>();

    static {
        PAGES.put("tnc", new String[]{"Terms and Conditions", "Use of ClubSIM services is subject to these terms. Packs are valid for the period shown when bought.",
                "條款及細則", "使用 ClubSIM 服務須受本條款約束。數據包的有效期以購買時所示為準。"});
        PAGES.put("privacy", new String[]{"Privacy Policy", "We keep your account data only to provide the service.",
                "私隱政策", "我們只為提供服務而保存您的帳戶資料。"});
        PAGES.put("faq", new String[]{"FAQ", "How do I activate my SIM? Scan the QR code on its card.",
                "常見問題", "如何啟用SIM卡？掃描卡上的二維碼。"});
        PAGES.put("about", new String[]{"About ClubSIM", "ClubSIM: mobile service for club members.",
                "關於 ClubSIM", "ClubSIM：會員流動通訊服務。"});
        PAGES.put("forget", new String[]{"Forgot password", "Call our hotline with your login ID to reset the password.",
                "忘記密碼", "請致電熱線並提供登入名稱以重設密碼。"});
        PAGES.put("register", new String[]{"Register", "Register with your SIM number and ID document at any shop.",
                "註冊", "請帶同SIM卡號碼及身份證明文件到任何門市註冊。"});
    }

    Pages(Backend backend) {
        backend.serve("/clubsim/page/", exchange -> {
            String name = exchange.getRequestURI().getPath().substring("/clubsim/page/".length());
            String[] page = PAGES.get(name);
            if (page == null) {
                Backend.send(exchange, 404, "text/plain", new byte[0]);
                return;
            }
            int at = backend.request(exchange).chinese() ? 2 : 0;
            String html = "<html><body><h2>" + page[at] + "</h2><p>" + page[at + 1] + "</p></body></html>";
            Backend.send(exchange, 200, "text/html", html.getBytes(StandardCharsets.UTF_8));
        });
    }
}
