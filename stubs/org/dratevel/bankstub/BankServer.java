// Stand-in for the bank's server: serves every operation the app calls, from data held in memory.
package org.dratevel.bankstub;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.UUID;

import javax.imageio.ImageIO;

/**
 * The bank's server on loopback. The app POSTs a request as JSON to /&lt;operation&gt;; HTTP 200
 * carries the result as JSON (nothing for void, PNG bytes for images), any other status a
 * {"statusCode","message"} whose message the app shows. Each start seeds a fresh state from
 * bank-data.json; calls run one at a time.
 */
public class BankServer {

    private static final Gson GSON = new Gson();
    private static final long DAY = 24 * 60 * 60 * 1000L;
    private static final int STATEMENT_PAGE = 10;
    private static final int MESSAGE_PAGE = 20;
    // Field ids shared by every service form: subscriber, its name, its debt, amount, commission.
    private static final String SUBSCRIBER = "1", NAME = "3", DEBT = "4", AMOUNT = "5", COMMISSION = "6";
    private static final String BASKET_NAME = "Enter a name for the basket.";
    private static final String TEMPLATE_NAME = "Enter a name for the template.";

    /** A sub-account with its top-level account and owner. */
    private record Acc(JsonObject client, JsonObject top, JsonObject sub) {
    }

    /** A refusal the app shows to the user as it is. */
    private static class Refusal extends RuntimeException {
        final int status;

        Refusal(int status, String message) {
            super(message);
            this.status = status;
        }
    }

    private final JsonObject data;
    private final List<Acc> accs = new ArrayList<>();
    private final Map<String, JsonObject> sessions = new HashMap<>();
    private final Map<String, String> smsCodes = new HashMap<>();
    private final Random random = new Random();
    private long nextId = 10000;
    private HttpServer server;

    private BankServer() throws IOException {
        try (Reader in = new InputStreamReader(BankServer.class.getResourceAsStream("bank-data.json"),
                StandardCharsets.UTF_8)) {
            data = JsonParser.parseReader(in).getAsJsonObject();
        }
        long now = System.currentTimeMillis();
        for (JsonElement m : data.getAsJsonArray("movements")) {
            m.getAsJsonObject().addProperty("date", now - m.getAsJsonObject().remove("daysAgo").getAsLong() * DAY);
        }
        for (JsonElement c : data.getAsJsonArray("clients")) {
            for (JsonElement top : list(c, "accounts")) {
                for (JsonElement sub : list(top, "subAccounts")) {
                    accs.add(new Acc(c.getAsJsonObject(), top.getAsJsonObject(), sub.getAsJsonObject()));
                }
                sumUp(top.getAsJsonObject());
            }
        }
    }

    /** Starts a server with fresh data on the loopback port; stop() ends it. */
    public static BankServer start(int port) throws IOException {
        BankServer bank = new BankServer();
        bank.server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        bank.server.createContext("/", bank::handle);
        bank.server.start();
        return bank;
    }

    public void stop() {
        server.stop(0);
    }

    /** The SMS code last sent for the session and not used yet, or null. */
    public synchronized String lastSmsCode(String sessionId) {
        return smsCodes.get(sessionId);
    }

    /** Serves on the port of args[0], default 8380 (the app's server_url), until killed. */
    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8380;
        start(port);
        System.out.println("Bank server stand-in listening on http://localhost:" + port);
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] body;
        try {
            String text = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject r = text.isBlank() ? new JsonObject() : JsonParser.parseString(text).getAsJsonObject();
            synchronized (this) {
                Object result = call(exchange.getRequestURI().getPath().substring(1), r);
                body = result instanceof byte[] b ? b
                        : result == null ? new byte[0] : GSON.toJson(result).getBytes(StandardCharsets.UTF_8);
            }
        } catch (Refusal e) {
            status = e.status;
            body = GSON.toJson(obj("statusCode", status, "message", e.getMessage())).getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            e.printStackTrace();
            status = 500;
            body = GSON.toJson(obj("statusCode", status, "message", "The bank cannot process the request now. "
                    + "Please try again later.")).getBytes(StandardCharsets.UTF_8);
        }
        exchange.sendResponseHeaders(status, body.length == 0 ? -1 : body.length);
        if (body.length > 0) {
            exchange.getResponseBody().write(body);
        }
        exchange.close();
    }

    private Object call(String op, JsonObject r) {
        switch (op) {
            case "getContactInfo": return data.get("contactInfo");
            case "getExchangeRates": return obj("rateDate", System.currentTimeMillis() / DAY * DAY,
                    "exchangeRates", data.get("rates"));
            case "getExchangeRatesNBG": return data.get("nbgRates");
            case "getExchangeRatesHistory": return rateHistory(r);
            case "exchangeCalc": return obj("value", round(convert(d(r, "amount"), s(r, "fromCurrencyId"),
                    s(r, "toCurrencyId"))));
            case "getServiceObjectList": return serviceObjects(r);
            case "getAdBannerInfo": return data.get("banners");
            case "getNewsList": return data.get("news");
            case "getImage": {
                String colour = s(data.getAsJsonObject("images"), String.valueOf(s(r, "imageId")));
                return png(Integer.parseInt(found(colour, "Image not found.").substring(1), 16), 320, 200);
            }
            case "login": return login(r);
            default: return serve(op, client(r), r);
        }
    }

    /** The operations that need a session; c is its client. */
    private Object serve(String op, JsonObject c, JsonObject r) {
        switch (op) {
            case "logout": sessions.remove(s(r, "sessionId")); return null;
            case "getServiceImage": return png(Color.HSBtoRGB(l(r, "treeId") * 0.13f % 1, 0.55f, 0.85f), 96, 96);
            case "getClientInfo": return c.get("info");
            case "getClientAccounts": return list(c, "accounts");
            case "getClientCards": return list(c, "cards");
            case "getCardImageIDs": return list(c, "cards");
            case "getClientLoans": return list(c, "loans");
            case "getClientOverdrafts": return list(c, "overdrafts");
            case "getClientDeposits": return list(c, "deposits");
            case "getGlobalSettings": return data.get("settings");
            case "getServiceVisualTree": return data.get("tree");
            case "getSmsCode": {
                String code = String.format("%06d", random.nextInt(1000000));
                smsCodes.put(s(r, "sessionId"), code);
                // The code is only printed to standard output next to the client's user name, and
                // lastSmsCode can read it back; nothing is texted to a phone, as an SMS code from
                // a bank would be.
                System.out.println("SMS to " + s(c, "userName") + ": your code is " + code);
                return null;
            }
            case "changePassword": {
                String password = s(r, "passwordNew");
                if (!s(c, "password").equals(s(r, "passwordOld"))) {
                    throw new Refusal(403, "The current password is wrong.");
                }
                if (password == null || password.length() < 6) {
                    throw new Refusal(400, "The new password must have at least 6 characters.");
                }
                if (password.equals(s(c, "password"))) {
                    throw new Refusal(400, "The new password must differ from the current one.");
                }
                confirm(r);
                c.addProperty("password", password);
                c.addProperty("passwordExpired", false);
                return null;
            }
            case "setDefaultAccountNum": {
                String iban = s(r, "accountNum");
                if (accs.stream().noneMatch(a -> a.client() == c && s(a.sub(), "iban").equals(iban))) {
                    throw new Refusal(404, "The account " + iban + " is not yours.");
                }
                c.getAsJsonObject("info").addProperty("defaultAccountNum", iban);
                return null;
            }
            case "changeAccountName": {
                JsonObject top = found(find(list(c, "accounts"), "mainAccountId", s(r, "accountId")),
                        "Account not found.");
                top.addProperty("name", named(s(r, "name"), "Enter a name for the account."));
                return null;
            }
            case "blockCard": {
                JsonObject card = found(find(list(c, "cards"), "cardId", s(r, "cardId")), "Card not found.");
                confirm(r);
                card.addProperty("isCardBlocked", true);
                return null;
            }
            case "getLoanRepayments":
                return list(found(find(list(c, "loans"), "loanId", l(r, "loanId")), "Loan not found."), "repayments");
            case "getAccountStatement": return statement(c, r);
            case "getAccountBalanceHistory": return balanceHistory(acc(c, l(r, "accountId")), r);
            case "internalTransferConversion": return internalTransfer(c, r);
            case "domesticTransferValidate": {
                Acc a = byIban(s(r, "dstIban"), null);
                return obj("benefName", owner(a), "benefAccountNumber", s(a.top(), "iban"));
            }
            case "domesticTransfer": {
                Acc src = acc(c, l(r, "srcAccountId")), dst = byIban(s(r, "dstIban"), cur(src));
                double amount = d(r, "amount");
                String text = or(s(r, "description"), "Transfer");
                if (src == dst) {
                    throw new Refusal(400, "Choose an account other than the one you pay from.");
                }
                funds(src, amount, 0);
                confirm(r);
                move(src, -amount, "To " + owner(dst) + ": " + text);
                move(dst, convert(amount, cur(src), cur(dst)), "From " + owner(src) + ": " + text);
                return update(c);
            }
            case "transferInGeorgiaValidate": return georgian(r);
            case "transferInGeorgia": {
                Acc src = acc(c, l(r, "srcAccountId"));
                JsonObject v = georgian(r);
                String name = named(s(r, "benefName"), "Enter the recipient's name.");
                double amount = d(r, "amount"), commission = d(v, "commission");
                funds(src, amount, commission);
                confirm(r);
                move(src, -amount, "To " + name + ", " + s(v, "benefBankId") + ": "
                        + or(s(r, "description"), "Transfer"));
                move(src, -commission, "Commission for the transfer to " + name);
                return update(c);
            }
            case "getServiceDescriptor": return descriptor(service(r), null, null);
            case "debtVerify": {
                JsonObject service = service(r), values = new JsonObject();
                if (l(r, "itemId") != -1) {
                    values = item(c, l(r, "itemId")).getAsJsonObject("values").deepCopy();
                }
                values(r, "serviceConfig", values);
                return descriptor(service, values, subscriber(service, values));
            }
            case "performPayment": {
                JsonObject service = service(r), values = values(r, "serviceConfig", new JsonObject());
                double amount = parse(s(values, AMOUNT));
                pay(c, service, values, acc(c, l(r, "accountId")), amount, commission(service, amount));
                return update(c);
            }
            case "getBasketList": {
                for (JsonElement b : list(c, "baskets")) {
                    double total = 0;
                    List<JsonObject> items = items(c, l(b, "id"));
                    for (JsonObject item : items) {
                        total += Math.max(0, d(item, "debt"));
                    }
                    b.getAsJsonObject().addProperty("totalDebt", round(total));
                    b.getAsJsonObject().addProperty("addItemCounter",
                            Math.max(0, l(data.get("settings"), "basketMaxSize") - items.size()));
                }
                return list(c, "baskets");
            }
            case "createBasket": {
                JsonObject basket = obj("id", ++nextId, "name", named(s(r, "name"), BASKET_NAME), "history", false);
                list(c, "baskets").add(basket);
                return obj("id", String.valueOf(nextId), "name", s(basket, "name"));
            }
            case "updateBasket": basket(c, l(r, "basketId")).addProperty("name", named(s(r, "name"), BASKET_NAME));
                return null;
            case "deleteBasket": {
                long id = l(r, "basketId");
                list(c, "baskets").remove(basket(c, id));
                list(c, "basketItems").asList().removeIf(i -> l(i, "basketId") == id);
                return null;
            }
            case "getBasketItems": return items(c, b(r, "isHistory") ? 0 : l(basket(c, l(r, "basketId")), "id"));
            case "addBasketItem": {
                JsonObject service = service(r), values = values(r, "serviceConfig", new JsonObject());
                list(c, "basketItems").add(newItem(basket(c, l(r, "basketId")), service, values,
                        subscriber(service, values)));
                return null;
            }
            case "deleteBasketItem":
                list(c, "basketItems").asList().remove(item(c, Long.parseLong(s(r, "basketItemId"))));
                return null;
            case "performPaymentByBasket": {
                long basketId = l(basket(c, l(r, "basketId")), "id");
                Acc src = acc(c, l(r, "accountId"));
                JsonArray failed = new JsonArray();
                for (JsonElement e : list(r, "basketItems")) {
                    JsonObject item = find(list(c, "basketItems"), "itemId", s(e, "itemId"));
                    try {
                        if (item == null || l(item, "basketId") != basketId) {
                            throw new Refusal(404, "Not in this basket.");
                        }
                        if (s(e, "amount") != null) {
                            pay(c, service(item), item.getAsJsonObject("values").deepCopy(), src,
                                    parse(s(e, "amount")), d(data.get("settings"), "basketCommission"));
                        }
                    } catch (Refusal x) {
                        failed.add(l(e, "itemId"));
                    }
                }
                JsonObject update = update(c);
                update.add("faildItems", failed);
                return update;
            }
            case "getTemplateList": return list(c, "templates");
            case "createTemplate":
                list(c, "templates").add(obj("id", String.valueOf(++nextId), "operationType", s(r, "operationType"),
                        "templateName", named(s(r, "templateName"), TEMPLATE_NAME), "template", r.get("formData")));
                return null;
            case "modifyTemplate": {
                JsonObject t = found(find(list(c, "templates"), "id", s(r, "templateId")), "Template not found.");
                t.addProperty("templateName", named(s(r, "templateName"), TEMPLATE_NAME));
                t.addProperty("operationType", s(r, "operationType"));
                t.add("template", r.get("formData"));
                return null;
            }
            case "deleteTemplate":
                list(c, "templates").remove(found(find(list(c, "templates"), "id", s(r, "templateId")),
                        "Template not found."));
                return null;
            case "getConversationList":
                list(c, "conversations").asList().sort(Comparator.comparingLong(v -> -l(v, "conversationDate")));
                return list(c, "conversations");
            case "markConversationAsRead":
                conversation(c, s(r, "conversationId")).addProperty("unreadCount", 0);
                return obj("conversationId", s(r, "conversationId"));
            case "deleteConversations":
                for (JsonElement id : list(r, "conversationIds")) {
                    list(c, "conversations").asList().removeIf(v -> s(v, "conversationId").equals(id.getAsString()));
                    list(c, "messages").asList().removeIf(m -> s(m, "conversationId").equals(id.getAsString()));
                }
                return null;
            case "getMessageList": {
                String id = s(r, "conversationId");
                long last = l(r, "lastMessageId");
                boolean preload = b(r, "isPreload");
                List<JsonObject> page = new ArrayList<>();
                for (JsonObject m : id == null ? List.<JsonObject>of() : messages(c, conversation(c, id))) {
                    long mid = l(m, "messageId");
                    if (last == 0 || (preload ? mid < last : mid > last)) {
                        page.add(m);
                    }
                }
                return preload || last == 0 ? new ArrayList<>(page.subList(Math.max(0, page.size() - MESSAGE_PAGE),
                        page.size())) : page;
            }
            case "sendMessage": {
                String id = s(r, "conversationId"), body = named(s(r, "body"), "Write a message first.");
                JsonObject conversation;
                if (id == null) {
                    id = String.valueOf(++nextId);
                    conversation = obj("conversationId", id, "conversationTitle",
                            named(s(r, "title"), "Enter a subject for the new conversation."), "unreadCount", 0);
                    list(c, "conversations").add(conversation);
                } else {
                    conversation = conversation(c, id);
                }
                long now = System.currentTimeMillis();
                list(c, "messages").add(obj("messageId", ++nextId, "conversationId", id, "date", now, "body", body,
                        "outgoing", true));
                conversation.addProperty("conversationDate", now);
                conversation.addProperty("lastMessageBody", body);
                List<JsonObject> messages = messages(c, conversation);
                messages.removeIf(m -> l(m, "messageId") <= l(r, "lastMessageId"));
                return obj("conversationId", id, "messages", GSON.toJsonTree(messages));
            }
            default: throw new Refusal(404, "Unknown operation " + op + ".");
        }
    }

    private JsonObject login(JsonObject r) {
        JsonObject c = find(data.getAsJsonArray("clients"), "userName", s(r, "userName"));
        if (c == null || !s(c, "password").equals(s(r, "password"))) {
            throw new Refusal(401, "Wrong user name or password.");
        }
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, c);
        return obj("sessionId", sessionId, "passwordExpired", b(c, "passwordExpired"));
    }

    private JsonObject client(JsonObject r) {
        return found(sessions.get(s(r, "sessionId")), "Your session has ended. Please log in again.", 401);
    }

    /** Uses up the session's SMS code if the request's iCode is that code. */
    private void confirm(JsonObject r) {
        String code = smsCodes.get(s(r, "sessionId"));
        if (code == null || !code.equals(s(r, "iCode"))) {
            throw new Refusal(403, "The SMS code is wrong. Check it or ask for a new one.");
        }
        smsCodes.remove(s(r, "sessionId"));
    }

    // Accounts and money

    private Acc acc(JsonObject c, long accountId) {
        for (Acc a : accs) {
            if (a.client() == c && l(a.sub(), "accountId") == accountId) {
                return a;
            }
        }
        throw new Refusal(404, "Account not found.");
    }

    /** The sub-account with this IBAN, or of the account with this IBAN, in the currency if it has it. */
    private Acc byIban(String iban, String currency) {
        Acc found = null;
        for (Acc a : accs) {
            if (s(a.sub(), "iban").equalsIgnoreCase(String.valueOf(iban).trim())) {
                return a;
            }
            if (s(a.top(), "iban").equalsIgnoreCase(String.valueOf(iban).trim())
                    && (found == null || cur(a).equals(currency))) {
                found = a;
            }
        }
        return found(found, "No account with the IBAN " + iban + " exists in our bank.");
    }

    private static String cur(Acc a) {
        return s(a.sub(), "currency");
    }

    private static String owner(Acc a) {
        return s(a.client().get("info"), "clientName");
    }

    private static void funds(Acc a, double amount, double extra) {
        if (!(amount > 0)) {
            throw new Refusal(400, "Enter an amount greater than zero.");
        }
        if (amount + extra > d(a.sub(), "totalAvailableBalance") + 0.001) {
            throw new Refusal(409, "Insufficient funds: " + money(d(a.sub(), "totalAvailableBalance")) + " "
                    + cur(a) + " available.");
        }
    }

    /** Adds amount to the sub-account's balances (and its deposit's) and records the movement. */
    private void move(Acc a, double amount, String description) {
        for (String key : new String[] {"balance", "availableBalance", "totalAvailableBalance"}) {
            a.sub().addProperty(key, round(d(a.sub(), key) + amount));
        }
        JsonObject deposit = find(list(a.client(), "deposits"), "accountId", l(a.sub(), "accountId"));
        if (deposit != null) {
            deposit.addProperty("balance", d(a.sub(), "balance"));
        }
        sumUp(a.top());
        data.getAsJsonArray("movements").add(obj("accountId", l(a.sub(), "accountId"),
                "date", System.currentTimeMillis(), "description", description, "amount", round(amount)));
    }

    /** Sets the top-level balance to the sum of its sub-accounts in GEL. */
    private void sumUp(JsonObject top) {
        double total = 0;
        for (JsonElement sub : list(top, "subAccounts")) {
            total += convert(d(sub, "balance"), s(sub, "currency"), "GEL");
        }
        top.addProperty("balance", round(total));
    }

    private static JsonObject update(JsonObject c) {
        return obj("clientAccounts", list(c, "accounts"));
    }

    private double rate(String currency, boolean buy) {
        if ("GEL".equals(currency)) {
            return 1;
        }
        JsonObject rate = found(find(data.getAsJsonArray("rates"), "id", currency),
                "Unknown currency " + currency + ".");
        return d(rate, buy ? "buyRate" : "sellRate");
    }

    /** What the bank gives in to for amount of from. */
    private double convert(double amount, String from, String to) {
        return from.equals(to) ? amount : round(amount * rate(from, true) / rate(to, false));
    }

    /** What the bank takes in from for amount of to. */
    private double need(double amount, String from, String to) {
        return from.equals(to) ? amount : round(amount * rate(to, false) / rate(from, true));
    }

    private Object internalTransfer(JsonObject c, JsonObject r) {
        Acc src = acc(c, l(r, "srcAccountId")), dst = acc(c, l(r, "dstAccountId"));
        if (src == dst) {
            throw new Refusal(400, "Choose two different accounts.");
        }
        double amount = d(r, "amount");
        boolean inDst = cur(dst).equals(s(r, "currency"));
        double out = inDst ? need(amount, cur(src), cur(dst)) : amount;
        funds(src, out, 0);
        String text = or(s(r, "description"), "Transfer between own accounts");
        move(src, -out, text);
        move(dst, inDst ? amount : convert(amount, cur(src), cur(dst)), text);
        return update(c);
    }

    /** The recipient's bank and the commission of a transfer to another bank in Georgia. */
    private JsonObject georgian(JsonObject r) {
        String iban = String.valueOf(s(r, "dstIban")).trim().toUpperCase(Locale.ROOT);
        JsonObject bank = data.getAsJsonObject("bank");
        if (!iban.matches("GE\\d\\d[A-Z][A-Z]\\d{16}")) {
            throw new Refusal(400, iban + " is not a Georgian IBAN.");
        }
        if (iban.substring(4, 6).equals(s(bank, "code"))) {
            throw new Refusal(400, "This IBAN is in our bank: make a transfer within the bank.");
        }
        String name = found(s(bank.get("banks"), iban.substring(4, 6)),
                "No bank in Georgia has the IBAN " + iban + ".");
        return obj("benefBankId", name, "commission",
                round(Math.max(d(bank, "transferMin"), d(r, "amount") * d(bank, "transferRate"))));
    }

    private List<JsonObject> movements(JsonObject sub) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement m : data.getAsJsonArray("movements")) {
            if (l(m, "accountId") == l(sub, "accountId")) {
                result.add(m.getAsJsonObject());
            }
        }
        result.sort(Comparator.comparingLong(m -> l(m, "date")));
        return result;
    }

    /** The balance of sub at time: today's less the movements after it. */
    private double balanceAt(JsonObject sub, long time) {
        double balance = d(sub, "balance");
        for (JsonObject m : movements(sub)) {
            balance -= l(m, "date") > time ? d(m, "amount") : 0;
        }
        return round(balance);
    }

    private JsonObject statement(JsonObject c, JsonObject r) {
        JsonObject top = found(find(list(c, "accounts"), "accountNumber", l(r, "accountId")), "Account not found.");
        long from = l(r, "periodStartDate"), to = l(r, "periodEndDate");
        JsonArray start = new JsonArray(), end = new JsonArray();
        List<JsonObject> rows = new ArrayList<>();
        for (JsonElement e : list(top, "subAccounts")) {
            JsonObject sub = e.getAsJsonObject();
            start.add(obj("amount", balanceAt(sub, from), "currency", s(sub, "currency")));
            end.add(obj("amount", balanceAt(sub, to), "currency", s(sub, "currency")));
            for (JsonObject m : movements(sub)) {
                if (l(m, "date") >= from && l(m, "date") <= to) {
                    rows.add(obj("date", l(m, "date"), "description", s(m, "description"), "amount",
                            Math.abs(d(m, "amount")), "curr", s(sub, "currency"), "type",
                            d(m, "amount") < 0 ? "Debit" : "Credit"));
                }
            }
        }
        rows.sort(Comparator.comparingLong(m -> -l(m, "date")));
        int offset = Math.min((int) l(r, "offset"), rows.size());
        return obj("balancesOnPeriodStart", start, "balancesOnPeriodEnd", end, "statements",
                GSON.toJsonTree(new ArrayList<>(rows.subList(offset, Math.min(offset + STATEMENT_PAGE, rows.size())))));
    }

    /** The balance at the start, after each movement, and at the end of the period. */
    private List<JsonObject> balanceHistory(Acc a, JsonObject r) {
        long from = l(r, "periodStartDate"), to = Math.min(l(r, "periodEndDate"), System.currentTimeMillis());
        List<JsonObject> points = new ArrayList<>();
        points.add(obj("date", from, "amount", balanceAt(a.sub(), from)));
        for (JsonObject m : movements(a.sub())) {
            if (l(m, "date") > from && l(m, "date") < to) {
                points.add(obj("date", l(m, "date"), "amount", balanceAt(a.sub(), l(m, "date"))));
            }
        }
        points.add(obj("date", to, "amount", balanceAt(a.sub(), to)));
        return points;
    }

    /** One rate a day, swinging a few percent around today's rates. */
    private List<JsonObject> rateHistory(JsonObject r) {
        String currency = s(r, "currencyId");
        double buy = rate(currency, true), sell = rate(currency, false);
        long today = System.currentTimeMillis() / DAY * DAY, end = Math.min(l(r, "periodEndDate"), today);
        List<JsonObject> items = new ArrayList<>();
        for (long day = Math.max(l(r, "periodStartDate"), end - 730 * DAY) / DAY * DAY; day <= end; day += DAY) {
            double swing = 1 + 0.03 * Math.sin((today - day) / DAY / 9.0);
            items.add(obj("rateDate", day, "buyRate", Math.round(buy * swing * 10000) / 10000.0,
                    "sellRate", Math.round(sell * swing * 10000) / 10000.0));
        }
        return items;
    }

    private List<JsonObject> serviceObjects(JsonObject r) {
        double lat = Math.toRadians(d(r, "latitude")), lon = Math.toRadians(d(r, "longitude"));
        JsonArray types = list(r, "objectTypes");
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : data.getAsJsonArray("serviceObjects")) {
            JsonObject o = e.getAsJsonObject();
            if (types.isEmpty() || types.contains(o.get("type"))) {
                double lat2 = Math.toRadians(d(o, "latitude")), lon2 = Math.toRadians(d(o, "longitude"));
                double h = Math.pow(Math.sin((lat2 - lat) / 2), 2)
                        + Math.cos(lat) * Math.cos(lat2) * Math.pow(Math.sin((lon2 - lon) / 2), 2);
                o.addProperty("distance", Math.round(2 * 6371000 * Math.asin(Math.sqrt(h))));
                result.add(o);
            }
        }
        result.sort(Comparator.comparingDouble(o -> d(o, "distance")));
        return result;
    }

    // Services, payments and baskets

    private JsonObject service(JsonObject r) {
        return found(find(data.getAsJsonArray("services"), "serviceId", l(r, "serviceId")),
                "This service is not available.");
    }

    /** Adds the {fieldId, value} maps of r's list key to values, by field id. */
    private static JsonObject values(JsonObject r, String key, JsonObject values) {
        for (JsonElement f : list(r, key)) {
            if (f.getAsJsonObject().has("fieldId")) {
                values.addProperty(s(f, "fieldId"), s(f, "value"));
            }
        }
        return values;
    }

    private static JsonObject subscriber(JsonObject service, JsonObject values) {
        String number = digits(s(values, SUBSCRIBER));
        if (number.isEmpty()) {
            throw new Refusal(400, "Enter the subscriber number.");
        }
        return found(service.getAsJsonObject("subscribers").getAsJsonObject(number),
                s(service, "name") + " has no subscriber " + number + ".");
    }

    private static double commission(JsonObject service, double amount) {
        return round(amount * d(service, "commissionRate") + d(service, "commissionFixed"));
    }

    /** The blank form (no subscriber), or the whole form filled for the subscriber. */
    private JsonObject descriptor(JsonObject service, JsonObject values, JsonObject subscriber) {
        JsonArray fields = new JsonArray();
        double debt = subscriber == null ? 0 : d(subscriber, "debt");
        String amount = subscriber == null ? null : !or(s(values, AMOUNT), "").isEmpty() ? s(values, AMOUNT)
                : debt > 0 ? money(debt) : null;
        for (JsonElement e : data.getAsJsonObject("forms").getAsJsonArray(s(service, "form"))) {
            JsonObject f = e.getAsJsonObject().deepCopy();
            if (subscriber == null) {
                if ("DebtVerify".equals(s(f, "actionType"))) {
                    fields.add(f);
                }
                continue;
            }
            String value = switch (s(f, "fieldId")) {
                case NAME -> s(subscriber, "name");
                case DEBT -> money(debt);
                case AMOUNT -> amount;
                case COMMISSION -> amount == null ? null : money(commission(service, parse(amount)));
                default -> s(values, s(f, "fieldId"));
            };
            if (value != null) {
                f.addProperty("value", value);
            }
            fields.add(f);
        }
        double rate = d(service, "commissionRate"), fixed = d(service, "commissionFixed");
        return obj("fieldDescriptors", fields, "commissionFormula",
                rate > 0 ? "x" + AMOUNT + "y*" + rate + "+" + fixed : String.valueOf(fixed),
                "commissionFieldId", Integer.parseInt(COMMISSION), "debt", debt,
                "canSaveInBasket", b(service, "canSaveInBasket"));
    }

    /** Pays amount (GEL) to the subscriber of values from src, and keeps it in the payment history. */
    private void pay(JsonObject c, JsonObject service, JsonObject values, Acc src, double amount, double commission) {
        JsonObject subscriber = subscriber(service, values);
        double out = need(amount, cur(src), "GEL"), fee = need(commission, cur(src), "GEL");
        funds(src, out, fee);
        String text = s(service, "name") + ", " + digits(s(values, SUBSCRIBER));
        move(src, -out, text);
        if (fee > 0) {
            move(src, -fee, "Commission: " + text);
        }
        subscriber.addProperty("debt", round(d(subscriber, "debt") - amount));
        values.addProperty(AMOUNT, money(amount));
        JsonObject paid = newItem(obj("id", 0), service, values, subscriber);
        paid.addProperty("paid", amount);
        list(c, "basketItems").add(paid);
    }

    private JsonObject newItem(JsonObject basket, JsonObject service, JsonObject values, JsonObject subscriber) {
        return obj("itemId", ++nextId, "basketId", l(basket, "id"), "serviceId", l(service, "serviceId"),
                "serviceName", s(service, "name"), "extraInfo", digits(s(values, SUBSCRIBER)),
                "extraInfoSub", s(subscriber, "name"), "values", values);
    }

    private static JsonObject basket(JsonObject c, long id) {
        return found(find(list(c, "baskets"), "id", id), "This basket no longer exists.");
    }

    private static JsonObject item(JsonObject c, long id) {
        return found(find(list(c, "basketItems"), "itemId", id), "This payment is no longer in your basket.");
    }

    /** The items of the basket, or the paid ones newest first for basket 0, with today's debts. */
    private List<JsonObject> items(JsonObject c, long basketId) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement e : list(c, "basketItems")) {
            JsonObject item = e.getAsJsonObject();
            if (l(item, "basketId") == basketId) {
                JsonObject subscriber = service(item).getAsJsonObject("subscribers")
                        .getAsJsonObject(s(item, "extraInfo"));
                item.addProperty("debt", subscriber == null ? 0 : d(subscriber, "debt"));
                result.add(item);
            }
        }
        if (basketId == 0) {
            Collections.reverse(result);
        }
        return result;
    }

    // Conversations

    private static JsonObject conversation(JsonObject c, String id) {
        return found(find(list(c, "conversations"), "conversationId", id), "This conversation no longer exists.");
    }

    /** The conversation's messages, oldest first, the oldest marked firstMessage. */
    private static List<JsonObject> messages(JsonObject c, JsonObject conversation) {
        List<JsonObject> result = new ArrayList<>();
        for (JsonElement m : list(c, "messages")) {
            if (s(m, "conversationId").equals(s(conversation, "conversationId"))) {
                result.add(m.getAsJsonObject());
            }
        }
        result.sort(Comparator.comparingLong(m -> l(m, "messageId")));
        if (!result.isEmpty()) {
            result.get(0).addProperty("firstMessage", true);
        }
        return result;
    }

    // JSON and small helpers

    private static JsonObject obj(Object... keysAndValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            Object v = keysAndValues[i + 1];
            o.add((String) keysAndValues[i], v instanceof JsonElement e ? e : GSON.toJsonTree(v));
        }
        return o;
    }

    private static String s(JsonElement o, String key) {
        JsonElement e = o.getAsJsonObject().get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static double d(JsonElement o, String key) {
        String v = s(o, key);
        return v == null ? 0 : Double.parseDouble(v);
    }

    private static long l(JsonElement o, String key) {
        return (long) d(o, key);
    }

    private static boolean b(JsonElement o, String key) {
        return Boolean.parseBoolean(s(o, key));
    }

    /** The array under key, created empty if missing. */
    private static JsonArray list(JsonElement o, String key) {
        JsonObject j = o.getAsJsonObject();
        if (!j.has(key) || !j.get(key).isJsonArray()) {
            j.add(key, new JsonArray());
        }
        return j.getAsJsonArray(key);
    }

    private static JsonObject find(JsonArray a, String key, Object value) {
        for (JsonElement e : a) {
            String v = s(e, key);
            if (v != null && v.equals(String.valueOf(value))) {
                return e.getAsJsonObject();
            }
        }
        return null;
    }

    private static <T> T found(T o, String message) {
        return found(o, message, 404);
    }

    private static <T> T found(T o, String message, int status) {
        if (o == null) {
            throw new Refusal(status, message);
        }
        return o;
    }

    /** The trimmed text, refused with message if blank. */
    private static String named(String text, String message) {
        if (text == null || text.isBlank()) {
            throw new Refusal(400, message);
        }
        return text.trim();
    }

    private static String or(String s, String otherwise) {
        return s == null || s.isBlank() ? otherwise : s;
    }

    private static String digits(String s) {
        return String.valueOf(s).replaceAll("\\D", "");
    }

    private static double parse(String amount) {
        try {
            return Double.parseDouble(amount.trim().replace(',', '.'));
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private static double round(double amount) {
        return Math.round(amount * 100) / 100.0;
    }

    private static String money(double amount) {
        return String.format(Locale.ROOT, "%.2f", amount);
    }

    private static byte[] png(int rgb, int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[width * height];
        Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, width, height, pixels, 0, width);
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        try {
            ImageIO.write(image, "png", out);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
        return out.toByteArray();
    }
}
