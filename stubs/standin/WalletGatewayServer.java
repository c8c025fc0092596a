/*
 * Stand-in for the wallet gateway ("GTWCredencial"), an online service that can't be had here:
 * an HTTP server on 127.0.0.1:18082 that answers POST <base URL><service name> as
 * com.prisatec.connector.gtw.util.InvokerWebServicesNewService and InvokerWebServices send it
 * (body {"key": ..., "data": "<MessageRequest or RequestAutorizar JSON>"}, header
 * "AuthorizationToken"), with the JSON that com.prisatec.util.response.Response reads.
 *
 * It keeps wallet users (mail, password, activation token, activated devices, contacts), cards
 * (number, phone synonym, holder, state, permits, balance, movements), the services catalogue,
 * the bills awaiting payment, the air-time recharges and the mails and SMS it "sends". Business
 * errors come back with HTTP 200 and success false, the error's code and message as the wallet
 * screens read them ("49": the device needs its activation token).
 *
 * Tests and the start command use the static API below: start(), reset(), addCard, addUser,
 * activateDevice, addContact, addBill, and the readers balance, cardState, permits, movements,
 * password, activationToken, sentMails, sentSms, recharges, billAuthorization.
 */
package standin;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;

public final class WalletGatewayServer {

    public static final int PORT = 18082;
    public static final String BASE_PATH = "/GTWCredencial/webresources/";
    /** The account that bill payments and air time are transferred to (the app's fixed destination). */
    public static final String SERVICES_PHONE = "+5490000000000";

    private static HttpServer server;
    private static final Gson GSON = new Gson();

    private static final Map<String, User> users = new LinkedHashMap<>();
    private static final List<Card> cards = new ArrayList<>();
    private static final Map<String, Bill> bills = new LinkedHashMap<>();
    private static final List<JsonObject> services = new ArrayList<>();
    private static final List<String> mails = new ArrayList<>();
    private static final List<String> sms = new ArrayList<>();
    private static final List<String> recharges = new ArrayList<>();
    private static int authorization = 100000;

    private WalletGatewayServer() {
    }

    /** One movement of a card; amount is negative for a debit ("-150.00"). */
    public static final class Movement {
        public final String date, hour, amount, authorization, concept;

        Movement(String amount, String authorization, String concept) {
            Date now = new Date();
            this.date = new SimpleDateFormat("yyyyMMdd").format(now);
            this.hour = new SimpleDateFormat("HH:mm").format(now);
            this.amount = amount;
            this.authorization = authorization;
            this.concept = concept;
        }
    }

    private static final class Card {
        String number, phone, holder, state = "01", lastAccess;
        BigDecimal balance;
        final Map<String, String> permits = new LinkedHashMap<>();
        final List<Movement> movements = new ArrayList<>();
    }

    private static final class User {
        String mail, password, activationToken, cardNumber;
        final Set<String> devices = new HashSet<>();
        final List<JsonObject> contacts = new ArrayList<>();
    }

    private static final class Bill {
        BigDecimal amount;
        String authorization;
    }

    private static final class GatewayError extends Exception {
        final String code;

        GatewayError(String code, String message) {
            super(message);
            this.code = code;
        }
    }

    // ---------------------------------------------------------------- start and test API

    /** Starts the server once per class loader, with the seed data. */
    public static synchronized void start() throws IOException {
        if (server != null) {
            return;
        }
        reset();
        HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", PORT), 0);
        s.createContext(BASE_PATH, WalletGatewayServer::handle);
        s.setExecutor(Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "wallet-gateway");
            t.setDaemon(true);
            return t;
        }));
        // started from a daemon thread, so that the dispatcher is one too and a run ends with its main
        Thread starter = new Thread(s::start);
        starter.setDaemon(true);
        starter.start();
        try {
            starter.join();
        } catch (InterruptedException e) {
            throw new IOException(e);
        }
        server = s;
    }

    /** Drops every user, card, bill and message and loads the seed data again. */
    public static synchronized void reset() {
        users.clear();
        cards.clear();
        bills.clear();
        services.clear();
        mails.clear();
        sms.clear();
        recharges.clear();
        authorization = 100000;
        addCard("4000123412341234", "+5491155550001", "MARIA FERNANDEZ", "2500.00");
        addCard("4000123412345678", "+5491155550002", "JUAN PEREZ", "800.00");
        addCard("9999000000000000", SERVICES_PHONE, "SERVICIOS TELLATEC", "0.00");
        addCard("4000123412349999", "+5491155559999", "CLIENTE NUEVO", "0.00");
        addUser("maria@tellatec.mx", "Clave123", "482915", "4000123412341234");
        activateDevice("maria@tellatec.mx", "02:00:00:00:00:00");
        addUser("juan@tellatec.mx", "Clave456", "731064", "4000123412345678");
        transfer(card("4000123412345678"), card("4000123412341234"), new BigDecimal("300.00"), "Renta");
        transfer(card("4000123412341234"), card(SERVICES_PHONE), new BigDecimal("120.50"), "Recarga TELCEL $ 120.50");
        addContact("maria@tellatec.mx", "Juan Perez", "+5491155550002", "4000123412345678");
        addService("RECARGAS", "TELCEL", "20.00", "0.00", "TAE 20", "1020", 1);
        addService("RECARGAS", "TELCEL", "50.00", "0.00", "TAE 50", "1022", 1);
        addService("TELECOMUNICACIONES", "FACTURA IUSACELL", "0.00", "8.00", "FACTURA IUSACELL", "7031", 2);
        addBill("7031", "1234567890", "350.00");
    }

    /** A card with its 16-digit number, its phone (the card's synonym), holder and balance, active, all permits on. */
    public static synchronized void addCard(String number, String phone, String holder, String balance) {
        Card c = new Card();
        c.number = number;
        c.phone = phone;
        c.holder = holder;
        c.balance = new BigDecimal(balance);
        for (String p : new String[]{"atm", "pos", "exterior", "ecomerce", "telefonica"}) {
            c.permits.put(p, "1");
        }
        cards.add(c);
    }

    /** A wallet user who owns the card; its devices need the activation token until activated. */
    public static synchronized void addUser(String mail, String password, String activationToken, String cardNumber) {
        User u = new User();
        u.mail = mail;
        u.password = password;
        u.activationToken = activationToken;
        u.cardNumber = cardNumber;
        users.put(mail, u);
    }

    public static synchronized void activateDevice(String mail, String originator) {
        users.get(mail).devices.add(originator);
    }

    public static synchronized void addContact(String mail, String alias, String phone, String cardNumber) {
        JsonObject c = new JsonObject();
        c.addProperty("nameAlias", alias);
        c.addProperty("numberTelephone", phone);
        c.addProperty("cardNumber", cardNumber);
        users.get(mail).contacts.add(c);
    }

    /** A bill of a catalogue service awaiting payment under its reference. */
    public static synchronized void addBill(String serviceId, String reference, String amount) {
        Bill b = new Bill();
        b.amount = new BigDecimal(amount);
        bills.put(serviceId + "/" + reference, b);
    }

    /** The balance of the card with this number or phone. */
    public static synchronized BigDecimal balance(String cardOrPhone) {
        return card(cardOrPhone).balance;
    }

    /** "01" active, "28" locked by its owner. */
    public static synchronized String cardState(String cardOrPhone) {
        return card(cardOrPhone).state;
    }

    /** atm, pos, exterior, ecomerce, telefonica: "1" allowed, "0" refused. */
    public static synchronized Map<String, String> permits(String cardOrPhone) {
        return new LinkedHashMap<>(card(cardOrPhone).permits);
    }

    /** The card's movements, newest first. */
    public static synchronized List<Movement> movements(String cardOrPhone) {
        return new ArrayList<>(card(cardOrPhone).movements);
    }

    public static synchronized String password(String mail) {
        return users.get(mail).password;
    }

    public static synchronized String activationToken(String mail) {
        return users.get(mail).activationToken;
    }

    /** Mails sent, as "to: text". */
    public static synchronized List<String> sentMails() {
        return new ArrayList<>(mails);
    }

    /** SMS sent, as "number: text". */
    public static synchronized List<String> sentSms() {
        return new ArrayList<>(sms);
    }

    /** Air-time recharges, as "serviceId number amount authorization". */
    public static synchronized List<String> recharges() {
        return new ArrayList<>(recharges);
    }

    /** The authorization of a paid bill, null while it is unpaid. */
    public static synchronized String billAuthorization(String serviceId, String reference) {
        return bills.get(serviceId + "/" + reference).authorization;
    }

    // ---------------------------------------------------------------- HTTP

    private static void handle(HttpExchange ex) throws IOException {
        String service = ex.getRequestURI().getPath().substring(BASE_PATH.length());
        int status = 200;
        JsonObject answer;
        try {
            if (!"POST".equals(ex.getRequestMethod())) {
                status = 405;
                throw new GatewayError("405", "Metodo no permitido");
            }
            String token = ex.getRequestHeaders().getFirst("AuthorizationToken");
            if (!"registerContext".equals(service) && (token == null || token.trim().split(" ").length != 2)) {
                status = 401;
                throw new GatewayError("401", "Token de autorizacion requerido");
            }
            JsonObject body = JsonParser.parseString(read(ex.getRequestBody())).getAsJsonObject();
            JsonObject data = JsonParser.parseString(body.get("data").getAsString()).getAsJsonObject();
            synchronized (WalletGatewayServer.class) {
                answer = dispatch(service, data);
            }
            answer.addProperty("success", true);
        } catch (GatewayError e) {
            if (e.code.equals("404")) {
                status = 404;
            }
            answer = error(e.code, e.getMessage());
        } catch (RuntimeException e) {
            status = 400;
            answer = error("400", "Mensaje invalido: " + e);
        }
        byte[] out = ascii(GSON.toJson(answer)).getBytes(StandardCharsets.US_ASCII);
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(status, out.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(out);
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream buf = new ByteArrayOutputStream();
        byte[] b = new byte[4096];
        for (int n; (n = in.read(b)) > 0; ) {
            buf.write(b, 0, n);
        }
        return new String(buf.toByteArray(), StandardCharsets.UTF_8);
    }

    /** JSON with every non-ASCII character written as a \\u escape. */
    private static String ascii(String json) {
        StringBuilder sb = new StringBuilder();
        for (char c : json.toCharArray()) {
            sb.append(c < 128 ? String.valueOf(c) : String.format("\\u%04x", (int) c));
        }
        return sb.toString();
    }

    private static JsonObject error(String code, String message) {
        JsonObject e = new JsonObject();
        e.addProperty("code", code);
        e.addProperty("message", message);
        e.addProperty("name", "Error del GTW");
        JsonObject r = new JsonObject();
        r.addProperty("success", false);
        r.add("error", e);
        return r;
    }

    private static JsonObject dispatch(String service, JsonObject m) throws GatewayError {
        switch (service) {
            case "login": return login(obj(m, "loginRequest"));
            case "forgotPassword": return forgotPassword(obj(m, "forgotPasswordRequest"));
            case "registerUser": return registerUser(obj(m, "userRegistrationRequest"));
            case "registerContext": return registerContext(obj(m, "loginRequest"));
            case "getBalanceTrn": return balanceTransactions(obj(m, "balanceTransactionsRequest"));
            case "changeStatusByCard": return changeStatus(obj(m, "changeStatusCardRequest"));
            case "statusMarca": return statusMarca(obj(m, "marcaRequest"));
            case "statusByCard": return statusByCard(obj(m, "statusByCardRequest"));
            case "cardToCard": return cardToCard(obj(m, "cardToCardRequest"));
            case "updatePassword": return updatePassword(obj(m, "updatePasswordRequest"));
            case "getContacts": return contacts(user(obj(m, "marcaRequest")));
            case "registerContact": return registerContact(obj(m, "marcaRequest"), obj(m, "contact"));
            case "listServices": case "recharge_tae": case "pay_info": case "pay_execute":
            case "balance_services": case "send_sms":
                JsonObject rs = obj(m, "requestServices");
                return services(service, JsonParser.parseString(str(rs, "contentRequestBase")).getAsJsonObject());
            case "autorizar": return autorizar(m);
            default: throw new GatewayError("404", "Servicio inexistente: " + service);
        }
    }

    // ---------------------------------------------------------------- wallet services

    private static JsonObject login(JsonObject r) throws GatewayError {
        User u = user(r);
        Card c = card(u.cardNumber);
        String originator = str(obj(r, "authentication"), "originator");
        String token = str(r, "activationToken");
        if (!u.devices.contains(originator)) {
            if (token == null) {
                mails.add(u.mail + ": Su token de activacion es " + u.activationToken);
                throw new GatewayError("49", "Dispositivo no activado: ingrese el token de activación enviado a su correo");
            }
            if (!token.equals(u.activationToken)) {
                throw new GatewayError("50", "Token de activación inválido");
            }
            u.devices.add(originator);
        }
        JsonObject login = new JsonObject();
        login.addProperty("cardNumber", c.phone);
        login.add("balanceTransactionsResponse", balance(c));
        login.add("statusByCardResponse", status(c, null));
        c.lastAccess = new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date());
        JsonObject r2 = new JsonObject();
        r2.add("loginResponse", login);
        return r2;
    }

    private static JsonObject forgotPassword(JsonObject r) throws GatewayError {
        String mail = str(obj(r, "authentication"), "mail");
        User u = users.get(mail);
        if (u == null) {
            throw new GatewayError("11", "El correo no está registrado");
        }
        mails.add(u.mail + ": Su contraseña es " + u.password);
        return new JsonObject();
    }

    private static JsonObject registerUser(JsonObject r) throws GatewayError {
        JsonObject a = obj(r, "authentication");
        String mail = str(a, "mail");
        String number = str(r, "cardNumber") == null ? "" : str(r, "cardNumber").replaceAll("[ -]", "");
        if (mail == null || str(a, "password") == null || str(a, "password").isEmpty()) {
            throw new GatewayError("20", "Correo y contraseña requeridos");
        }
        if (users.containsKey(mail)) {
            throw new GatewayError("21", "El correo ya está registrado");
        }
        Card c = find(number);
        if (c == null || !c.number.equals(number)) {
            throw new GatewayError("22", "Tarjeta inexistente");
        }
        for (User o : users.values()) {
            if (o.cardNumber.equals(number)) {
                throw new GatewayError("23", "La tarjeta ya tiene un usuario registrado");
            }
        }
        if (str(r, "telephone") != null && !str(r, "telephone").isEmpty()) {
            c.phone = str(r, "telephone");
        }
        int n = Integer.parseInt(next());
        addUser(mail, str(a, "password"), String.valueOf(n * 7919 % 900000 + 100000), number);
        String originator = String.format("02:00:00:%02x:%02x:%02x", n >> 16 & 255, n >> 8 & 255, n & 255);
        activateDevice(mail, originator);
        JsonObject reg = new JsonObject();
        reg.addProperty("originator", originator);
        JsonObject r2 = new JsonObject();
        r2.add("userRegistrationResponse", reg);
        return r2;
    }

    /** Activates the device of the login request with the user's activation token, without logging in. */
    private static JsonObject registerContext(JsonObject r) throws GatewayError {
        User u = user(r);
        if (!u.activationToken.equals(str(r, "activationToken"))) {
            throw new GatewayError("50", "Token de activación inválido");
        }
        u.devices.add(str(obj(r, "authentication"), "originator"));
        return new JsonObject();
    }

    private static JsonObject balanceTransactions(JsonObject r) throws GatewayError {
        JsonObject r2 = new JsonObject();
        r2.add("balanceTransactionsResponse", balance(ownCard(r)));
        return r2;
    }

    private static JsonObject changeStatus(JsonObject r) throws GatewayError {
        Card c = ownCard(r);
        String state = str(r, "newState");
        if (!"01".equals(state) && !"28".equals(state)) {
            throw new GatewayError("30", "Estado de tarjeta inválido");
        }
        c.state = state;
        JsonObject r2 = new JsonObject();
        r2.add("statusByCardResponse", status(c, next()));
        return r2;
    }

    private static JsonObject statusMarca(JsonObject r) throws GatewayError {
        Card c = ownCard(r);
        if (r.has("isChange") && r.get("isChange").getAsBoolean()) {
            if (!"01".equals(c.state)) {
                throw new GatewayError("62", "Tarjeta bloqueada");
            }
            JsonObject marca = obj(r, "marca");
            for (String p : c.permits.keySet()) {
                String v = str(marca, p);
                if (!"0".equals(v) && !"1".equals(v)) {
                    throw new GatewayError("31", "Permiso inválido: " + p);
                }
            }
            for (String p : c.permits.keySet()) {
                c.permits.put(p, str(marca, p));
            }
        }
        JsonObject marca = new JsonObject();
        for (Map.Entry<String, String> p : c.permits.entrySet()) {
            marca.addProperty(p.getKey(), p.getValue());
        }
        JsonObject mr = new JsonObject();
        mr.add("marca", marca);
        JsonObject r2 = new JsonObject();
        r2.add("marcaResponse", mr);
        return r2;
    }

    private static JsonObject statusByCard(JsonObject r) throws GatewayError {
        JsonObject r2 = new JsonObject();
        r2.add("statusByCardResponse", status(ownCard(r), null));
        return r2;
    }

    private static JsonObject cardToCard(JsonObject r) throws GatewayError {
        Card from = ownCard(r);
        String to = str(r, "destinationCard");
        Card dest = to == null ? null : find(to.replaceAll("[ -]", ""));
        BigDecimal amount;
        try {
            amount = new BigDecimal(str(r, "amount"));
        } catch (RuntimeException e) {
            throw new GatewayError("13", "Importe inválido");
        }
        if (amount.signum() <= 0) {
            throw new GatewayError("13", "Importe inválido");
        }
        if (!"01".equals(from.state)) {
            throw new GatewayError("62", "Tarjeta bloqueada");
        }
        if (dest == null || dest == from) {
            throw new GatewayError("14", "Tarjeta o teléfono destino inexistente");
        }
        if (!"01".equals(dest.state)) {
            throw new GatewayError("63", "La tarjeta destino no está activa");
        }
        if (from.balance.compareTo(amount) < 0) {
            throw new GatewayError("51", "Saldo insuficiente");
        }
        String concept = str(r, "concept") == null || str(r, "concept").isEmpty() ? "Transferencia" : str(r, "concept");
        String auth = transfer(from, dest, amount, concept);
        String notify = str(r, "notifyDestiny");
        if (notify != null && !notify.isEmpty()) {
            mails.add(notify + ": Recibió " + amount + " de " + from.holder + ", autorización " + auth);
        }
        JsonObject c2c = new JsonObject();
        c2c.addProperty("authorizationCode", auth);
        JsonObject r2 = new JsonObject();
        r2.add("cardToCardResponse", c2c);
        return r2;
    }

    private static JsonObject updatePassword(JsonObject r) throws GatewayError {
        User u = user(r);
        String pw = str(r, "newPassword");
        if (pw == null || pw.length() < 4) {
            throw new GatewayError("24", "La nueva contraseña debe tener al menos 4 caracteres");
        }
        u.password = pw;
        PaymentSwitchServer.passwordChanged(u.mail, pw);
        return new JsonObject();
    }

    private static JsonObject contacts(User u) {
        JsonArray list = new JsonArray();
        for (JsonObject c : u.contacts) {
            list.add(c.deepCopy());
        }
        JsonObject r2 = new JsonObject();
        r2.add("contacts", list);
        return r2;
    }

    private static JsonObject registerContact(JsonObject r, JsonObject contact) throws GatewayError {
        User u = user(r);
        String alias = contact == null ? null : str(contact, "nameAlias");
        if (alias == null || alias.trim().isEmpty()) {
            throw new GatewayError("40", "Nombre del contacto requerido");
        }
        String phone = str(contact, "numberTelephone"), number = str(contact, "cardNumber");
        if ((phone == null || phone.isEmpty()) && (number == null || number.isEmpty())) {
            throw new GatewayError("41", "Teléfono o tarjeta del contacto requerido");
        }
        for (JsonObject c : u.contacts) {
            if (alias.equalsIgnoreCase(str(c, "nameAlias"))) {
                throw new GatewayError("42", "El contacto ya existe");
            }
        }
        addContact(u.mail, alias, phone, number);
        return contacts(u);
    }

    /** Older authorization service; type 129 is a balance enquiry and needs the card, which the request doesn't carry. */
    private static JsonObject autorizar(JsonObject r) throws GatewayError {
        if (!"129".equals(str(r, "tipoTransaccion"))) {
            throw new GatewayError("57", "Tipo de transacción no soportado");
        }
        throw new GatewayError("14", "Tarjeta no informada");
    }

    // ---------------------------------------------------------------- services gateway (bill pay, air time)

    private static JsonObject services(String service, JsonObject q) throws GatewayError {
        JsonObject content = new JsonObject();
        switch (service) {
            case "listServices": {
                JsonArray list = new JsonArray();
                for (JsonObject s : services) {
                    list.add(s.deepCopy());
                }
                JsonObject available = new JsonObject();
                available.add("cServicio", list);
                content.add("listServicesAvailable", available);
                content.addProperty("codigoDescripcion", "Servicios obtenidos");
                break;
            }
            case "pay_info": {
                JsonObject s = service(str(q, "idServicio"), 2);
                Bill b = unpaidBill(s, str(q, "referencia"));
                JsonArray campos = new JsonArray();
                campos.add(campo("REFERENCIA", str(q, "referencia")));
                campos.add(campo("MONTO", b.amount.toPlainString()));
                campos.add(campo("COMISION", s.get("comision").getAsString()));
                JsonObject array = new JsonObject();
                array.add("dtCampo", campos);
                content.add("arrayOfDtCampo", array);
                break;
            }
            case "pay_execute": {
                JsonObject s = service(str(q, "idServicio"), 2);
                Bill b = unpaidBill(s, str(q, "referencia"));
                BigDecimal paid = q.has("amount") ? q.get("amount").getAsBigDecimal() : null;
                if (q.has("campos") && q.getAsJsonObject("campos").has("dtCampo")) {
                    for (JsonElement e : q.getAsJsonObject("campos").getAsJsonArray("dtCampo")) {
                        if ("MONTO".equals(str(e.getAsJsonObject(), "cCampo"))) {
                            paid = new BigDecimal(str(e.getAsJsonObject(), "cValor"));
                        }
                    }
                }
                if (paid == null || paid.compareTo(b.amount) != 0) {
                    throw new GatewayError("13", "El importe no corresponde al adeudo de " + b.amount.toPlainString());
                }
                b.authorization = next();
                content.addProperty("esValido", true);
                content.add("comision", s.get("comision"));
                content.addProperty("codigoDescripcion", "Transaccion aplicada correctamente");
                content.addProperty("numeroAutorizacion", b.authorization);
                content.addProperty("leyenda", "Pago de " + s.get("compania").getAsString() + " referencia " + str(q, "referencia"));
                break;
            }
            case "recharge_tae": {
                JsonObject s = service(str(q, "idServicio"), 1);
                String number = str(q, "numero");
                if (number == null || !number.matches("\\d{" + s.get("longReferencia").getAsInt() + "}")) {
                    throw new GatewayError("15", "Número telefónico inválido");
                }
                BigDecimal amount = q.has("amount") ? q.get("amount").getAsBigDecimal() : null;
                if (amount == null || amount.signum() <= 0) {
                    throw new GatewayError("13", "Importe inválido");
                }
                String auth = next();
                recharges.add(str(q, "idServicio") + " " + number + " " + amount.toPlainString() + " " + auth);
                content.addProperty("numeroAutorizacion", auth);
                content.addProperty("codigoDescripcion", "Recarga aplicada correctamente");
                break;
            }
            case "balance_services": {
                Card c = find(str(q, "numeroCuenta") == null ? "" : str(q, "numeroCuenta"));
                if (c == null) {
                    throw new GatewayError("16", "Cuenta inexistente");
                }
                content.addProperty("tipoContrato", "PREPAGO");
                content.addProperty("credito", 0);
                content.addProperty("bolsa", c.balance);
                content.addProperty("total", c.balance);
                content.addProperty("clabedeposito", c.number);
                break;
            }
            default: {
                String number = str(q, "numero"), text = str(q, "mensaje");
                if (number == null || !number.matches("\\d{10}")) {
                    throw new GatewayError("15", "Número telefónico inválido");
                }
                if (text == null || text.trim().isEmpty()) {
                    throw new GatewayError("17", "Mensaje vacío");
                }
                sms.add(number + ": " + text);
                content.addProperty("codigoDescripcion", "Mensaje enviado");
            }
        }
        content.addProperty("codigoRespuesta", "000");
        JsonObject r2 = new JsonObject();
        r2.addProperty("contentResponseBase", GSON.toJson(content));
        return r2;
    }

    private static void addService(String category, String company, String cost, String commission,
                                   String description, String id, int type) {
        JsonObject s = new JsonObject();
        s.addProperty("categoria", category);
        s.addProperty("comision", new BigDecimal(commission));
        s.addProperty("compania", company);
        s.addProperty("costo", new BigDecimal(cost));
        s.addProperty("descripcion", description);
        s.addProperty("estatus", true);
        s.addProperty("idServcio", id);
        s.addProperty("image64", "");
        s.addProperty("longReferencia", 10);
        s.addProperty("nombreCorto", company);
        s.addProperty("tipo", type);
        s.addProperty("tipoReferencia", "Numeric");
        services.add(s);
    }

    /** The catalogue service with this id and type (1 air time, 2 bill). */
    private static JsonObject service(String id, int type) throws GatewayError {
        for (JsonObject s : services) {
            if (s.get("idServcio").getAsString().equals(id) && s.get("tipo").getAsInt() == type) {
                return s;
            }
        }
        throw new GatewayError("01", "Servicio no disponible: " + id);
    }

    private static Bill unpaidBill(JsonObject s, String reference) throws GatewayError {
        Bill b = bills.get(s.get("idServcio").getAsString() + "/" + reference);
        if (b == null) {
            throw new GatewayError("18", "Referencia no encontrada");
        }
        if (b.authorization != null) {
            throw new GatewayError("19", "La referencia ya fue pagada");
        }
        return b;
    }

    private static JsonObject campo(String name, String value) {
        JsonObject c = new JsonObject();
        c.addProperty("cCampo", name);
        c.addProperty("cValor", value);
        return c;
    }

    // ---------------------------------------------------------------- store helpers

    /** The user the request's authentication names, with its password checked. */
    private static User user(JsonObject r) throws GatewayError {
        JsonObject a = obj(r, "authentication");
        String mail = str(a, "mail") != null ? str(a, "mail") : str(a, "user");
        User u = users.get(mail);
        if (u == null || !u.password.equals(str(a, "password"))) {
            throw new GatewayError("10", "Usuario o contraseña incorrectos");
        }
        return u;
    }

    /** The request's card (by number or phone), which must be the authenticated user's. */
    private static Card ownCard(JsonObject r) throws GatewayError {
        User u = user(r);
        String key = str(r, "cardNumber");
        Card c = key == null ? null : find(key.replaceAll("[ -]", ""));
        if (c == null || !c.number.equals(u.cardNumber)) {
            throw new GatewayError("12", "La tarjeta no corresponde al usuario");
        }
        return c;
    }

    private static Card find(String cardOrPhone) {
        for (Card c : cards) {
            if (c.number.equals(cardOrPhone) || c.phone.equals(cardOrPhone)) {
                return c;
            }
        }
        return null;
    }

    private static Card card(String cardOrPhone) {
        Card c = find(cardOrPhone);
        if (c == null) {
            throw new IllegalArgumentException("no card " + cardOrPhone);
        }
        return c;
    }

    private static String next() {
        return String.valueOf(++authorization);
    }

    private static String transfer(Card from, Card to, BigDecimal amount, String concept) {
        String auth = next();
        from.balance = from.balance.subtract(amount);
        to.balance = to.balance.add(amount);
        from.movements.add(0, new Movement(amount.negate().toPlainString(), auth, concept));
        to.movements.add(0, new Movement(amount.toPlainString(), auth, concept));
        return auth;
    }

    private static JsonObject balance(Card c) {
        JsonArray list = new JsonArray();
        for (Movement m : c.movements) {
            JsonObject t = new JsonObject();
            t.addProperty("amount", m.amount);
            t.addProperty("date", m.date);
            t.addProperty("hour", m.hour);
            t.addProperty("numberAutorization", m.authorization);
            t.addProperty("comerce", m.concept);
            list.add(t);
        }
        JsonObject b = new JsonObject();
        b.addProperty("availableConsumptions", c.balance);
        b.add("transactions", list);
        return b;
    }

    private static JsonObject status(Card c, String answerCode) {
        JsonObject person = new JsonObject();
        person.addProperty("denomination", c.holder);
        JsonObject state = new JsonObject();
        state.addProperty("code", c.state);
        JsonObject card = new JsonObject();
        card.addProperty("number", c.number);
        card.add("person", person);
        card.add("state", state);
        JsonObject attention = new JsonObject();
        attention.addProperty("start", c.lastAccess != null ? c.lastAccess
                : new SimpleDateFormat("dd/MM/yyyy HH:mm").format(new Date()));
        JsonObject srt = new JsonObject();
        srt.addProperty("code", answerCode != null ? answerCode : "00");
        JsonObject s = new JsonObject();
        s.add("card", card);
        s.add("attention", attention);
        s.add("responseSrt", srt);
        return s;
    }

    private static JsonObject obj(JsonObject o, String name) {
        return o.has(name) && o.get(name).isJsonObject() ? o.getAsJsonObject(name) : new JsonObject();
    }

    private static String str(JsonObject o, String name) {
        return o.has(name) && !o.get(name).isJsonNull() ? o.get(name).getAsString() : null;
    }
}
