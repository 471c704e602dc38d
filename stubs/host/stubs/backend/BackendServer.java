/*
 * Replacement for the Direct-WiFi app's own back end, used by the tests and by the start command.
 * It answers REST.java's calls under Utils.appURL, the multipart upload of UploadImageAsync (and
 * serves the stored files), and the mail links of AddContact, keeping accounts, contacts, codes and
 * files in memory. HTTPS on 127.0.0.1:443 (key store from -Dstubs.keystore, default
 * target/stubs.jks, password "changeit"), plain HTTP on 127.0.0.1:80. Mails are printed to
 * System.out ("mail to <e-mail>: ...").
 */
package stubs.backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

public final class BackendServer {
    private static final String API = "/app/app/V1/ALEALA/";
    private static final String FILES = "/files/";
    private static final String FILE_URL = "https://api.backend.example" + FILES;
    private static final Pattern UPLOAD = Pattern.compile("(\\d+)/UploadFile/([A-Za-z0-9_-]+)/jpg/(\\d+)/(\\d+)");
    /** Fields a profile update never merges into the employee (a password goes to passwords). */
    private static final Set<String> OWN_FIELDS =
            Set.of("empId", "accountId", "regDate", "lastUpdate", "settingsList", "password");
    private static final char[] STORE_PASSWORD = "changeit".toCharArray();
    private static BackendServer running;

    private final Gson gson = new Gson();
    private final SecureRandom random = new SecureRandom();
    /** Employees by empId, each held as the JSON object of the app's EmployeeDetails fields. */
    private final Map<Integer, JsonObject> employees = new LinkedHashMap<>();
    /** Contact rows by wifiConnectionId; every link has one row for each side. */
    private final Map<Integer, Link> links = new LinkedHashMap<>();
    /** Passwords (the app's MD5 hex) by empId, kept apart so that no reply carries them. */
    private final Map<Integer, String> passwords = new HashMap<>();
    /** Verification codes by lower-case e-mail. */
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, byte[]> files = new HashMap<>();
    private int nextEmpId = 1, nextAccountId = 1001, nextLinkId = 1;
    private ExecutorService executor;
    private HttpServer https, http;

    /** One side of a contact link: the owner's view of the other account. */
    private static final class Link {
        int id, owner, other, noOfConnections;
        String name, remarks, status = "a", lastUpdate;
    }

    /** A failed call: answered with the status and {"error":code,"errorDesc":desc}. */
    @SuppressWarnings("serial")
    private static final class Failure extends RuntimeException {
        final int status;
        final String code;

        Failure(int status, String code, String desc) {
            super(desc);
            this.status = status;
            this.code = code;
        }
    }

    private BackendServer() {
    }

    /** Starts the server, or returns the one already running in this JVM (null: another sandbox's). */
    public static synchronized BackendServer start() {
        if (running == null) {
            BackendServer server = new BackendServer();
            try {
                server.open();
            } catch (java.net.BindException e) {
                // another Robolectric sandbox of this JVM runs it already: the app reaches that one
                server.close();
                System.out.println("Back-end replacement already listening on 127.0.0.1:443");
                return null;
            } catch (IOException | GeneralSecurityException e) {
                server.close();
                throw new IllegalStateException("Cannot start the back-end replacement: " + e, e);
            }
            running = server;
        }
        return running;
    }

    public void stop() {
        synchronized (BackendServer.class) {
            close();
            if (running == this) {
                running = null;
            }
        }
    }

    public static void main(String[] args) throws InterruptedException {
        BackendServer server = start();
        Runtime.getRuntime().addShutdownHook(new Thread(server::stop));
        System.out.println("Back-end replacement on https://127.0.0.1:443 and http://127.0.0.1:80");
        Thread.currentThread().join();
    }

    private void open() throws IOException, GeneralSecurityException {
        executor = Executors.newFixedThreadPool(4, task -> {
            Thread thread = new Thread(task, "backend-stub");
            thread.setDaemon(true);
            return thread;
        });
        SSLContext ssl = sslContext();
        HttpsServer secure = HttpsServer.create(new InetSocketAddress("127.0.0.1", 443), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(ssl));
        https = secure;
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", 80), 0);
        for (HttpServer server : List.of(https, http)) {
            server.createContext("/", this::handle);
            server.setExecutor(executor);
            server.start();
        }
    }

    private void close() {
        for (HttpServer server : Arrays.asList(https, http)) {
            if (server != null) {
                server.stop(0);
            }
        }
        if (executor != null) {
            executor.shutdownNow();
        }
    }

    /** Explicit TLS / SunX509 / JKS: inside Robolectric Conscrypt is the first provider. */
    private static SSLContext sslContext() throws IOException, GeneralSecurityException {
        KeyStore store = KeyStore.getInstance("JKS");
        try (InputStream in = new FileInputStream(System.getProperty("stubs.keystore", "target/stubs.jks"))) {
            store.load(in, STORE_PASSWORD);
        }
        KeyManagerFactory keys = KeyManagerFactory.getInstance("SunX509");
        keys.init(store, STORE_PASSWORD);
        SSLContext context = SSLContext.getInstance("TLS");
        context.init(keys.getKeyManagers(), null, null);
        return context;
    }

    // ---- HTTP plumbing ----

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String method = exchange.getRequestMethod();
            String path = exchange.getRequestURI().getPath();
            byte[] body = exchange.getRequestBody().readAllBytes();
            int status = 200;
            String reply;
            try {
                if (method.equals("GET") && path.startsWith(FILES)) {
                    byte[] file;
                    synchronized (this) {
                        file = files.get(path.substring(FILES.length()));
                    }
                    require(file != null, 404, "not_found", "No such file");
                    send(exchange, 200, "image/jpeg", file);
                    return;
                }
                Map<String, String> query = query(exchange.getRequestURI().getRawQuery());
                String type = exchange.getRequestHeaders().getFirst("Content-Type");
                synchronized (this) {
                    reply = gson.toJson(route(method, path, query, body, type));
                }
            } catch (Failure f) {
                status = f.status;
                reply = gson.toJson(error(f.code, f.getMessage()));
            } catch (JsonParseException | IllegalStateException | ClassCastException
                     | NumberFormatException | IndexOutOfBoundsException e) {
                status = 400;
                reply = gson.toJson(error("bad_request", "The request could not be read: " + e.getMessage()));
            } catch (RuntimeException e) {
                e.printStackTrace();
                status = 500;
                reply = gson.toJson(error("server_error", "Internal error: " + e));
            }
            send(exchange, status, "application/json; charset=utf-8", reply.getBytes(StandardCharsets.UTF_8));
        } finally {
            exchange.close();
        }
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] bytes) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, bytes.length);
        exchange.getResponseBody().write(bytes);
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> values = new HashMap<>();
        for (String pair : raw == null ? new String[0] : raw.split("&")) {
            int eq = pair.indexOf('=');
            String key = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            values.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                    URLDecoder.decode(value, StandardCharsets.UTF_8));
        }
        return values;
    }

    private JsonObject route(String method, String path, Map<String, String> query, byte[] body, String type) {
        if (method.equals("GET") && path.startsWith("/mail/")) {
            return mail(path, query);
        }
        require(path.startsWith(API), 404, "not_found", "Unknown address " + path);
        String call = path.substring(API.length());
        Matcher upload = UPLOAD.matcher(call);
        if (method.equals("POST") && upload.matches()) {
            return upload(upload, body, type);
        }
        return switch (method + " " + call) {
            case "POST 0/Employee/SignUp" -> signUp(first(body, "employeeDetails"));
            case "POST 0/Employee/EmployeeLogin" -> login(first(body, "employeeDetails"));
            case "POST 0/Employee/ForgotPassword" -> forgotPassword(first(body, "employeeDetails"));
            case "POST 0/Employee/VerifyCode" -> verifyCode(first(body, "employeeDetails"));
            case "POST 0/Employee/UpdatePassword" -> updatePassword(first(body, "employeeDetails"));
            case "PUT 0/Employee/EmployeeDetails/", "PUT 0/Employee/EmployeeDetails" ->
                    updateProfile(query.get("accountId"), first(body, "employeeDetails"));
            case "POST 0/WifiConnection/WifiConnections/NewRequest" ->
                    newRequest(first(body, "connectionRequestDetails"));
            case "GET 0/WifiConnection/WifiConnection/MRC" -> contacts(query.get("empId"));
            case "PUT 0/WifiConnection/WifiConnections" -> updateContacts(list(body, "wifiConnections"), false);
            case "PUT 0/WifiConnection/WifiConnections/Connect" -> updateContacts(list(body, "wifiConnection"), true);
            default -> throw new Failure(404, "not_found", "Unknown call " + method + " " + path);
        };
    }

    // ---- accounts ----

    /** A new account with no paid period: validUpto = regDate = now, so it counts as expired. */
    private JsonObject signUp(JsonObject details) {
        String email = text(details, "emailId");
        String password = text(details, "password");
        require(present(email) && present(password), 400, "missing_fields", "E-mail and password are required");
        require(byEmail(email) == null, 409, "email_exists", "An account with this e-mail already exists");
        String now = now();
        JsonObject employee = new JsonObject();
        employee.addProperty("empId", nextEmpId);
        employee.addProperty("accountId", nextAccountId++);
        employee.addProperty("firstName", text(details, "firstName"));
        employee.addProperty("emailId", email.trim());
        employee.addProperty("regDate", now);
        employee.addProperty("validUpto", now);
        employee.addProperty("lastUpdate", now);
        employee.add("settingsList", new JsonArray());
        passwords.put(nextEmpId, password);
        employees.put(nextEmpId++, employee);
        return with(success("signed_up", "Sign-up successful"), "employeeDetails", array(employee));
    }

    private JsonObject login(JsonObject details) {
        JsonObject employee = known(text(details, "emailId"));
        require(passwords.get(employee.get("empId").getAsInt()).equals(text(details, "password")),
                403, "wrong_password", "Wrong password, please try again");
        employee.addProperty("lastlogin", now());
        return with(new JsonObject(), "employeeDetails", array(employee));
    }

    private JsonObject forgotPassword(JsonObject details) {
        JsonObject employee = known(text(details, "emailId"));
        String email = employee.get("emailId").getAsString();
        String code = String.format("%06d", random.nextInt(1_000_000));
        codes.put(email.toLowerCase(), code);
        System.out.println("mail to " + email + ": verification code " + code);
        return success("code_sent", "A verification code was sent to your e-mail");
    }

    private JsonObject verifyCode(JsonObject details) {
        checkCode(details);
        return success("code_verified", "Verification code accepted");
    }

    private JsonObject checkCode(JsonObject details) {
        JsonObject employee = known(text(details, "emailId"));
        String code = codes.get(employee.get("emailId").getAsString().toLowerCase());
        require(code != null && code.equals(String.valueOf(text(details, "verificationCode")).trim()),
                400, "wrong_code", "The verification code is not valid");
        return employee;
    }

    private JsonObject updatePassword(JsonObject details) {
        JsonObject employee = checkCode(details);
        String password = text(details, "password");
        require(present(password), 400, "missing_fields", "Please enter the new password");
        passwords.put(employee.get("empId").getAsInt(), password);
        employee.addProperty("lastUpdate", now());
        codes.remove(employee.get("emailId").getAsString().toLowerCase());
        return success("password_updated", "Password updated, please sign in");
    }

    /** Merges the sent profile's non-null values into the employee of accountId (else of empId). */
    private JsonObject updateProfile(String accountId, JsonObject details) {
        JsonObject employee = accountId == null ? employees.get(number(details, "empId")) : null;
        for (JsonObject each : employees.values()) {
            if (accountId != null && each.get("accountId").getAsString().equals(accountId.trim())) {
                employee = each;
            }
        }
        require(employee != null, 404, "unknown_account", "No such account");
        String email = text(details, "emailId");
        require(!present(email) || byEmail(email) == null || byEmail(email) == employee,
                409, "email_exists", "An account with this e-mail already exists");
        for (Map.Entry<String, JsonElement> field : details.entrySet()) {
            String key = field.getKey();
            JsonElement value = field.getValue();
            boolean blank = value.isJsonPrimitive() && value.getAsString().trim().isEmpty();
            if (key.equals("password") && !blank) {
                passwords.put(employee.get("empId").getAsInt(), value.getAsString());
            } else if (value.isJsonPrimitive() && !OWN_FIELDS.contains(key) && !(blank && key.equals("emailId"))) {
                employee.add(key, value);
            }
        }
        employee.addProperty("lastUpdate", now());
        return with(success("profile_updated", "Profile updated successfully"), "employeeDetails", array(employee));
    }

    private JsonObject byEmail(String email) {
        for (JsonObject employee : employees.values()) {
            if (email != null && employee.get("emailId").getAsString().equalsIgnoreCase(email.trim())) {
                return employee;
            }
        }
        return null;
    }

    private JsonObject known(String email) {
        require(present(email), 400, "missing_fields", "Please enter the e-mail");
        JsonObject employee = byEmail(email);
        require(employee != null, 404, "unknown_email", "No account is registered with this e-mail");
        return employee;
    }

    // ---- contacts ----

    /** Links the requester and the account of userEmailId both ways; {} when no account has it. */
    private JsonObject newRequest(JsonObject details) {
        Integer empId = number(details, "empId");
        JsonObject me = empId == null ? null : employees.get(empId);
        require(me != null, 404, "unknown_account", "The requesting account does not exist");
        String email = text(details, "userEmailId");
        require(present(email), 400, "missing_fields", "Please enter the contact's e-mail");
        JsonObject other = byEmail(email);
        if (other == null) {
            return new JsonObject();
        }
        require(other != me, 400, "own_email", "You cannot add yourself as a contact");
        int otherId = other.get("empId").getAsInt();
        Link mine = link(empId, otherId);
        link(otherId, empId);
        if ("d".equals(mine.status)) {
            mine.status = "a";
            mine.lastUpdate = now();
        }
        return with(new JsonObject(), "wifiConnection", array(contact(mine)));
    }

    private Link link(int owner, int other) {
        for (Link link : links.values()) {
            if (link.owner == owner && link.other == other) {
                return link;
            }
        }
        Link link = new Link();
        link.id = nextLinkId++;
        link.owner = owner;
        link.other = other;
        link.name = text(employees.get(other), "firstName");
        link.lastUpdate = now();
        links.put(link.id, link);
        return link;
    }

    private JsonObject contacts(String empId) {
        require(present(empId), 400, "missing_fields", "empId is required");
        int owner = Integer.parseInt(empId.trim());
        require(employees.containsKey(owner), 404, "unknown_account", "No such account");
        JsonArray list = new JsonArray();
        for (Link link : links.values()) {
            if (link.owner == owner && !"d".equals(link.status)) {
                list.add(contact(link));
            }
        }
        return with(new JsonObject(), "wifiConnections", list);
    }

    /** A ContactDetails row: emp* = the owner, requested* = the other side's current profile. */
    private JsonObject contact(Link link) {
        JsonObject me = employees.get(link.owner);
        JsonObject other = employees.get(link.other);
        JsonObject row = new JsonObject();
        row.addProperty("wifiConnectionId", String.valueOf(link.id));
        row.add("empId", me.get("empId"));
        row.add("accountId", me.get("accountId"));
        row.add("empFirstName", me.get("firstName"));
        row.add("empLastName", me.get("lastName"));
        row.add("empReqAuth", me.get("reqAuth"));
        row.add("requestedEmpId", other.get("empId"));
        row.add("requestedAccountId", other.get("accountId"));
        row.addProperty("requestedEmpfName", link.name);
        row.add("requestedEmplName", other.get("lastName"));
        row.add("requestedEmpEmail", other.get("emailId"));
        String photo = text(other, "photos");
        row.addProperty("requestedEmpPhoto", present(photo) ? photo : text(other, "profileImage"));
        row.add("requestedDeviceAddress", other.get("deviceAddress"));
        row.addProperty("status", link.status);
        row.addProperty("remarks", link.remarks);
        row.addProperty("noOfConnections", link.noOfConnections);
        row.addProperty("lastUpdate", link.lastUpdate);
        return row;
    }

    /** The stored row a sent contact names by wifiConnectionId (and, if given, its owner's empId). */
    private Link stored(JsonObject sent) {
        Integer id = number(sent, "wifiConnectionId");
        Integer owner = number(sent, "empId");
        Link link = id == null ? null : links.get(id);
        require(link != null && (owner == null || owner == link.owner), 404, "unknown_contact", "No such contact");
        return link;
    }

    /**
     * Stores name, remarks, status and noOfConnections of each sent contact or, for Connect, counts
     * one more connection on it.
     */
    private JsonObject updateContacts(JsonArray sent, boolean connect) {
        JsonArray updated = new JsonArray();
        for (JsonElement element : sent) {
            JsonObject item = element.getAsJsonObject();
            Link link = stored(item);
            if (connect) {
                link.noOfConnections++;
            } else {
                String name = text(item, "requestedEmpfName");
                String remarks = text(item, "remarks");
                String status = text(item, "status");
                Integer connections = number(item, "noOfConnections");
                link.name = present(name) ? name : link.name;
                link.remarks = remarks != null ? remarks : link.remarks;
                link.status = present(status) ? status : link.status;
                link.noOfConnections = connections != null ? Math.max(0, connections) : link.noOfConnections;
            }
            link.lastUpdate = now();
            updated.add(contact(link));
        }
        return connect ? with(success("connection_counted", "Connection counted"), "wifiConnection", updated)
                : with(success("contact_updated", "Contact details updated"), "wifiConnections", updated);
    }

    // ---- files and mail ----

    /** Keeps the file; a "profile" upload also becomes the account's photo for its contacts. */
    private JsonObject upload(Matcher match, byte[] body, String type) {
        JsonObject employee = employees.get(Integer.valueOf(match.group(1)));
        require(employee != null, 404, "unknown_account", "No such account");
        byte[] file = firstPart(body, type);
        require(file != null && file.length > 0, 400, "no_file", "No file in the upload");
        String name = match.group(2) + "_" + match.group(3) + "_" + match.group(4) + ".jpg";
        files.put(name, file);
        if (match.group(2).equals("profile")) {
            employee.addProperty("photos", FILE_URL + name);
            employee.addProperty("lastUpdate", now());
        }
        return success(FILE_URL + name, "File uploaded");
    }

    /** The body of the first part of a multipart/form-data request, or null. */
    private static byte[] firstPart(byte[] body, String type) {
        int at = type == null ? -1 : type.indexOf("boundary=");
        if (at < 0) {
            return null;
        }
        String boundary = type.substring(at + 9).split(";")[0].trim().replace("\"", "");
        String text = new String(body, StandardCharsets.ISO_8859_1); // one char per byte
        int start = text.indexOf("--" + boundary);
        int from = start < 0 ? -1 : text.indexOf("\r\n\r\n", start);
        int end = from < 0 ? -1 : text.indexOf("\r\n--" + boundary, from + 4);
        return end < 0 ? null : Arrays.copyOfRange(body, from + 4, end);
    }

    private static JsonObject mail(String path, Map<String, String> query) {
        String kind = path.equals("/mail/contact_link.php") ? "contact link"
                : path.equals("/mail/invition_link.php") ? "invitation" : null;
        require(kind != null, 404, "not_found", "Unknown address " + path);
        require(present(query.get("email")), 400, "missing_fields", "email is required");
        System.out.println("mail to " + query.get("email") + ": " + kind + " from " + query.get("name")
                + " <" + query.get("fromemailid") + ">");
        return success("mail_sent", "Mail sent");
    }

    // ---- JSON helpers ----

    private static JsonArray list(byte[] body, String key) {
        JsonElement root = new JsonParser().parse(new String(body, StandardCharsets.UTF_8));
        JsonElement list = root.isJsonObject() ? root.getAsJsonObject().get(key) : null;
        require(list != null && list.isJsonArray() && list.getAsJsonArray().size() > 0,
                400, "bad_request", "The body needs a non-empty list " + key);
        return list.getAsJsonArray();
    }

    private static JsonObject first(byte[] body, String key) {
        return list(body, key).get(0).getAsJsonObject(); // the app always sends a one-item list
    }

    private static JsonObject with(JsonObject object, String key, JsonElement value) {
        object.add(key, value);
        return object;
    }

    private static JsonArray array(JsonObject item) {
        JsonArray array = new JsonArray();
        array.add(item);
        return array;
    }

    private static String text(JsonObject object, String key) {
        JsonElement value = object.get(key);
        return value == null || !value.isJsonPrimitive() ? null : value.getAsString();
    }

    private static Integer number(JsonObject object, String key) {
        String value = text(object, key);
        return present(value) ? Integer.valueOf(value.trim()) : null;
    }

    private static boolean present(String value) {
        return value != null && !value.trim().isEmpty();
    }

    private static void require(boolean ok, int status, String code, String desc) {
        if (!ok) {
            throw new Failure(status, code, desc);
        }
    }

    private static JsonObject success(String code, String desc) {
        return pair("success", code, desc);
    }

    private static JsonObject error(String code, String desc) {
        return pair("error", code, desc);
    }

    /** {"<key>":code,"<key>Desc":desc}, the shape the app reads for results and errors. */
    private static JsonObject pair(String key, String code, String desc) {
        JsonObject reply = new JsonObject();
        reply.addProperty(key, code);
        reply.addProperty(key + "Desc", desc);
        return reply;
    }

    private static String now() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
    }
}
