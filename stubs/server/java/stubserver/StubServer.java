/*
 * Replacement server for the app's back end (a test stand-in, not part of the app).
 * It answers the operations that the app's senders post (main endpoint POST /bs/api, dispatched on the form
 * field "case", and the URL endpoints named by their last path segment) from data kept in memory, seeded from
 * stubs/server/seed.json. Billing and the sending of emails, texts and pushes are plain stand-ins: the payment
 * page says the account is unpaid, and whatever would be sent is put in an in-memory outbox (nothing leaves
 * the machine). Start: StubServer.start(port) in a test, or main() (see stubs/server/README.md).
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.DayOfWeek;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.LocalTime;
import java.time.ZoneId;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;


public class StubServer {

	public static final int DEFAULT_PORT = 18089;

	private static final Map<Integer, StubServer> RUNNING = new HashMap<Integer, StubServer>();
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();
	private static final DateTimeFormatter SLASH = DateTimeFormatter.ofPattern("yyyy/MM/dd");
	private static final DateTimeFormatter ISO = DateTimeFormatter.ofPattern("yyyy-MM-dd");
	private static final DateTimeFormatter STAMP = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
	private static final DateTimeFormatter HMS = DateTimeFormatter.ofPattern("HH:mm:ss");

	private final int port;
	private final List<HttpServer> servers = new ArrayList<HttpServer>();
	private ExecutorService pool;
	private ScheduledExecutorService timer;
	private boolean verbose;

	// The stored data (guarded by this)
	private Seed seed;
	private final Map<String, User> users = new LinkedHashMap<String, User>();
	private final Map<String, Serial> serials = new LinkedHashMap<String, Serial>();
	private final Map<String, Contact> contacts = new LinkedHashMap<String, Contact>();
	private final Map<String, LogE> logs = new LinkedHashMap<String, LogE>();
	private final List<Note> notes = new ArrayList<Note>();
	private final List<Msg> msgs = new ArrayList<Msg>();
	private final List<String[]> devices = new ArrayList<String[]>(); // reg_id, ud_id, loginId
	private final List<JsonObject> outbox = new ArrayList<JsonObject>();
	private final Map<String, Integer> videoViews = new HashMap<String, Integer>();
	private int nextContact, nextLog, nextNote, nextMsg, nextUser;

	private StubServer(int port) {
		this.port = port;
	}

	// ------------------------------------------------------------------ life cycle

	/** Starts the server on 127.0.0.1 (and ::1 when available); a server already running on that port in this JVM is returned as is. */
	public static synchronized StubServer start(int port) {
		StubServer running = RUNNING.get(port);
		if (running != null)
			return running;
		StubServer s = new StubServer(port);
		s.reset();
		try {
			s.bind();
		} catch (IOException e) {
			s.stop();
			throw new IllegalStateException("StubServer cannot listen on port " + port, e);
		}
		RUNNING.put(port, s);
		return s;
	}

	public void stop() {
		for (HttpServer h : servers)
			h.stop(0);
		servers.clear();
		if (timer != null)
			timer.shutdownNow();
		if (pool != null)
			pool.shutdownNow();
		synchronized (StubServer.class) {
			if (RUNNING.get(port) == this)
				RUNNING.remove(port);
		}
	}

	/** Drops everything stored and loads seed.json again. */
	public synchronized void reset() {
		load();
	}

	/** What the stand-in hosts would have sent (emails, texts, pushes), oldest first, as JSON texts. */
	public synchronized List<String> outbox() {
		List<String> list = new ArrayList<String>();
		for (JsonObject o : outbox)
			list.add(GSON.toJson(o));
		return list;
	}

	/** The push registration ids the server holds. */
	public synchronized List<String> tokens() {
		List<String> list = new ArrayList<String>();
		for (String[] d : devices)
			list.add(d[0]);
		return list;
	}

	/** How many videos the user has watched (case watch_video). */
	public synchronized int videoViews(String loginId) {
		return videoViews.getOrDefault(loginId, 0);
	}

	public String url() {
		return "http://localhost:" + port + "/";
	}

	public static void main(String[] args) throws Exception {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("stubserver.port", DEFAULT_PORT);
		StubServer s = start(port);
		s.verbose = true;
		System.out.println("StubServer listening on " + s.url() + " (seed " + seedFile().getPath() + "); stop with Ctrl-C");
		new CountDownLatch(1).await();
	}

	private void bind() throws IOException {
		pool = Executors.newFixedThreadPool(4, r -> {
			Thread t = new Thread(r, "stubserver");
			t.setDaemon(true);
			return t;
		});
		servers.add(listen(InetAddress.getByName("127.0.0.1")));
		try {
			servers.add(listen(InetAddress.getByName("::1")));
		} catch (IOException e) {
			// no IPv6 loopback here: 127.0.0.1 is enough
		}
		timer = Executors.newSingleThreadScheduledExecutor(r -> {
			Thread t = new Thread(r, "stubserver-sender");
			t.setDaemon(true);
			return t;
		});
		timer.scheduleWithFixedDelay(() -> {
			synchronized (StubServer.this) {
				processDue();
			}
		}, 15, 15, TimeUnit.SECONDS);
	}

	private HttpServer listen(InetAddress address) throws IOException {
		HttpServer h = HttpServer.create(new InetSocketAddress(address, port), 0);
		h.createContext("/", this::handle);
		h.setExecutor(pool);
		h.start();
		return h;
	}

	private static File seedFile() {
		String path = System.getProperty("stubserver.seed");
		if (path != null)
			return new File(path);
		File f = new File("stubs/server/seed.json");
		if (!f.exists()) {
			File beside = new File("seed.json");
			if (beside.exists())
				return beside;
		}
		return f;
	}

	// ------------------------------------------------------------------ seed data and model

	static class Seed {
		String app_id = "7";
		String rank_text = "";
		int points_per_step = 10;
		List<Map<String, String>> tasks = new ArrayList<Map<String, String>>();
		List<Map<String, String>> countries = new ArrayList<Map<String, String>>();
		List<Map<String, String>> timezones = new ArrayList<Map<String, String>>();
		List<Serial> serials = new ArrayList<Serial>();
		List<Rank> ranks = new ArrayList<Rank>();
		List<Video> videos = new ArrayList<Video>();
		List<User> users = new ArrayList<User>();
	}

	static class Serial {
		String id, name, category_auto_id, track_type_id = "1";
		List<Step> steps = new ArrayList<Step>();
	}

	static class Step {
		String id, name = "", description = "", series_type = "2", status = "1", time = "09:00:00", subject = "", message = "";
		int task, day, cutomlogs, stepDays;
	}

	static class Rank {
		String id, name, description = "", logo_icon = "", color = "#888888";
		int points;
	}

	static class Video {
		String id, type, title, description, color, status = "show", company_id = "";
	}

	static class User {
		String loginId, username, password, user_type = "basic", REG_ID = "", country_id = "1", distributor_id = "", email = "", phone = "";
		boolean needs_migration;
		Integer expire_day;
		Map<String, String> preferences = new LinkedHashMap<String, String>();
		List<Goal> goals = new ArrayList<Goal>();
		List<Contact> contacts = new ArrayList<Contact>();
		transient String expires = "";
	}

	static class Goal {
		String category_id, startup = "0", company_id = "", startdate, enddate;
		int week;
	}

	static class Contact {
		String id, owner, name = "", phone = "", email = "", address = "", city = "", state = "", zip = "", countryId = "1",
				timezone = "", serial = "-2", status = "-2", startStep, date = "", inactive = "0", expire = "";
		int stepDays;
		Integer start_day, expire_day;
		List<String> done;
		List<Note> notes;
		List<Msg> messages;
		List<Spec> speciality = new ArrayList<Spec>();
	}

	static class Spec {
		String serial, status, startStep, start_date;
		Integer start_day;
		int stepDays;
	}

	static class Note {
		int note_id, days_ago;
		String contactId, note, date;
	}

	static class Msg {
		int id, minutes_ago;
		String contactId, sent_by, msg, date;
		boolean read;
	}

	/** A step (event) of a contact: the app's "log". */
	static class LogE {
		String id, contactId, time, subject = "", message = "", status = "1", serial = "", step = "", sentAt;
		int task, resent, rescheduled;
		LocalDate date;
		boolean generated, cancelled, suspended, reminded, bounced;
	}

	private void load() {
		File f = seedFile();
		try (Reader in = Files.newBufferedReader(f.toPath(), StandardCharsets.UTF_8)) {
			seed = GSON.fromJson(in, Seed.class);
		} catch (IOException e) {
			throw new IllegalStateException("StubServer cannot read " + f.getAbsolutePath(), e);
		}
		users.clear();
		serials.clear();
		contacts.clear();
		logs.clear();
		notes.clear();
		msgs.clear();
		devices.clear();
		outbox.clear();
		videoViews.clear();
		nextContact = 1001;
		nextUser = 101;
		nextLog = 10001;
		nextNote = 1;
		nextMsg = 1;
		for (Serial s : seed.serials)
			serials.put(s.id, s);
		for (User u : seed.users) {
			nextUser = Math.max(nextUser, num(u.loginId) + 1);
			for (Contact c : u.contacts)
				nextContact = Math.max(nextContact, num(c.id) + 1);
		}
		LocalDate today = LocalDate.now();
		for (User u : seed.users) {
			users.put(u.loginId, u);
			u.expires = u.expire_day == null ? "" : today.plusDays(u.expire_day).format(ISO);
			for (Goal g : u.goals) {
				LocalDate start = weekStart(today).plusWeeks(g.week);
				g.startdate = start.format(SLASH);
				g.enddate = start.plusDays(6).format(SLASH);
				g.company_id = u.REG_ID;
			}
			for (Contact c : u.contacts) {
				if (c.id == null)
					c.id = "" + nextContact++;
				c.owner = u.loginId;
				contacts.put(c.id, c);
				if (c.expire_day != null)
					c.expire = today.plusDays(c.expire_day).format(ISO);
				if (hasTrack(c.serial)) {
					LocalDate start = today.plusDays(c.start_day == null ? 0 : c.start_day);
					c.date = start.format(SLASH);
					c.startStep = c.status;
					generate(c, c.serial, c.status, start, c.stepDays, null);
				}
				for (Spec s : c.speciality) {
					LocalDate start = today.plusDays(s.start_day == null ? 0 : s.start_day);
					s.start_date = start.format(ISO);
					s.startStep = s.status;
					generate(c, s.serial, s.status, start, s.stepDays, null);
				}
				if (c.notes != null)
					for (Note n : c.notes) {
						n.note_id = nextNote++;
						n.contactId = c.id;
						n.date = LocalDateTime.now().minusDays(n.days_ago).format(STAMP);
						notes.add(n);
					}
				if (c.messages != null) {
					c.messages.sort((a, b) -> b.minutes_ago - a.minutes_ago);
					for (Msg m : c.messages) {
						m.id = nextMsg++;
						m.contactId = c.id;
						m.date = LocalDateTime.now().minusMinutes(m.minutes_ago).format(STAMP);
						msgs.add(m);
					}
				}
				if (c.done != null)
					for (LogE l : logs.values())
						if (l.contactId.equals(c.id) && c.done.contains(l.step) && pending(l)) {
							l.status = "2";
							l.sentAt = stamp(l);
						}
				if ("1".equals(c.inactive)) {
					for (LogE l : logsOf(c))
						if (pending(l))
							l.suspended = true;
				} else
					advanceAll(c);
				c.notes = null;
				c.messages = null;
				c.done = null;
			}
			u.contacts = null;
		}
		processDue();
	}

	// ------------------------------------------------------------------ track scheduling and sending

	private static boolean hasTrack(String serial) {
		return serial != null && !serial.isEmpty() && !serial.startsWith("-");
	}

	/** Makes the contact's step events of a track from its step templates, from the given step on. */
	private void generate(Contact c, String serialId, String fromStep, LocalDate start, int stepDays, String firstTime) {
		Serial s = serials.get(serialId);
		if (s == null || s.steps.isEmpty())
			return;
		int k = Math.max(0, stepIndex(s, fromStep));
		User u = users.get(c.owner);
		LocalDate prev = null;
		for (int i = k; i < s.steps.size(); i++) {
			Step st = s.steps.get(i);
			LocalDate d = start.plusDays(st.day - s.steps.get(k).day);
			if (prev != null && d.isBefore(prev))
				d = prev;
			d = allowedDay(d, stepDays);
			prev = d;
			LogE l = new LogE();
			l.id = "" + nextLog++;
			l.contactId = c.id;
			l.task = st.task;
			l.date = d;
			l.time = i == k && firstTime != null ? firstTime : st.time;
			l.subject = fill(st.subject, c, u);
			l.message = fill(st.message, c, u);
			l.serial = serialId;
			l.step = st.id;
			l.generated = true;
			logs.put(l.id, l);
		}
	}

	/** The day itself or the next one that the weekday mask allows (Sun=1 Mon=2 ... Sat=64; 0 = any day). */
	static LocalDate allowedDay(LocalDate d, int mask) {
		if ((mask & 127) == 0)
			return d;
		for (int i = 0; i < 7; i++, d = d.plusDays(1))
			if ((mask & (1 << (d.getDayOfWeek().getValue() % 7))) != 0)
				return d;
		return d;
	}

	private static String fill(String text, Contact c, User u) {
		String first = c.name == null ? "" : c.name.trim().split("\\s+")[0];
		String me = u == null ? "" : or(u.preferences.get("signature"), u.preferences.get("name"));
		return or(text, "").replace("{contact}", first).replace("{user}", me);
	}

	private static int stepIndex(Serial s, String stepId) {
		for (int i = 0; i < s.steps.size(); i++)
			if (s.steps.get(i).id.equals(stepId))
				return i;
		return -1;
	}

	private static boolean pending(LogE l) {
		return "1".equals(l.status) && !l.cancelled && !l.suspended;
	}

	private static boolean visible(LogE l) {
		return !l.cancelled && !l.suspended;
	}

	private List<LogE> logsOf(Contact c) {
		List<LogE> list = new ArrayList<LogE>();
		for (LogE l : logs.values())
			if (l.contactId.equals(c.id))
				list.add(l);
		return list;
	}

	/** Drops the not yet done step events that a track made, so the track can be made again. */
	private void dropPending(Contact c, String serialId) {
		logs.values().removeIf(l -> l.contactId.equals(c.id) && l.generated && l.serial.equals(serialId)
				&& "1".equals(l.status) && !l.cancelled);
	}

	/** Moves the contact's current step of each track on to the first step that still has something to do. */
	private void advanceAll(Contact c) {
		if ("1".equals(c.inactive))
			return;
		if (hasTrack(c.serial))
			c.status = advanced(c, c.serial, c.status);
		for (Spec s : c.speciality)
			s.status = advanced(c, s.serial, s.status);
	}

	private String advanced(Contact c, String serialId, String current) {
		Serial s = serials.get(serialId);
		int idx = s == null ? -1 : stepIndex(s, current);
		if (idx < 0 || hasPending(c, serialId, current))
			return current;
		String last = current;
		for (int i = idx + 1; i < s.steps.size(); i++) {
			String id = s.steps.get(i).id;
			if (hasPending(c, serialId, id))
				return id;
			for (LogE l : logsOf(c))
				if (l.serial.equals(serialId) && l.step.equals(id) && visible(l))
					last = id;
		}
		return last;
	}

	private boolean hasPending(Contact c, String serialId, String stepId) {
		for (LogE l : logs.values())
			if (l.contactId.equals(c.id) && l.serial.equals(serialId) && l.step.equals(stepId) && pending(l))
				return true;
		return false;
	}

	private ZoneId zoneOf(Contact c) {
		User u = users.get(c.owner);
		for (String z : new String[] { c.timezone, u == null ? null : u.preferences.get("timezone") })
			try {
				if (z != null && !z.isEmpty())
					return ZoneId.of(z);
			} catch (Exception e) {
				// not a zone name: try the next
			}
		return ZoneId.systemDefault();
	}

	private int effectiveTask(LogE l, Contact c) {
		User u = users.get(c.owner);
		if (l.task == 1 && u != null && "advance".equalsIgnoreCase(u.user_type))
			return 3;
		return l.task;
	}

	/** The sending job: due emails and auto-texts are sent (to the outbox) and done; calls and texts get a reminder push. */
	private void processDue() {
		if (seed == null)
			return;
		for (LogE l : new ArrayList<LogE>(logs.values())) {
			Contact c = contacts.get(l.contactId);
			if (c == null || !pending(l) || l.reminded || l.bounced || "1".equals(c.inactive))
				continue;
			ZonedDateTime due = ZonedDateTime.of(l.date, time(l.time), zoneOf(c));
			if (due.isAfter(ZonedDateTime.now()))
				continue;
			int task = effectiveTask(l, c);
			if (task == 2 || task == 3) {
				if (deliver(l, c))
					complete(l);
			} else {
				deliver(l, c);
				l.reminded = true;
			}
		}
	}

	/** Sends the step: email or text into the outbox, or a reminder push. True when an email or text went out. */
	private boolean deliver(LogE l, Contact c) {
		User u = users.get(c.owner);
		int task = effectiveTask(l, c);
		if (task == 2) {
			if (!validEmail(c.email)) {
				l.bounced = true;
				push(u, c, "8", l.id, "The email to " + c.name + " bounced (" + c.email + ").");
				return false;
			}
			outbox.add(obj("kind", "email", "to", c.email, "from", u.email, "subject", l.subject, "body", l.message, "logId", l.id));
			l.sentAt = LocalDateTime.now().format(STAMP);
			return true;
		}
		if (task == 3) {
			String text = plain(l.message);
			outbox.add(obj("kind", "sms", "to", c.phone, "text", text, "logId", l.id, "contactId", c.id));
			addMsg(c, "user", text, true);
			l.sentAt = LocalDateTime.now().format(STAMP);
			return true;
		}
		push(u, c, task == 0 || task == 1 ? "" + task : "4", l.id, (task == 0 ? "Call " : task == 1 ? "Text " : "") + c.name + ": " + l.subject);
		return false;
	}

	private void complete(LogE l) {
		l.status = "2";
		if (l.sentAt == null)
			l.sentAt = LocalDateTime.now().format(STAMP);
		Contact c = contacts.get(l.contactId);
		if (c != null)
			advanceAll(c);
	}

	private void push(User u, Contact c, String task, String logId, String text) {
		JsonObject payload = obj("phoneno", c.phone, "task", task, "logId", logId, "loginId", u.loginId, "message", text,
				"messageCount", "" + unread(u.loginId), "contactId", c.id);
		JsonArray to = new JsonArray();
		for (String[] d : devices)
			if (u.loginId.equals(d[2]) && !d[0].isEmpty())
				to.add(d[0]);
		outbox.add(obj("kind", "push", "to", to, "payload", GSON.toJson(payload)));
	}

	private Msg addMsg(Contact c, String sentBy, String text, boolean read) {
		Msg m = new Msg();
		m.id = nextMsg++;
		m.contactId = c.id;
		m.sent_by = sentBy;
		m.msg = text;
		m.read = read;
		m.date = LocalDateTime.now().format(STAMP);
		msgs.add(m);
		return m;
	}

	/** The texts from contacts that the user has not read yet. */
	public synchronized int unread(String loginId) {
		int n = 0;
		for (Msg m : msgs) {
			Contact c = contacts.get(m.contactId);
			if (c != null && loginId.equals(c.owner) && "contact".equals(m.sent_by) && !m.read)
				n++;
		}
		return n;
	}

	private int score(User u) {
		int done = 0;
		for (LogE l : logs.values()) {
			Contact c = contacts.get(l.contactId);
			if (c != null && u.loginId.equals(c.owner) && "2".equals(l.status) && !l.cancelled)
				done++;
		}
		return done * seed.points_per_step;
	}

	// ------------------------------------------------------------------ HTTP

	static class Req {
		String method, path, seg, base;
		final Map<String, String> p = new HashMap<String, String>();

		/** A field by name regardless of case and underscores; missing, "" and "null" all give "". */
		String get(String name) {
			String v = p.get(key(name));
			return v == null || v.equals("null") ? "" : v;
		}

		boolean has(String name) {
			String v = p.get(key(name));
			return v != null && !v.equals("null");
		}

		int getInt(String name, int dflt) {
			try {
				return Integer.parseInt(get(name).trim());
			} catch (NumberFormatException e) {
				return dflt;
			}
		}

		static String key(String name) {
			return name.toLowerCase(Locale.ROOT).replace("_", "");
		}
	}

	static class Reply {
		final String type;
		final byte[] body;
		int code = 200;

		Reply(String type, byte[] body) {
			this.type = type;
			this.body = body;
		}
	}

	private void handle(HttpExchange ex) throws IOException {
		Reply reply;
		try {
			Req r = parse(ex);
			synchronized (this) {
				processDue();
				reply = route(r);
			}
			if (verbose) {
				String text = reply.type.startsWith("image") ? "(image)" : new String(reply.body, StandardCharsets.UTF_8).replaceAll("\\s+", " ");
				System.out.println(r.method + " " + ex.getRequestURI() + " " + r.p + " -> " + text.substring(0, Math.min(300, text.length())));
			}
		} catch (Exception e) {
			e.printStackTrace();
			reply = json(obj("result", "fail", "message", "Server error: " + e));
			reply.code = 500;
		}
		ex.getResponseHeaders().set("Content-Type", reply.type);
		ex.sendResponseHeaders(reply.code, reply.body.length == 0 ? -1 : reply.body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(reply.body);
		}
	}

	private static Req parse(HttpExchange ex) throws IOException {
		Req r = new Req();
		r.method = ex.getRequestMethod();
		String raw = ex.getRequestURI().getRawPath();
		int amp = raw.indexOf('&');
		if (amp >= 0) {
			// a custom URL without "?" gets "&version=..." glued to its path
			form(raw.substring(amp + 1), r.p);
			raw = raw.substring(0, amp);
		}
		r.path = dec(raw);
		r.seg = r.path.substring(r.path.lastIndexOf('/') + 1);
		if (ex.getRequestURI().getRawQuery() != null)
			form(ex.getRequestURI().getRawQuery(), r.p);
		String host = ex.getRequestHeaders().getFirst("Host");
		r.base = "http://" + (host == null ? "localhost:" + ex.getLocalAddress().getPort() : host) + "/";
		byte[] body;
		try (InputStream in = ex.getRequestBody()) {
			body = in.readAllBytes();
		}
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.toLowerCase(Locale.ROOT).startsWith("multipart/form-data"))
			multipart(body, type, r.p);
		else if (body.length > 0)
			form(new String(body, StandardCharsets.UTF_8), r.p);
		return r;
	}

	private static void form(String text, Map<String, String> into) {
		for (String pair : text.split("&")) {
			if (pair.isEmpty())
				continue;
			int eq = pair.indexOf('=');
			String k = dec(eq < 0 ? pair : pair.substring(0, eq));
			into.put(Req.key(k), eq < 0 ? "" : dec(pair.substring(eq + 1)));
		}
	}

	private static void multipart(byte[] body, String type, Map<String, String> into) {
		Matcher m = Pattern.compile("boundary=\"?([^\";]+)\"?").matcher(type);
		if (!m.find())
			return;
		String text = new String(body, StandardCharsets.ISO_8859_1);
		for (String part : text.split(Pattern.quote("--" + m.group(1)))) {
			int split = part.indexOf("\r\n\r\n");
			if (split < 0)
				continue;
			Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part.substring(0, split));
			if (!name.find())
				continue;
			String value = part.substring(split + 4);
			if (value.endsWith("\r\n"))
				value = value.substring(0, value.length() - 2);
			into.put(Req.key(name.group(1)), new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
		}
	}

	static String dec(String s) {
		try {
			return URLDecoder.decode(s, StandardCharsets.UTF_8);
		} catch (IllegalArgumentException e) {
			return s;
		}
	}

	private Reply route(Req r) {
		String op = r.get("case");
		if (!op.isEmpty())
			return operation(op, r);
		switch (r.seg) {
		case "register":
			return gcmRegister(r);
		case "get_registation_url":
			JsonArray outer = new JsonArray();
			outer.add(arr(obj("url", r.base + "signup?app_id=" + r.get("app_id"))));
			return json(outer);
		case "forgot":
			return forgotPassword(r);
		case "edit_log":
			return editLogPage(r);
		case "edit_log_save":
			return editLogSave(r);
		case "log_info":
			LogE l = logs.get(r.get("log_id"));
			return json(l == null ? new JsonArray() : arr(obj("MESSAGE", l.message)));
		case "partial_payment":
			return json(obj("url", r.base + "billing?loginid=" + r.get("loginid"), "result", "success"));
		case "billing":
			return billingPage(r);
		case "sms_in":
			return smsIn(r);
		case "":
			return html("Replacement server", "<p>The app's replacement server, for tests on this machine. "
					+ "Main endpoint: POST /bs/api with the form field <code>case</code>. See stubs/server/README.md.</p>");
		default:
			return fail("Unknown request " + r.path);
		}
	}

	private Reply operation(String op, Req r) {
		switch (op.toLowerCase(Locale.ROOT)) {
		case "login":
			return login(r);
		case "getuserdetails":
			User u = users.get(r.get("loginid"));
			return u == null ? fail("Unknown user") : json(details(u, userContacts(u), true));
		case "getallcountries":
			return json(obj("countries", GSON.toJsonTree(seed.countries)));
		case "getalltimezones":
			return json(obj("timezones", GSON.toJsonTree(seed.timezones)));
		case "app_updation":
			return migrate(r);
		case "updatepreferences":
			return updatePreferences(r);
		case "validatepostalcode":
			return validatePostalCode(r);
		case "setgoal":
			return setGoal(r);
		case "addupdatecontact":
		case "addupdatecontactspeciality":
			return saveContact(r);
		case "getcontactdetails":
			return contactDetails(r);
		case "deactivatecontact":
			return deactivate(r);
		case "reactivatecontact":
			return reactivate(r);
		case "13":
			return logStatuses(contacts.get(r.get("logid")) == null ? new ArrayList<LogE>() : logsOf(contacts.get(r.get("logid"))));
		case "get_user_chat":
			return chat(r);
		case "set_user_contact_read":
			return markRead(r);
		case "sent_message_to_contact":
			return sendText(r);
		case "addcontactnote":
			return addNote(r);
		case "createlog":
			return createLog(r);
		case "updatelog":
			return updateLog(r);
		case "markeventcompleted":
		case "cancelevent":
		case "cancel_logs_by_user":
		case "updatelogtype":
		case "resendevent":
		case "sendeventnow":
			return changeLog(op.toLowerCase(Locale.ROOT), r);
		case "ranking_users":
			return ranking(r);
		case "checkaccountvalidation":
			return checkAccount(r);
		case "video_api":
			return videos(r);
		case "watch_video":
			String who = r.get("loginid");
			videoViews.put(who, videoViews.getOrDefault(who, 0) + 1);
			return success("View counted");
		default:
			return fail("Unknown case " + op);
		}
	}

	// ------------------------------------------------------------------ accounts

	private Reply login(Req r) {
		String name = r.get("username").trim();
		User u = null;
		for (User each : users.values())
			if (each.username.equalsIgnoreCase(name))
				u = each;
		if (u == null)
			return fail("There is no account with the user name \"" + name + "\".");
		if (!u.password.equals(r.get("password")))
			return fail("The password is not correct.");
		device(r.get("reg_id"), r.get("ud_id"), u.loginId);
		return json(obj("result", "success", "message", "Welcome", "loginId", u.loginId, "app_upgrade", u.needs_migration ? "no" : "yes"));
	}

	private Reply migrate(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return json(obj("status", "no", "message", "Unknown user"));
		if ("clean".equalsIgnoreCase(r.get("action")) || "clean".equalsIgnoreCase(r.get("migration_type"))) {
			for (Contact c : userContacts(u)) {
				contacts.remove(c.id);
				logs.values().removeIf(l -> l.contactId.equals(c.id));
				notes.removeIf(n -> n.contactId.equals(c.id));
				msgs.removeIf(m -> m.contactId.equals(c.id));
			}
		}
		u.needs_migration = false;
		return json(obj("status", "yes", "message", "Your account is ready"));
	}

	private Reply checkAccount(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return fail("Your account was not found. Please log in again.");
		if (!u.expires.isEmpty() && LocalDate.parse(u.expires, ISO).isBefore(LocalDate.now()))
			return fail("Your account expired on " + u.expires + ".");
		return success("Your account is valid");
	}

	private Reply gcmRegister(Req r) {
		if ("insert".equalsIgnoreCase(r.get("action"))) {
			device(r.get("reg_id"), r.get("ud_id"), null);
			return success("Device registered");
		}
		return json(arr(obj("url", r.base + "signup?app_id=" + seed.app_id)));
	}

	/** Stores a device token; a row is found by its token or its device id, and missing parts are filled in. */
	private void device(String regId, String udId, String loginId) {
		if (regId.isEmpty() && udId.isEmpty())
			return;
		for (String[] d : devices)
			if ((!regId.isEmpty() && d[0].equals(regId)) || (!udId.isEmpty() && d[1].equals(udId))) {
				d[0] = or(regId, d[0]);
				d[1] = or(udId, d[1]);
				d[2] = or(loginId, d[2]);
				return;
			}
		devices.add(new String[] { regId, udId, loginId });
	}

	private Reply forgotPassword(Req r) {
		String email = r.get("email").trim();
		String phone = digits(dec(r.get("mobile")));
		String dist = dec(r.get("distribution_id")).trim();
		String signup = r.base + "signup?app_id=" + seed.app_id;
		List<User> found = new ArrayList<User>();
		for (User u : users.values())
			if (dist.contains("@") ? u.email.equalsIgnoreCase(dist) : u.distributor_id.equalsIgnoreCase(dist))
				found.add(u);
		if (found.isEmpty())
			return json(obj("status", "false", "message", "No account was found for \"" + dist + "\".", "registration_url", signup));
		List<User> pick = new ArrayList<User>();
		for (User u : found)
			if (u.email.equalsIgnoreCase(email))
				pick.add(u);
		if (pick.isEmpty())
			for (User u : found)
				if (!phone.isEmpty() && lastDigits(digits(u.phone)).equals(lastDigits(phone)))
					pick.add(u);
		if (pick.isEmpty())
			return json(obj("status", "false", "message", "The email address and phone number do not match that account.", "registration_url", signup));
		if (pick.size() > 1) {
			JsonArray emails = new JsonArray();
			for (User u : pick)
				emails.add(u.email);
			return json(obj("status", "true", "multiple", "yes", "message", "Several accounts match. Choose your email address.", "email", emails));
		}
		User u = pick.get(0);
		outbox.add(obj("kind", "email", "to", u.email, "subject", "Reset your password",
				"body", "Hello " + u.username + ", open " + r.base + "reset?user=" + u.loginId + " to choose a new password."));
		return json(obj("status", "true", "multiple", "no", "message", "A link to reset your password was sent to", "email", u.email));
	}

	private Reply updatePreferences(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return fail("Unknown user");
		String[][] map = { { "name", "name" }, { "email", "email" }, { "sigName", "signature" }, { "sigTitle", "title" },
				{ "closingSaluation", "saluation" }, { "website", "website" }, { "tagLine", "tagline" }, { "phone", "phoneno" },
				{ "timezone", "timezone" }, { "address", "address" }, { "city", "city" }, { "state", "state" }, { "zip", "zip" } };
		for (String[] m : map)
			if (r.has(m[0]))
				u.preferences.put(m[1], r.get(m[0]));
		u.preferences.put("isvisited", "yes");
		return success("Preferences updated");
	}

	private Reply validatePostalCode(Req r) {
		String code = r.get("postalCode").trim();
		for (Map<String, String> c : seed.countries)
			if (c.get("iso2").equalsIgnoreCase(r.get("countryCode").trim())) {
				String regex = c.get("postal_code_regex");
				boolean ok = regex == null || regex.isEmpty() ? code.length() >= 3 && code.length() < 10
						: Pattern.compile(regex, Pattern.CASE_INSENSITIVE).matcher(code).matches();
				return json(obj("success", ok ? "true" : "false", "message",
						ok ? "Valid postal code" : "\"" + code + "\" is not a postal code of " + c.get("country_name")));
			}
		return json(obj("success", "false", "message", "Unknown country \"" + r.get("countryCode") + "\""));
	}

	private Reply setGoal(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return fail("Unknown user");
		String[] cats = r.get("category_id").split(",");
		String[] values = r.get("values").split(",");
		String start = r.get("start_date"), end = r.get("end_date");
		for (int i = 0; i < cats.length && i < values.length; i++) {
			if (cats[i].trim().isEmpty())
				continue;
			Goal g = null;
			for (Goal each : u.goals)
				if (each.category_id.equals(cats[i].trim()) && each.startdate.equals(start))
					g = each;
			if (g == null) {
				g = new Goal();
				g.category_id = cats[i].trim();
				g.startdate = start;
				u.goals.add(g);
			}
			g.enddate = end;
			g.startup = values[i].trim().isEmpty() ? "0" : values[i].trim();
			g.company_id = or(r.get("company_id"), u.REG_ID);
		}
		return success("Goals saved");
	}

	private Reply ranking(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return json(obj("text_show", "", "medalions_status", "hide", "score_status", "hide", "current_ranking", new JsonArray(),
					"next_rank", new JsonArray(), "score", arr(obj("total", "0")), "image_url", ""));
		int score = score(u);
		Rank current = null, next = null;
		for (Rank k : seed.ranks)
			if (k.points <= score)
				current = k;
			else if (next == null)
				next = k;
		return json(obj("text_show", seed.rank_text, "medalions_status", "show", "score_status", "show",
				"current_ranking", current == null ? new JsonArray() : arr(rankJson(current)),
				"next_rank", next == null ? new JsonArray() : arr(rankJson(next)),
				"score", arr(obj("total", "" + score)), "image_url", r.base + "ranks/"));
	}

	private static JsonObject rankJson(Rank k) {
		return obj("id", k.id, "name", k.name, "description", k.description, "logo_icon", k.logo_icon, "points", "" + k.points);
	}

	private Reply videos(Req r) {
		User u = users.get(r.get("loginid"));
		String company = or(r.get("comapny_id"), or(r.get("company_id"), u == null ? "" : u.REG_ID));
		JsonArray list = new JsonArray();
		for (Video v : seed.videos)
			if (v.type.equalsIgnoreCase(r.get("video_type")) && (v.company_id.isEmpty() || v.company_id.equals(company)))
				list.add(obj("title", v.title, "description", v.description, "link", r.base + "video?id=" + v.id, "color", v.color, "status", v.status));
		return json(list);
	}

	// ------------------------------------------------------------------ user details

	private List<Contact> userContacts(User u) {
		List<Contact> list = new ArrayList<Contact>();
		for (Contact c : contacts.values())
			if (u.loginId.equals(c.owner))
				list.add(c);
		return list;
	}

	/** The sync-all reply: a one-element array whose object has all eight lists. */
	private JsonArray details(User u, List<Contact> list, boolean whole) {
		JsonArray log = new JsonArray(), serial = new JsonArray(), status = new JsonArray(), contact = new JsonArray();
		for (Contact c : list) {
			for (LogE l : logsOf(c))
				if (visible(l))
					log.add(logJson(l));
			contact.add(contactJson(c));
		}
		for (Serial s : seed.serials) {
			serial.add(obj("id", s.id, "name", s.name, "category_auto_id", s.category_auto_id, "track_type_id", s.track_type_id));
			for (Step st : s.steps)
				status.add(obj("id", st.id, "name", st.name, "serial", s.id, "series_type", st.series_type, "description", st.description,
						"status", st.status, "stepDays", st.stepDays, "cutomlogs", st.cutomlogs, "track_type_id", num(s.track_type_id)));
		}
		JsonArray prefs = new JsonArray(), goals = new JsonArray(), tasks = GSON.toJsonTree(seed.tasks).getAsJsonArray();
		if (whole) {
			JsonObject p = new JsonObject();
			for (String k : new String[] { "name", "email", "signature", "title", "saluation", "website", "tagline", "phoneno", "timezone",
					"isvisited", "address", "city", "state", "zip" })
				p.addProperty(k, or(u.preferences.get(k), k.equals("isvisited") ? "no" : ""));
			prefs.add(p);
			for (Goal g : u.goals)
				goals.add(obj("startup", g.startup, "monthlycustomer", "" + 4 * num(g.startup), "startdate", g.startdate, "enddate", g.enddate,
						"category_id", g.category_id, "company_id", g.company_id));
		}
		JsonObject o = obj("user_info", arr(obj("REG_ID", u.REG_ID, "user_type", u.user_type, "country_id", u.country_id)),
				"log", log, "serial", serial, "status", status, "preferences", prefs, "weeklygoals", goals, "task", tasks, "contact", contact);
		return arr(o);
	}

	private JsonObject logJson(LogE l) {
		return obj("logid", l.id, "taskid", l.task, "logdate", l.date.format(SLASH), "time", l.time, "notes", "", "status", l.status,
				"contactid", l.contactId, "logstatus", l.sentAt == null ? "0" : "1", "jobid", l.id, "message", l.message, "subject", l.subject,
				"category_id", l.serial, "series_id", l.step);
	}

	private JsonObject contactJson(Contact c) {
		JsonArray expire = new JsonArray(), noteList = new JsonArray(), special = new JsonArray();
		if (!c.expire.isEmpty())
			expire.add(obj("expire_date", c.expire));
		for (Note n : notes)
			if (n.contactId.equals(c.id))
				noteList.add(noteJson(n));
		for (Spec s : c.speciality)
			special.add(obj("contact_id", c.id, "category_id", s.serial, "series_id", s.status, "start_date", s.start_date, "stepDays", s.stepDays));
		return obj("id", c.id, "name", c.name, "phone", c.phone, "email", c.email, "serial", c.serial, "status", c.status,
				"address", c.address, "city", c.city, "state", c.state, "zip", c.zip, "date", c.date, "timezone", c.timezone,
				"inactive", c.inactive, "countryId", c.countryId, "stepDays", c.stepDays, "contact_expire", expire, "notes", noteList,
				"contact_speciality", special);
	}

	private static JsonObject noteJson(Note n) {
		return obj("note_id", n.note_id, "note", n.note, "date", n.date);
	}

	// ------------------------------------------------------------------ contacts

	/** Finds the contact named by the request; null when unknown or when it belongs to another user than a given loginid. */
	private Contact contactOf(Req r) {
		Contact c = contacts.get(r.get("contactId"));
		String who = r.get("loginid");
		if (c == null || (!who.isEmpty() && !who.equals("0") && !who.equals(c.owner)))
			return null;
		return c;
	}

	private JsonObject contactLogs(Contact c, String message) {
		JsonArray list = new JsonArray();
		for (LogE l : logsOf(c))
			if (visible(l))
				list.add(logJson(l));
		return obj("result", "success", "message", message, "contactId", c.id, "log", list);
	}

	private Reply saveContact(Req r) {
		User u = users.get(r.get("loginid"));
		if (u == null)
			return fail("Unknown user");
		Contact c = contacts.get(r.get("id"));
		boolean isNew = c == null;
		if (c != null && !u.loginId.equals(c.owner))
			return fail("That contact belongs to another user");
		if (isNew) {
			c = new Contact();
			c.id = "" + nextContact++;
			c.owner = u.loginId;
			contacts.put(c.id, c);
		}
		for (String k : new String[] { "name", "phone", "email", "address", "city", "state", "zip", "timezone", "countryId" })
			if (r.has(k))
				set(c, k, r.get(k).trim());

		// main track: "status" may be "<main>" or "<main>,<special>,..." (older screen)
		String[] statuses = r.get("status").split(",");
		String serial = r.has("serial") ? r.get("serial").trim() : c.serial;
		String step = statuses[0].trim();
		LocalDate start = parseDate(r.get("date"));
		int stepDays = r.has("stepDays") ? r.getInt("stepDays", 0) : c.stepDays;
		if (!hasTrack(serial) || !serials.containsKey(serial)) {
			if (hasTrack(c.serial))
				dropPending(c, c.serial);
			c.serial = "-2";
			c.status = "-2";
			c.date = "";
			c.stepDays = 0;
		} else {
			if (start == null)
				start = or(parseDate(c.date), LocalDate.now());
			boolean same = serial.equals(c.serial) && start.format(SLASH).equals(c.date) && stepDays == c.stepDays
					&& (step.isEmpty() || step.equals(c.status) || step.equals(c.startStep));
			if (!same) {
				if (stepIndex(serials.get(serial), step) < 0)
					step = serials.get(serial).steps.get(0).id;
				if (hasTrack(c.serial))
					dropPending(c, c.serial);
				dropPending(c, serial);
				c.serial = serial;
				c.status = step;
				c.startStep = step;
				c.date = start.format(SLASH);
				c.stepDays = stepDays;
				generate(c, serial, step, start, stepDays, null);
				LocalDateTime custom = parseDateTime(r.get("customdate"));
				if (custom != null)
					for (LogE l : logsOf(c))
						if (l.generated && l.serial.equals(serial) && l.step.equals(step) && pending(l)) {
							l.date = custom.toLocalDate();
							l.time = custom.toLocalTime().format(HMS);
						}
			}
		}

		// specialty tracks: "cat,status,yyyy-MM-dd,stepDays|..." replaces the list when sent, "" empties it
		List<Spec> wanted = null;
		if (r.has("contact_speciality")) {
			wanted = new ArrayList<Spec>();
			for (String rec : r.get("contact_speciality").split("\\|")) {
				String[] f = rec.split(",");
				if (f.length < 2 || !serials.containsKey(f[0].trim()))
					continue;
				Spec s = new Spec();
				s.serial = f[0].trim();
				s.status = f[1].trim();
				LocalDate d = f.length > 2 ? parseDate(f[2]) : null;
				s.start_date = (d == null ? LocalDate.now() : d).format(ISO);
				s.stepDays = f.length > 3 ? num(f[3].trim()) : 0;
				wanted.add(s);
			}
		} else if (statuses.length > 1) {
			wanted = new ArrayList<Spec>(c.speciality);
			for (int i = 1; i < statuses.length; i++)
				for (Serial s : seed.serials)
					if (stepIndex(s, statuses[i].trim()) >= 0 && !s.id.equals(c.serial)) {
						Spec sp = new Spec();
						sp.serial = s.id;
						sp.status = statuses[i].trim();
						sp.start_date = (start == null ? LocalDate.now() : start).format(ISO);
						sp.stepDays = stepDays;
						wanted.removeIf(w -> w.serial.equals(sp.serial));
						wanted.add(sp);
					}
		}
		if (wanted != null) {
			List<Spec> result = new ArrayList<Spec>();
			for (Spec w : wanted) {
				Spec old = null;
				for (Spec s : c.speciality)
					if (s.serial.equals(w.serial))
						old = s;
				if (old != null && old.start_date.equals(w.start_date) && old.stepDays == w.stepDays
						&& (w.status.equals(old.status) || w.status.equals(old.startStep))) {
					result.add(old);
					continue;
				}
				if (stepIndex(serials.get(w.serial), w.status) < 0)
					w.status = serials.get(w.serial).steps.get(0).id;
				w.startStep = w.status;
				dropPending(c, w.serial);
				generate(c, w.serial, w.status, LocalDate.parse(w.start_date, ISO), w.stepDays, null);
				result.add(w);
			}
			for (Spec old : c.speciality)
				if (result.stream().noneMatch(s -> s.serial.equals(old.serial)))
					dropPending(c, old.serial);
			c.speciality = result;
		}
		if (!r.get("note").trim().isEmpty())
			addNote(c, r.get("note").trim());
		if ("1".equals(c.inactive))
			for (LogE l : logsOf(c))
				if (pending(l))
					l.suspended = true;
		processDue();
		advanceAll(c);
		return json(contactLogs(c, isNew ? "Contact saved" : "Contact updated"));
	}

	private static void set(Contact c, String field, String value) {
		switch (field) {
		case "name": c.name = value; break;
		case "phone": c.phone = value; break;
		case "email": c.email = value; break;
		case "address": c.address = value; break;
		case "city": c.city = value; break;
		case "state": c.state = value; break;
		case "zip": c.zip = value; break;
		case "timezone": c.timezone = value; break;
		default: c.countryId = value; break;
		}
	}

	private Reply contactDetails(Req r) {
		Contact c = contactOf(r);
		// the push-tap caller sends the real app id and reads the sync-all array; the list tap sends a local row id
		boolean syncForm = r.get("appid").equals(seed.app_id);
		if (c == null)
			return fail("Unknown contact");
		if (syncForm) {
			List<Contact> one = new ArrayList<Contact>();
			one.add(c);
			return json(details(users.get(c.owner), one, false));
		}
		return json(contactLogs(c, "Contact details"));
	}

	private Reply deactivate(Req r) {
		Contact c = contactOf(r);
		if (c == null)
			return json(obj("result", "fail", "status", "no", "message", "Unknown contact"));
		c.inactive = "1";
		c.expire = LocalDate.now().format(ISO);
		for (LogE l : logsOf(c))
			if (pending(l))
				l.suspended = true;
		return json(obj("result", "success", "status", "yes", "message", "The tracks of " + c.name + " are paused."));
	}

	private Reply reactivate(Req r) {
		Contact c = contactOf(r);
		if (c == null)
			return json(obj("result", "fail", "status", "no", "message", "Unknown contact"));
		LocalDate day = parseDate(r.get("date"));
		if (day == null || day.isBefore(LocalDate.now()))
			day = LocalDate.now();
		LocalTime at = time(r.get("time"), null);
		if (at == null)
			at = day.equals(LocalDate.now()) ? LocalTime.now().withNano(0) : null;
		String first = at == null ? null : at.format(HMS);
		c.inactive = "0";
		c.expire = "";
		// the remaining steps of each track start again from the given moment (or later, when a track was due later anyway)
		if (hasTrack(c.serial))
			restart(c, c.serial, c.status, day, c.stepDays, first);
		for (Spec s : c.speciality)
			restart(c, s.serial, s.status, day, s.stepDays, first);
		for (LogE l : logsOf(c))
			if (l.suspended) {
				l.suspended = false;
				if (l.date.isBefore(day)) {
					l.date = day;
					l.time = first == null ? l.time : first;
				}
			}
		advanceAll(c);
		return json(obj("result", "success", "status", "yes", "message", "The tracks of " + c.name + " are running again."));
	}

	private void restart(Contact c, String serialId, String step, LocalDate day, int stepDays, String first) {
		LocalDate due = null;
		for (LogE l : logsOf(c))
			if (l.suspended && l.serial.equals(serialId) && l.step.equals(step))
				due = due == null || l.date.isBefore(due) ? l.date : due;
		if (due == null)
			return;
		dropPending(c, serialId);
		if (due.isAfter(day))
			generate(c, serialId, step, due, stepDays, null);
		else
			generate(c, serialId, step, day, stepDays, first);
	}

	private Reply logStatuses(List<LogE> list) {
		JsonArray arr = new JsonArray();
		for (LogE l : list)
			if (visible(l))
				arr.add(obj("logid", l.id, "status", l.status));
		return json(obj("log", arr));
	}

	// ------------------------------------------------------------------ notes and chat

	private Reply addNote(Req r) {
		Contact c = contactOf(r);
		String text = r.get("note").trim();
		if (c == null || text.isEmpty())
			return new Reply("application/json; charset=utf-8", "false".getBytes(StandardCharsets.UTF_8));
		return json(obj("notes", arr(noteJson(addNote(c, text)))));
	}

	private Note addNote(Contact c, String text) {
		Note n = new Note();
		n.note_id = nextNote++;
		n.contactId = c.id;
		n.note = text;
		n.date = LocalDateTime.now().format(STAMP);
		notes.add(n);
		return n;
	}

	private Reply chat(Req r) {
		Contact c = contactOf(r);
		JsonArray page = new JsonArray();
		if (c == null)
			return json(page);
		int last = r.getInt("last_id", 0), max = r.getInt("max_limit", 10);
		List<Msg> list = new ArrayList<Msg>();
		for (Msg m : msgs)
			if (m.contactId.equals(c.id) && (last <= 0 || m.id < last))
				list.add(m);
		for (Msg m : list.subList(Math.max(0, list.size() - Math.max(1, max)), list.size()))
			page.add(obj("id", "" + m.id, "date", m.date, "msg", m.msg, "sent_by", m.sent_by));
		return json(page);
	}

	private Reply markRead(Req r) {
		Contact c = contactOf(r);
		if (c == null)
			return fail("Unknown contact");
		for (Msg m : msgs)
			if (m.contactId.equals(c.id))
				m.read = true;
		return success("Messages read");
	}

	private Reply sendText(Req r) {
		Contact c = contactOf(r);
		String text = dec(r.get("msg")).trim();
		if (c == null || text.isEmpty())
			return json(obj("status", "no", "result", "fail", "message", c == null ? "Unknown contact" : "Empty message"));
		Msg m = addMsg(c, "user", text, true);
		outbox.add(obj("kind", "sms", "to", c.phone, "text", text, "contactId", c.id, "messageId", "" + m.id));
		return json(obj("status", "yes", "result", "success", "message", "Message sent"));
	}

	/** The text gateway's incoming hook: a text from a contact's phone (fields from, msg; or contact_id, msg). */
	private Reply smsIn(Req r) {
		Contact c = contacts.get(r.get("contact_id"));
		String from = lastDigits(digits(r.get("from")));
		if (c == null && !from.isEmpty())
			for (Contact each : contacts.values())
				if (lastDigits(digits(each.phone)).equals(from))
					c = each;
		if (c == null || r.get("msg").isEmpty())
			return fail("No contact has that phone number");
		addMsg(c, "contact", r.get("msg"), false);
		push(users.get(c.owner), c, "5", "0", c.name + ": " + r.get("msg"));
		return success("Message stored");
	}

	// ------------------------------------------------------------------ steps (logs)

	private Reply createLog(Req r) {
		Contact c = contactOf(r);
		if (c == null)
			return fail("Unknown contact");
		LogE l = new LogE();
		l.id = "" + nextLog++;
		l.contactId = c.id;
		l.task = r.getInt("type", 0);
		l.date = or(parseDate(r.get("dateLog")), LocalDate.now());
		l.time = time(r.get("time"), LocalTime.of(9, 0)).format(HMS);
		l.subject = dec(r.get("subject"));
		l.message = textToHtml(dec(r.get("message")));
		l.serial = r.get("series");
		l.step = r.get("status");
		logs.put(l.id, l);
		if ("2".equals(r.get("statusId")))
			complete(l);
		processDue();
		return json(contactLogs(c, "Step saved"));
	}

	private Reply updateLog(Req r) {
		LogE l = logs.get(r.get("logId"));
		Contact c = l == null ? null : contacts.get(l.contactId);
		if (c == null)
			return fail("Unknown step");
		if (r.has("type"))
			l.task = r.getInt("type", l.task);
		l.date = or(parseDate(r.get("dateLog")), l.date);
		l.time = time(r.get("time"), time(l.time)).format(HMS);
		if (r.has("subject"))
			l.subject = dec(r.get("subject"));
		if (!r.get("message").isEmpty())
			l.message = r.get("message");
		if (!r.get("series").isEmpty())
			l.serial = r.get("series");
		if (!r.get("status").isEmpty())
			l.step = r.get("status");
		l.status = "2".equals(r.get("statusId")) ? "2" : "1";
		l.reminded = false;
		l.bounced = false;
		l.rescheduled++;
		processDue();
		advanceAll(c);
		return json(contactLogs(c, "Step updated"));
	}

	private Reply changeLog(String op, Req r) {
		LogE l = logs.get(r.get("logId"));
		Contact c = l == null ? null : contacts.get(l.contactId);
		if (c == null)
			return fail("Unknown step");
		switch (op) {
		case "markeventcompleted":
			complete(l);
			return success("The step is done.");
		case "cancelevent":
		case "cancel_logs_by_user":
			l.cancelled = true;
			advanceAll(c);
			return success("The step is cancelled.");
		case "updatelogtype":
			// after a bounce the email step becomes a call, so the user reaches the contact another way
			if (l.bounced && l.task == 2) {
				l.task = 0;
				l.bounced = false;
				l.reminded = false;
			}
			return success("The step is updated.");
		default: // resendevent, sendeventnow
			// now on the server's clock, as the app stores it on its own copy of the step
			LocalDateTime now = LocalDateTime.now();
			l.date = now.toLocalDate();
			l.time = now.toLocalTime().format(HMS);
			l.resent++;
			l.sentAt = null;
			l.bounced = false;
			int task = effectiveTask(l, c);
			if (deliver(l, c) || task == 0 || task == 1)
				complete(l);
			return success("The step was sent.");
		}
	}

	// ------------------------------------------------------------------ pages

	private Reply editLogPage(Req r) {
		LogE l = logs.get(r.get("log_id"));
		if (l == null)
			return html("Edit message", "<p>There is no step " + esc(r.get("log_id")) + ".</p>");
		int height = Math.max(120, r.getInt("height", 300) - 80);
		return html("Edit message", "<form method=\"post\" action=\"edit_log_save\">"
				+ "<input type=\"hidden\" name=\"log_id\" value=\"" + esc(l.id) + "\">"
				+ "<p><b>" + esc(l.subject) + "</b></p>"
				+ "<textarea name=\"message\" style=\"width:100%;height:" + height + "px\">" + esc(l.message) + "</textarea>"
				+ "<p><button type=\"submit\">Save</button></p></form>"
				+ "<script>document.forms[0].onsubmit=function(){if(window.Android){Android.showHTML(this.message.value);Android.clicked();}};</script>");
	}

	private Reply editLogSave(Req r) {
		LogE l = logs.get(r.get("log_id"));
		if (l == null)
			return html("Edit message", "<p>There is no step " + esc(r.get("log_id")) + ".</p>");
		l.message = r.get("message");
		return html("Saved", "<p>The message is saved.</p>");
	}

	private Reply billingPage(Req r) {
		User u = users.get(r.get("loginid"));
		String who = u == null ? "This account" : "The account \"" + esc(u.username) + "\"";
		return html("Payment", "<p>" + who + " is unpaid.</p><p>No payment can be taken here, so the account stays on the free plan.</p>");
	}

	// ------------------------------------------------------------------ helpers

	private static Reply json(JsonElement e) {
		return new Reply("application/json; charset=utf-8", GSON.toJson(e).getBytes(StandardCharsets.UTF_8));
	}

	private static Reply html(String title, String body) {
		String page = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><meta name=\"viewport\" content=\"width=device-width\"><title>"
				+ esc(title) + "</title></head><body style=\"font-family:sans-serif;margin:8px\">" + body + "</body></html>";
		return new Reply("text/html; charset=utf-8", page.getBytes(StandardCharsets.UTF_8));
	}

	private static Reply success(String message) {
		return json(obj("result", "success", "message", message));
	}

	private static Reply fail(String message) {
		return json(obj("result", "fail", "message", message));
	}

	/** A JSON object from name/value pairs; a null value becomes "" (the app reads JSON null as the text "null"). */
	static JsonObject obj(Object... kv) {
		JsonObject o = new JsonObject();
		for (int i = 0; i < kv.length; i += 2) {
			String k = (String) kv[i];
			Object v = kv[i + 1];
			if (v instanceof JsonElement)
				o.add(k, (JsonElement) v);
			else if (v instanceof Number)
				o.addProperty(k, (Number) v);
			else
				o.addProperty(k, v == null ? "" : v.toString());
		}
		return o;
	}

	private static JsonArray arr(JsonElement... items) {
		JsonArray a = new JsonArray();
		for (JsonElement e : items)
			a.add(e);
		return a;
	}

	private static String or(String a, String b) {
		return a == null || a.isEmpty() ? b : a;
	}

	private static <T> T or(T a, T b) {
		return a == null ? b : a;
	}

	private static int num(String s) {
		try {
			return Integer.parseInt(s.trim());
		} catch (RuntimeException e) {
			return 0;
		}
	}

	private static String digits(String s) {
		return s == null ? "" : s.replaceAll("\\D", "");
	}

	private static String lastDigits(String d) {
		return d.length() > 10 ? d.substring(d.length() - 10) : d;
	}

	private static boolean validEmail(String s) {
		return s != null && s.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+");
	}

	private static String esc(String s) {
		return s == null ? "" : s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
	}

	private static String textToHtml(String text) {
		return esc(text).replace("\r\n", "\n").replace("\n", "<br>");
	}

	private static String plain(String html) {
		return html.replaceAll("(?i)<br\\s*/?>|</p>", "\n").replaceAll("<[^>]*>", "").replace("&lt;", "<").replace("&gt;", ">")
				.replace("&quot;", "\"").replace("&amp;", "&").trim();
	}

	private static LocalDate weekStart(LocalDate d) {
		return d.minusDays(d.getDayOfWeek() == DayOfWeek.SUNDAY ? 0 : d.getDayOfWeek().getValue());
	}

	private static String stamp(LogE l) {
		return LocalDateTime.of(l.date, time(l.time)).format(STAMP);
	}

	/** yyyy/MM/dd, yyyy-MM-dd, MM/dd/yyyy or MM-dd-yyyy (a time after a space is ignored); null when none fits. */
	static LocalDate parseDate(String s) {
		if (s == null || s.trim().isEmpty())
			return null;
		String d = s.trim().split("\\s+")[0];
		for (String f : new String[] { "yyyy/M/d", "yyyy-M-d", "M/d/yyyy", "M-d-yyyy" })
			try {
				return LocalDate.parse(d, DateTimeFormatter.ofPattern(f));
			} catch (RuntimeException e) {
				// try the next form
			}
		return null;
	}

	private static LocalDateTime parseDateTime(String s) {
		LocalDate d = parseDate(s);
		if (d == null)
			return null;
		String[] parts = s.trim().split("\\s+", 2);
		return LocalDateTime.of(d, time(parts.length > 1 ? parts[1] : "", LocalTime.of(9, 0)));
	}

	private static LocalTime time(String s) {
		return time(s, LocalTime.of(9, 0));
	}

	/** H:mm or H:mm:ss, optionally with AM/PM; the default when it is none of these. */
	static LocalTime time(String s, LocalTime dflt) {
		Matcher m = Pattern.compile("(\\d{1,2}):(\\d{2})(?::(\\d{2}))?\\s*([AaPp][Mm])?").matcher(s == null ? "" : s.trim());
		if (!m.matches())
			return dflt;
		int h = Integer.parseInt(m.group(1)) % 24;
		if (m.group(4) != null)
			h = h % 12 + (m.group(4).equalsIgnoreCase("pm") ? 12 : 0);
		return LocalTime.of(h, Integer.parseInt(m.group(2)) % 60, m.group(3) == null ? 0 : Integer.parseInt(m.group(3)) % 60);
	}
}
