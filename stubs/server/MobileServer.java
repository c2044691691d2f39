// Stand-in for the MobileService SOAP server: answers every request the app sends from the records in mobile-data.txt (JDK only).
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.text.Collator;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;
import java.util.stream.Collectors;

import javax.xml.parsers.DocumentBuilderFactory;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

/**
 * Serves POST {@link #PATH}: a SOAP 1.1 envelope whose Body holds {@code <NAMEReq>} with one child per parameter,
 * answered by {@code <NAMERes><Result>..</Result>..</NAMERes>}. Dates in the data file are day offsets from the day
 * the server starts. Passwords, codes, sessions and read flags live in memory for the server's life.
 */
public class MobileServer {

    public static final String PATH = "/telecomck/cxf/MobileService";
    private static final String NS = "http://www.nsprovider.example/ns1MobileServices/";
    private static final DateTimeFormatter FMT = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    private static final DateTimeFormatter FILE_FMT = DateTimeFormatter.ofPattern("yyyyMMddHHmmss");
    /** 报警类型代码（报警中心发送） -> 类型名称（与strings.xml一致） */
    private static final Map<String, String> TYPES = new LinkedHashMap<>();

    static {
        TYPES.put("1-1", "单向绊线入侵");
        TYPES.put("1-2", "双向绊线入侵");
        TYPES.put("1-3", "进入区域");
        TYPES.put("1-4", "离开区域");
        TYPES.put("3", "物体移动");
        TYPES.put("2", "人员滞留");
        TYPES.put("4", "物品遗留");
        TYPES.put("5", "车辆识别");
    }

    /** 首页各类型计数字段 -> 类型代码（今日该类型的报警数） */
    private static final String[][] HOME_COUNTS = {{"OneWayInvasion", "1-1"}, {"DoubleWayInvasion", "1-2"},
            {"InPenaltyZone", "1-3"}, {"OutPenaltyZone", "1-4"}, {"StolenGoods", "3"}, {"PersonnelAggre", "2"},
            {"RetentionGoods", "4"}};
    private static final int RECENT_COUNT = 10;
    private static final Set<String> SESSION_REQUESTS = Set.of("getHomeDataReq", "queryAlarmListReq",
            "setAlarmDataReadFlagReq", "queryAreaGroupAndTerminalReq", "terminalListReq", "getPlayUrlReq",
            "queryHistoryVideoListReq");

    static class User {
        String account, password, mobile, type, state;
    }

    record Group(String id, String name, String parent) {
    }

    record Terminal(String id, String name, String group, String type, boolean online, List<String> channels) {
    }

    static class Alarm {
        String id, dev, code, time;
        boolean read;
    }

    record Video(String dev, int channel, String start, int minutes) {
    }

    private final HttpServer server;
    private final LocalDate today = LocalDate.now();
    private final Map<String, User> users = new LinkedHashMap<>();
    private final Map<String, Group> groups = new LinkedHashMap<>();
    private final Map<String, Terminal> terminals = new LinkedHashMap<>();
    private final List<Alarm> alarms = new ArrayList<>();
    private final List<Video> videos = new ArrayList<>();
    private final Map<String, String> sessions = new HashMap<>();   // account -> newest session
    private final Map<String, String> issued = new HashMap<>();     // session -> account
    private final Map<String, String> codes = new HashMap<>();      // account -> unused code
    private final Map<String, String> madeCodes = new HashMap<>();  // account -> last code made
    private final Random random = new Random();

    private MobileServer(int port) throws IOException {
        load(Path.of(System.getProperty("mobile.data", "stubs/server/mobile-data.txt")));
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext(PATH, this::handle);
        server.start();
    }

    /** Starts the server on the port (0: a free one) and returns it running. */
    public static MobileServer start(int port) {
        try {
            return new MobileServer(port);
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The last verification code made for the account (null if none). */
    public synchronized String lastCode(String account) {
        return madeCodes.get(account);
    }

    public static void main(String[] args) {
        MobileServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("MobileService stand-in: http://127.0.0.1:" + s.port() + PATH);
    }

    /* ------------------------------ data ------------------------------ */

    private void load(Path file) throws IOException {
        for (String line : Files.readAllLines(file, StandardCharsets.UTF_8)) {
            line = line.strip();
            if (line.isEmpty() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|", -1);
            switch (f[0]) {
                case "user" -> {
                    User u = new User();
                    u.account = f[1];
                    u.password = f[2];
                    u.mobile = f[3];
                    u.type = f[4];
                    u.state = f[5];
                    users.put(u.account, u);
                }
                case "group" -> groups.put(f[1], new Group(f[1], f[2], f[3]));
                case "terminal" -> terminals.put(f[1], new Terminal(f[1], f[2], f[3], f[4], "Y".equals(f[5]),
                        f[6].isEmpty() ? List.of() : List.of(f[6].split(","))));
                case "alarm" -> {
                    Alarm a = new Alarm();
                    a.id = f[1];
                    a.dev = f[2];
                    a.code = f[3];
                    a.time = FMT.format(at(f[4], f[5]));
                    a.read = "1".equals(f[6]);
                    alarms.add(a);
                }
                case "video" -> {
                    int every = Integer.parseInt(f[6]);
                    for (LocalDateTime t = at(f[3], f[4]); t.isBefore(at(f[3], f[5])); t = t.plusMinutes(every)) {
                        videos.add(new Video(f[1], Integer.parseInt(f[2]), FMT.format(t), every));
                    }
                }
                default -> throw new IOException("bad line: " + line);
            }
        }
        alarms.sort(Comparator.comparing((Alarm a) -> a.time).reversed());
        videos.sort(Comparator.comparing(Video::start));
        System.out.println("MobileService stand-in: " + users.size() + " users, " + groups.size() + " groups, "
                + terminals.size() + " terminals, " + alarms.size() + " alarms, " + videos.size() + " recordings");
    }

    /** 天偏移 + 时刻 -> 时间 */
    private LocalDateTime at(String dayOffset, String time) {
        return today.plusDays(Integer.parseInt(dayOffset)).atTime(LocalTime.parse(time));
    }

    /** 分组id是否在gid及其下级分组内（gid为空：全部） */
    private boolean inGroup(String id, String gid) {
        if (gid == null || gid.isEmpty()) {
            return true;
        }
        while (id != null && !id.isEmpty()) {
            if (id.equals(gid)) {
                return true;
            }
            Group g = groups.get(id);
            id = g == null ? null : g.parent();
        }
        return false;
    }

    private int groupsUnder(String gid) {
        int n = 0;
        for (Group g : groups.values()) {
            if (!g.id().equals(gid) && inGroup(g.id(), gid)) {
                n++;
            }
        }
        return n;
    }

    /* ------------------------------ HTTP ------------------------------ */

    private synchronized void handle(HttpExchange ex) throws IOException {
        int status = 200;
        String body;
        try {
            DocumentBuilderFactory dbf = DocumentBuilderFactory.newInstance();
            dbf.setNamespaceAware(true);
            Document doc = dbf.newDocumentBuilder().parse(ex.getRequestBody());
            Element req = firstChild((Element) doc.getElementsByTagNameNS("*", "Body").item(0));
            String name = req.getLocalName();
            Map<String, String> p = new HashMap<>();
            for (Node n = req.getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n instanceof Element e) {
                    p.put(e.getLocalName(), e.getTextContent().trim());
                }
            }
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "127.0.0.1:" + port();
            }
            StringBuilder out = new StringBuilder();
            String result = answer(name, p, out, host);
            System.out.println(name + " Account=" + p.getOrDefault("Account", p.get("MobileTel"))
                    + " -> Result " + result);
            String res = name.replaceFirst("Req$", "Res");
            String ns = req.getNamespaceURI() == null ? NS : req.getNamespaceURI();
            body = "<ns1:" + res + " xmlns:ns1=\"" + ns + "\"><Result>" + result + "</Result>" + out
                    + "</ns1:" + res + ">";
        } catch (Exception e) {
            System.out.println("bad request: " + e);
            status = 500;
            body = "<soap:Fault><faultcode>soap:Client</faultcode><faultstring>" + esc(String.valueOf(e))
                    + "</faultstring></soap:Fault>";
        }
        byte[] bytes = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "text/xml; charset=utf-8");
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }

    private static Element firstChild(Element parent) {
        for (Node n = parent.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element e) {
                return e;
            }
        }
        throw new IllegalArgumentException("empty Body");
    }

    private static String esc(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private static void el(StringBuilder out, String name, Object value) {
        out.append('<').append(name).append('>').append(esc(String.valueOf(value))).append("</").append(name).append('>');
    }

    private static int num(Map<String, String> p, String key, int def) {
        try {
            return Integer.parseInt(p.get(key));
        } catch (RuntimeException e) {
            return def;
        }
    }

    /** 第page页（从1开始） */
    private static <T> List<T> page(List<T> all, Map<String, String> p) {
        int size = Math.max(1, num(p, "PageSize", 20));
        int from = (Math.max(1, num(p, "CurrPage", 1)) - 1) * size;
        return from >= all.size() ? List.of() : all.subList(from, Math.min(all.size(), from + size));
    }

    /** 校验会话：null 正常，2 未知会话，11 已被同账号的新登录替换 */
    private String checkSession(Map<String, String> p) {
        String account = p.get("Account"), session = p.get("LoginSession");
        if (account == null || session == null || !account.equals(issued.get(session))) {
            return "2";
        }
        return session.equals(sessions.get(account)) ? null : "11";
    }

    private boolean codeOk(User u, Map<String, String> p) {
        String code = codes.get(u.account);
        return code != null && code.equals(p.get("SmsKey"));
    }

    /* ------------------------------ requests ------------------------------ */

    private String answer(String name, Map<String, String> p, StringBuilder out, String host) {
        switch (name) {
            case "userLoginReq": {
                User u = users.get(p.get("Account"));
                if (u == null) {
                    return "1";
                }
                if (!u.password.equals(p.get("Password"))) {
                    return "2";
                }
                if ("nologin".equals(u.state)) {
                    return "3";
                }
                if ("frozen".equals(u.state)) {
                    return "4";
                }
                String session = UUID.randomUUID().toString().replace("-", "");
                sessions.put(u.account, session);
                issued.put(session, u.account);
                el(out, "UserType", u.type);
                el(out, "Mobile", u.mobile);
                el(out, "Account", u.account);
                el(out, "LoginSession", session);
                return "0";
            }
            case "getTelPasswordReq": {
                User u = users.get(p.get("MobileTel"));
                if (u == null) {
                    return "1";
                }
                String code = String.format("%06d", random.nextInt(1_000_000));
                codes.put(u.account, code);
                madeCodes.put(u.account, code);
                System.out.println("SMS to " + u.mobile + " for " + u.account + ": code " + code);
                el(out, "TargetMobile", u.mobile);
                return "0";
            }
            case "resetPasswordReq": {
                User u = users.get(p.get("Account"));
                if (u == null) {
                    return "1";
                }
                if (!codeOk(u, p)) {
                    return "2";
                }
                u.password = p.get("NewPassword");
                codes.remove(u.account);
                return "0";
            }
            case "modifyPasswordReq": {
                User u = users.get(p.get("Account"));
                if (u == null) {
                    return "1";
                }
                String bad = checkSession(p);
                if (bad != null) {
                    return bad;
                }
                if (!u.password.equals(p.get("OldPassword"))) {
                    return "3";
                }
                if (!codeOk(u, p)) {
                    return "4";
                }
                u.password = p.get("NewPassword");
                codes.remove(u.account);
                return "0";
            }
            default:
                break;
        }
        if (!SESSION_REQUESTS.contains(name)) {
            throw new IllegalArgumentException("unknown request " + name);
        }
        String bad = checkSession(p);
        if (bad != null) {
            return bad;
        }
        switch (name) {
            case "getHomeDataReq": {
                String day = today.toString(), month = day.substring(0, 7);
                el(out, "DayAlarmTotalCount", alarms.stream().filter(a -> a.time.startsWith(day)).count());
                el(out, "MonthAlarmTotalCount", alarms.stream().filter(a -> a.time.startsWith(month)).count());
                el(out, "AlarmTotalCount", alarms.size());
                for (String[] c : HOME_COUNTS) {
                    el(out, c[0], alarms.stream().filter(a -> a.time.startsWith(day) && a.code.equals(c[1])).count());
                }
                alarmList(out, "RecentAlarmAll", alarms.subList(0, Math.min(RECENT_COUNT, alarms.size())), host);
                return "0";
            }
            case "queryAlarmListReq": {
                String type = p.getOrDefault("AlarmType", ""), from = p.getOrDefault("StartTime", ""),
                        to = p.getOrDefault("EndTime", ""), gid = p.get("GroupId");
                List<Alarm> list = alarms.stream()
                        .filter(a -> type.isEmpty() || a.code.equals(type))
                        .filter(a -> from.isEmpty() || a.time.compareTo(from) >= 0)
                        .filter(a -> to.isEmpty() || a.time.compareTo(to) <= 0)
                        .filter(a -> terminals.containsKey(a.dev) && inGroup(terminals.get(a.dev).group(), gid))
                        .collect(Collectors.toList());
                alarmList(out, "AlarmlInfoAll", page(list, p), host);
                return "0";
            }
            case "setAlarmDataReadFlagReq": {
                for (Alarm a : alarms) {
                    if (a.id.equals(p.get("AlarmId"))) {
                        a.read = true;
                        return "0";
                    }
                }
                return "3";
            }
            case "queryAreaGroupAndTerminalReq": {
                String gid = p.getOrDefault("GroupId", "");
                out.append("<DeviceAll>");
                for (Group g : groups.values()) {
                    if (g.parent().equals(gid)) {
                        out.append("<Device>");
                        el(out, "Id", g.id());
                        el(out, "Name", g.name());
                        el(out, "GroupId", g.parent());
                        el(out, "NodeType", "1");
                        el(out, "SubMasterGroupNum", groupsUnder(g.id()));
                        out.append("</Device>");
                    }
                }
                out.append("</DeviceAll>");
                return "0";
            }
            case "terminalListReq": {
                String devName = p.getOrDefault("DevName", ""), online = p.getOrDefault("OnlineFlag", "");
                List<Terminal> list = terminals.values().stream()
                        .filter(t -> inGroup(t.group(), p.get("GroupId")) && t.name().contains(devName))
                        .collect(Collectors.toList());
                long on = list.stream().filter(Terminal::online).count();
                el(out, "TotalCount", list.size());
                el(out, "OnlineCount", on);
                el(out, "OfflineCount", list.size() - on);
                Predicate<Terminal> keep = t -> online.isEmpty() || online.equals(t.online() ? "Y" : "N");
                Collator collator = Collator.getInstance(Locale.CHINA);
                Comparator<Terminal> order = Comparator.comparing(Terminal::name, collator);
                list = list.stream().filter(keep)
                        .sorted("desc".equalsIgnoreCase(p.get("SortFlag")) ? order.reversed() : order)
                        .collect(Collectors.toList());
                out.append("<TerminalAll>");
                for (Terminal t : page(list, p)) {
                    out.append("<Terminal>");
                    el(out, "DevId", t.id());
                    el(out, "DevName", t.name());
                    el(out, "OnlineFlag", t.online() ? "Y" : "N");
                    el(out, "Type", t.type());
                    el(out, "ChannelNum", Math.max(1, t.channels().size()));
                    if (!t.channels().isEmpty()) {
                        el(out, "ChannelNames", String.join("|JSHX|", t.channels()));
                    }
                    out.append("</Terminal>");
                }
                out.append("</TerminalAll>");
                return "0";
            }
            case "getPlayUrlReq": {
                Terminal t = terminals.get(p.get("DevId"));
                int channel = num(p, "ChannelNo", 0);
                if (t == null || channel < 0 || channel >= Math.max(1, t.channels().size())) {
                    return "3";
                }
                if (!t.online()) {
                    return "4";
                }
                el(out, "RelayPlayUrl", "rtsp://" + host.replaceFirst(":\\d+$", "") + ":" + port() + "/live/"
                        + t.id() + "/" + channel);
                return "0";
            }
            case "queryHistoryVideoListReq": {
                String dev = p.get("DevId"), from = p.getOrDefault("StartTime", ""), to = p.getOrDefault("EndTime", "");
                int channel = num(p, "ChannelNo", 0);
                if (!terminals.containsKey(dev)) {
                    return "3";
                }
                List<Video> list = videos.stream()
                        .filter(v -> v.dev().equals(dev) && v.channel() == channel)
                        .filter(v -> from.isEmpty() || v.start().compareTo(from) >= 0)
                        .filter(v -> to.isEmpty() || v.start().compareTo(to) <= 0)
                        .collect(Collectors.toList());
                out.append("<VideoInfoAll>");
                for (Video v : page(list, p)) {
                    out.append("<VideoInfo>");
                    el(out, "StartTime", v.start());
                    el(out, "Size", v.minutes() * 4L * 1024 * 1024);
                    el(out, "FileUrl", "http://" + host + "/record/" + dev + "/" + channel + "/"
                            + FILE_FMT.format(LocalDateTime.parse(v.start(), FMT)) + ".mp4");
                    out.append("</VideoInfo>");
                }
                out.append("</VideoInfoAll>");
                return "0";
            }
            default:
                throw new IllegalStateException(name);
        }
    }

    private void alarmList(StringBuilder out, String wrapper, List<Alarm> list, String host) {
        out.append('<').append(wrapper).append('>');
        for (Alarm a : list) {
            Terminal t = terminals.get(a.dev);
            Group g = groups.get(t.group()), top = g;
            while (top != null && !top.parent().isEmpty()) {
                top = groups.get(top.parent());
            }
            out.append("<AlarmInfo>");
            el(out, "Id", a.id);
            el(out, "DevId", a.dev);
            el(out, "DevName", t.name());
            el(out, "Type", TYPES.get(a.code));
            el(out, "AlarmTime", a.time);
            el(out, "AlarmPicUrl", "http://" + host + "/alarm/pic/" + a.id + ".jpg");
            el(out, "AlarmVideoUrl", "http://" + host + "/alarm/video/" + a.id + ".mp4");
            el(out, "WarehouseName", g == null ? "" : g.name());
            el(out, "GroupName", top == null ? "" : top.name());
            el(out, "ReadFlag", a.read ? "1" : "0");
            out.append("</AlarmInfo>");
        }
        out.append("</").append(wrapper).append('>');
    }
}
