/*
 * Stand-in for the app's backend server, which can't be had here. A small HTTP server on
 * loopback (JDK com.sun.net.httpserver) answering every api_* call the app makes: a form or
 * multipart POST to /api/<path>, with <path> the value of the api_* string in
 * src/main/res/values/api.xml, answered by a JSON object with an int "status"
 * (params/Status_Code). Members, sessions, trips, comments, flowers, site reviews, saved trips,
 * follows and notices are kept in memory while it runs; uploaded files go to a temporary folder
 * and are served back at /files/<name>. It also serves a trip's share page (/share/<trip_id>),
 * the pages under stubs/server/site (/site/<name>) and the geocoding stand-ins (Geocoder).
 *
 * Start: mvn -B -q test-compile exec:java@server (port: -Dserver.port, env SERVER_PORT, or 8097).
 * Tests start it in-process with BackendServer.startOnce().
 */
package stubserver;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.google.gson.JsonPrimitive;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BackendServer implements HttpHandler {
	private static final int PAGE = 10;
	private static final int COLLECT_LIMIT = 50;
	private static final int RECOMMAND_LIMIT = 20;
	/** notice_type values: the ones NoticeListAdapter shows, 1 (comments) and 2 (flowers), are raised. */
	private static final int NOTICE_COMMENT = 1, NOTICE_FLOWER = 2;
	private static final Gson GSON = new GsonBuilder().disableHtmlEscaping().create();

	private static BackendServer running;

	private final String base;
	private final File data;
	private final File uploads;
	/** api path -> api_* name, from api.xml */
	private final Map<String, String> apiNames = new HashMap<String, String>();
	private final List<String> countiesTw, countiesCn;
	private final Geocoder geocoder;
	private final JsonArray mods;
	private final SecureRandom random = new SecureRandom();
	private HttpServer server;

	private int lastId;
	private final List<Member> members = new ArrayList<Member>();
	private final Map<String, Session> sessions = new HashMap<String, Session>();
	private final Map<String, Upload> pending = new HashMap<String, Upload>();
	private final List<Trip> trips = new ArrayList<Trip>();
	private final List<Entry> comments = new ArrayList<Entry>();
	private final List<Entry> flowers = new ArrayList<Entry>();
	private final List<Entry> reviews = new ArrayList<Entry>();
	private final List<Collect> collects = new ArrayList<Collect>();
	private final List<Notice> notices = new ArrayList<Notice>();

	public static void main(String[] args) {
		BackendServer s = startOnce();
		System.out.println("Backend stand-in: " + s.base + "/api/  (uploads in " + s.uploads + ")");
	}

	/** Starts the server in this process once; later calls return the running one. */
	public static synchronized BackendServer startOnce() {
		if (running == null) {
			try {
				running = new BackendServer(port());
			} catch (IOException e) {
				throw new IllegalStateException("backend stand-in: " + e, e);
			}
		}
		return running;
	}

	private static int port() {
		String port = System.getProperty("server.port", System.getenv("SERVER_PORT"));
		return port == null || port.isEmpty() ? 8097 : Integer.parseInt(port);
	}

	private BackendServer(int port) throws IOException {
		base = "http://localhost:" + port;
		data = new File(System.getProperty("server.data", "stubs/server"));
		File values = new File(data, "../../src/main/res/values");
		Matcher m = Pattern.compile("<string name=\"(api_\\w+)\">([^<]*)</string>").matcher(read(new File(values, "api.xml")));
		while (m.find()) {
			if (!m.group(1).equals("api_url"))
				apiNames.put(m.group(2).trim(), m.group(1));
		}
		String arrays = read(new File(values, "arrays.xml"));
		countiesTw = xmlArray(arrays, "county_array_tw");
		countiesCn = xmlArray(arrays, "county_array_cn");
		geocoder = new Geocoder(new File(data, "places.txt"));
		mods = JsonParser.parseString(read(new File(data, "mods.json")).replace("{base}", base)).getAsJsonArray();
		uploads = Files.createTempDirectory("stubserver").toFile();
		try {
			server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		} catch (BindException e) {
			// another copy (another class loader in this JVM, or a server started by hand) serves it
			System.out.println("backend stand-in: port " + port + " in use, using the server there");
			return;
		}
		server.createContext("/", this);
		server.setExecutor(Executors.newSingleThreadExecutor(new ThreadFactory() {
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "backend-stand-in");
				t.setDaemon(true);
				return t;
			}
		}));
		server.start();
	}

	// ---- HTTP

	/** One request at a time (a single worker thread), so the state needs no locks. */
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			Map<String, String> query = form(ex.getRequestURI().getRawQuery());
			if (path.startsWith("/api/")) {
				String api = apiNames.get(path.substring(5));
				if (api == null) {
					send(ex, 404, "text/plain", "no such endpoint".getBytes(StandardCharsets.UTF_8));
					return;
				}
				Req r = new Req();
				r.p.putAll(query);
				byte[] body = ex.getRequestBody().readAllBytes();
				String type = ex.getRequestHeaders().getFirst("Content-Type");
				if (type != null && type.startsWith("multipart/form-data"))
					Multipart.parse(body, type, r.p, r.files, r.fileNames);
				else
					r.p.putAll(form(new String(body, StandardCharsets.UTF_8)));
				Object answer;
				try {
					answer = call(api, r);
				} catch (Fail f) {
					answer = map("status", f.status);
				}
				json(ex, answer);
			} else if (path.startsWith("/files/")) {
				String name = path.substring(7);
				File f = new File(uploads, name);
				file(ex, f.isFile() ? f : new File(data, "files/" + name));
			} else if (path.startsWith("/site/")) {
				file(ex, new File(data, "site/" + path.substring(6)));
			} else if (path.startsWith("/share/")) {
				sharePageHtml(ex, path.substring(7));
			} else if (path.equals("/maps/api/geocode/json")) {
				json(ex, geocoder.google(query));
			} else if (path.startsWith("/geocoder/v2")) {
				json(ex, geocoder.baidu(query));
			} else {
				send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			}
		} catch (RuntimeException e) {
			e.printStackTrace();
			send(ex, 500, "text/plain", e.toString().getBytes(StandardCharsets.UTF_8));
		}
	}

	private Object call(String api, Req r) {
		switch (api) {
		case "api_member_register":
			return register(r);
		case "api_member_register_guest":
			return registerGuest(r);
		case "api_member_login":
			return login(r);
		case "api_member_reset_password":
			return forgotPassword(r);
		}
		signIn(r);
		switch (api) {
		case "api_member_logout":
			sessions.remove(r.sessionId);
			return ok();
		case "api_member_modify_password":
			return modifyPassword(r);
		case "api_user":
			return user(r);
		case "api_user_private":
			return userPrivate(r);
		case "api_user_follow":
			return follow(r, true);
		case "api_user_unfollow":
			return follow(r, false);
		case "api_user_follow_list":
			return followList(r);
		case "api_recommand_owner":
			return recommandOwners(r);
		case "api_upload_create":
			return uploadCreate(r);
		case "api_upload_file":
			return uploadFile(r);
		case "api_upload_publish":
			return uploadPublish(r);
		case "api_trip":
			return ok("trip_data", tripData(trip(r.num("trip_id")), r.me));
		case "api_trip_list":
			return tripList(r);
		case "api_trip_share_page":
			return sharePage(r);
		case "api_trip_comment":
			return ok("title", trip(r.num("trip_id")).title());
		case "api_trip_comment_old":
		case "api_trip_comment_new":
			return ok("comments", entries(page(of(comments, trip(r.num("trip_id")).id), r.num("comment_id"),
					api.endsWith("old")), "comment_id"));
		case "api_send_trip_comment":
			return sendComment(r);
		case "api_trip_flower":
			return tripFlower(r);
		case "api_trip_flower_old":
		case "api_trip_flower_new":
			return ok("flowers", entries(page(of(flowers, trip(r.num("trip_id")).id), r.num("flower_id"),
					api.endsWith("old")), "flower_id"));
		case "api_send_trip_flower":
			return sendFlower(r);
		case "api_site_reviews":
			return siteReviews(r);
		case "api_site_reviews_old":
		case "api_site_reviews_new":
			tripOfSite(r.num("site_id"));
			return ok("reviews", entries(page(of(reviews, r.num("site_id")), r.num("reviews_id"),
					api.endsWith("old")), "reviews_id"));
		case "api_send_site_reviews":
			return sendReview(r);
		case "api_trip_collect_add":
			return collectAdd(r);
		case "api_trip_collect_del":
			return collectDel(r);
		case "api_notice_list":
			return noticeList(r);
		case "api_notice_mark_read":
			return noticeMarkRead(r);
		case "api_notice_new_count":
			int count = 0;
			for (Notice n : notices) {
				if (n.userId == r.me.id && n.received == 0)
					count++;
			}
			return ok("new_count", count);
		}
		if (api.startsWith("api_update_"))
			return update(r, api.substring("api_update_".length()));
		throw new Fail(-26);
	}

	/**
	 * Checks session_info as ApiUtil.sessionInfo / AppTools.getSessionInfo build it: 8 hex digits
	 * of time, the session id, 8 hex digits of sequence, MD5(key + time + id + sequence).
	 * Unknown session: 5; bad digest: 7; a sequence lower than the last accepted: 6 (the app
	 * may repeat the last number, e.g. SplashActivity through ApiUtil.getStoreData).
	 */
	private void signIn(Req r) {
		String info = r.get("session_info");
		if (info.length() < 48)
			throw new Fail(5);
		int end = info.length();
		String id = info.substring(8, end - 40), sequence = info.substring(end - 40, end - 32);
		Session s = sessions.get(id);
		if (s == null)
			throw new Fail(5);
		long number;
		try {
			number = Long.parseLong(sequence, 16);
		} catch (NumberFormatException e) {
			throw new Fail(7);
		}
		if (!md5(s.key + info.substring(0, 8) + id + sequence).equals(info.substring(end - 32)))
			throw new Fail(7);
		if (number < s.sequence)
			throw new Fail(6);
		s.sequence = number;
		r.sessionId = id;
		r.me = member(s.userId);
	}

	// ---- members

	private Object register(Req r) {
		String id = r.get("id").trim().toLowerCase(Locale.ROOT);
		if (!id.matches("[^@\\s]+@[^@\\s]+\\.[^@\\s]+"))
			throw new Fail(3);
		if (byLogin(id) != null)
			throw new Fail(1);
		Member m = newMember(id, r.get("password"));
		m.info.put("nickname", r.get("nickname"));
		return ok();
	}

	/** One guest account a machine_id. */
	private Object registerGuest(Req r) {
		Member guest = null;
		for (Member m : members) {
			if (m.machineId != null && m.machineId.equals(r.get("machine_id")))
				guest = m;
		}
		if (guest == null) {
			guest = newMember(null, token(4));
			guest.login = "guest" + guest.id;
			guest.machineId = r.get("machine_id");
			guest.info.put("nickname", "Guest" + guest.id);
		}
		return ok("id", guest.login, "password", guest.password);
	}

	private Object login(Req r) {
		Member m = byLogin(r.get("id"));
		if (m == null || !m.password.equals(r.get("password")))
			throw new Fail(4);
		Session s = new Session();
		s.key = token(16);
		s.userId = m.id;
		String id = token(8);
		sessions.put(id, s);
		return ok("nickname", m.get("nickname"), "user_id", String.valueOf(m.id), "reset_password",
				m.resetPassword ? 1 : 0, "avatar_path", m.get("avatar_path"), "session_id", id, "session_key", s.key,
				"session_sequence", s.sequence);
	}

	/** Sets a new random password that must be changed, and "mails" it to the console. */
	private Object forgotPassword(Req r) {
		Member m = byLogin(r.get("id"));
		if (m == null || m.machineId != null)
			throw new Fail(12);
		m.password = token(4);
		m.resetPassword = true;
		System.out.println("[mail to " + m.login + "] Your new Zalmerix password: " + m.password
				+ " (you will be asked to change it when you sign in)");
		return ok();
	}

	private Object modifyPassword(Req r) {
		if (!r.me.password.equals(r.get("old_password")))
			throw new Fail(4);
		r.me.password = r.get("new_password");
		r.me.resetPassword = false;
		return ok();
	}

	// ---- profiles, follows

	private Object user(Req r) {
		Member t = member(r.num("target_user_id"));
		int sites = 0;
		Set<Integer> towns = new HashSet<Integer>();
		for (Trip trip : tripsOf(t)) {
			for (JsonElement s : trip.sites) {
				sites++;
				towns.add(s.getAsJsonObject().get("town").getAsInt());
			}
		}
		return ok("user_info", map("nickname", t.get("nickname"), "avatar_path", t.get("avatar_path"),
				"background_path", t.get("background_path"), "motto", t.get("motto"), "favorite_city",
				t.get("favorite_city"), "dream", t.get("dream"), "befollow", fansOf(t).size(), "follow",
				t.follows.size(), "following", following(r.me, t), "post_trip", tripsOf(t).size(), "postcard", "0",
				"register_interval", t.joined - now(), "reviews", reviewsBy(t), "site", String.valueOf(sites),
				"town", String.valueOf(towns.size())));
	}

	private Object userPrivate(Req r) {
		Member m = r.me;
		return ok("user_private_info", map("name", m.get("name"), "identify_card", m.get("identify_card"), "sex",
				m.get("sex").isEmpty() ? 0 : Integer.parseInt(m.get("sex")), "birthday", m.get("birthday"),
				"telephone", m.get("telephone"), "address", m.get("address")));
	}

	/** api_update_<field>: the form value of <field>, or for avatar / background the uploaded file. */
	private Object update(Req r, String field) {
		if (field.equals("avatar") || field.equals("background")) {
			byte[] file = r.files.get(field);
			if (file == null)
				throw new Fail(8);
			String url = save(field + "_" + r.me.id + "_" + newId(), r.fileNames.get(field), file);
			r.me.info.put(field + "_path", url);
			return ok(field + "_path", url);
		}
		if (field.equals("sex") && !r.get("sex").matches("[12]"))
			throw new Fail(8);
		r.me.info.put(field, r.get(field));
		return ok();
	}

	private Object follow(Req r, boolean on) {
		Member t = member(r.num("target_user_id"));
		if (t.id == r.me.id)
			throw new Fail(24);
		if (on) {
			if (!r.me.follows.add(t.id))
				throw new Fail(22);
		} else if (!r.me.follows.remove(t.id)) {
			throw new Fail(23);
		}
		return ok();
	}

	private Object followList(Req r) {
		Member t = member(r.num("target_user_id"));
		List<Object> follows = list(), fans = list(), myFans = list();
		for (int id : t.follows)
			follows.add(brief(member(id)));
		for (Member m : fansOf(t))
			fans.add(brief(m));
		for (Member m : fansOf(r.me))
			myFans.add(m.id);
		return ok("follow_list", follows, "befollow_list", fans, "my_follow_list",
				new ArrayList<Integer>(r.me.follows), "my_befollow_list", myFans);
	}

	/** Members with trips whom the caller does not follow yet, most trips first. */
	private Object recommandOwners(Req r) {
		List<Member> owners = new ArrayList<Member>();
		for (Member m : members) {
			if (m.id != r.me.id && !r.me.follows.contains(m.id) && !tripsOf(m).isEmpty())
				owners.add(m);
		}
		Collections.sort(owners, new Comparator<Member>() {
			public int compare(Member a, Member b) {
				return tripsOf(b).size() - tripsOf(a).size();
			}
		});
		List<Object> out = list();
		for (Member m : owners.subList(0, Math.min(RECOMMAND_LIMIT, owners.size()))) {
			Map<String, Object> owner = brief(m);
			owner.put("post_trip", tripsOf(m).size());
			out.add(owner);
		}
		return ok("owners", out);
	}

	// ---- trips

	/** main_file: the upload JSON ({main_page:{photo,title,descript,partners,labels}, site:[...]}). */
	private Object uploadCreate(Req r) {
		JsonObject main;
		try {
			main = JsonParser.parseString(new String(r.files.get("main_file"), StandardCharsets.UTF_8)).getAsJsonObject();
		} catch (RuntimeException e) {
			throw new Fail(8);
		}
		if (!main.has("main_page") || !main.has("site"))
			throw new Fail(8);
		Upload u = new Upload();
		u.ownerId = r.me.id;
		u.main = main;
		String key = token(8);
		pending.put(key, u);
		return ok("upload_key", key);
	}

	/** One photo: the part named by file_name, one of the keys the upload JSON's "file" values name. */
	private Object uploadFile(Req r) {
		Upload u = upload(r);
		String key = r.get("file_name");
		byte[] file = r.files.get(key);
		Set<String> keys = new HashSet<String>();
		keys.add(str(obj(u.main, "main_page"), "photo", "file"));
		for (JsonElement site : arr(u.main, "site")) {
			for (JsonElement photo : arr(site.getAsJsonObject(), "photos"))
				keys.add(str(photo.getAsJsonObject(), "file"));
		}
		if (file == null || !keys.contains(key))
			throw new Fail(16);
		if (u.files.containsKey(key))
			throw new Fail(17);
		u.files.put(key, save("trip_" + r.get("upload_key") + "_" + key, r.fileNames.get(key), file));
		return ok();
	}

	/** Makes the trip visible; photos whose file never came are left out. */
	private Object uploadPublish(Req r) {
		Upload u = upload(r);
		u.published = true;
		JsonObject page = obj(u.main, "main_page");
		JsonObject main = new JsonObject();
		main.addProperty("title", str(page, "title"));
		main.addProperty("descript", str(page, "descript"));
		main.add("partners", arr(page, "partners"));
		main.add("labels", arr(page, "labels"));
		JsonObject cover = photo(obj(page, "photo"), u);
		if (cover == null) {
			cover = new JsonObject();
			cover.addProperty("file", "");
		}
		main.add("photo", cover);
		Trip t = new Trip();
		t.id = newId();
		t.ownerId = r.me.id;
		t.time = now();
		t.mainPage = main;
		for (JsonElement e : arr(u.main, "site")) {
			JsonObject s = e.getAsJsonObject(), site = new JsonObject();
			site.addProperty("site_id", newId());
			site.addProperty("title", str(s, "title"));
			site.addProperty("address", str(s, "address"));
			site.addProperty("latitude", number(s, "latitude"));
			site.addProperty("longitude", number(s, "longitude"));
			site.addProperty("recommand", (int) number(s, "recommand"));
			site.addProperty("recommand_descript", str(s, "recommand_descript"));
			site.addProperty("recordtime", (long) number(s, "recordtime"));
			site.addProperty("town", (int) number(s, "town"));
			JsonArray photos = new JsonArray();
			for (JsonElement p : arr(s, "photos")) {
				JsonObject photo = photo(p.getAsJsonObject(), u);
				if (photo != null)
					photos.add(photo);
			}
			site.add("photos", photos);
			t.sites.add(site);
		}
		trips.add(t);
		return ok();
	}

	private Upload upload(Req r) {
		Upload u = pending.get(r.get("upload_key"));
		if (u == null || u.ownerId != r.me.id)
			throw new Fail(16);
		if (u.published)
			throw new Fail(18);
		return u;
	}

	/** An uploaded photo with its key replaced by the file's URL, or null without a file. */
	private JsonObject photo(JsonObject p, Upload u) {
		String url = u.files.get(str(p, "file"));
		if (url == null)
			return null;
		JsonObject photo = new JsonObject();
		photo.addProperty("file", url);
		photo.addProperty("latitude", number(p, "latitude"));
		photo.addProperty("longitude", number(p, "longitude"));
		photo.addProperty("date", (long) number(p, "date"));
		return photo;
	}

	/** trip_data, as TripDetailsActivity_AMap / _GMap getMainDetailsData read it. */
	private Map<String, Object> tripData(Trip t, Member me) {
		Member o = member(t.ownerId);
		int stars = 0, saved = 0;
		for (Entry f : of(flowers, t.id))
			stars += f.count;
		for (Collect c : collects) {
			if (c.tripId == t.id)
				saved++;
		}
		JsonArray sites = new JsonArray();
		for (JsonElement e : t.sites) {
			JsonObject site = e.getAsJsonObject().deepCopy();
			site.addProperty("total_user", String.valueOf(of(reviews, site.get("site_id").getAsInt()).size()));
			sites.add(site);
		}
		return map("trip_id", t.id, "owner_id", o.id, "owner_nickname", o.get("nickname"), "owner_avatar_path",
				o.get("avatar_path"), "owner_group_id", o.group, "owner_post_trip", tripsOf(o).size(), "owner_reviews",
				reviewsBy(o), "owner_befollow", fansOf(o).size(), "owner_follow", o.follows.size(), "owner_postcard", 0,
				"owner_following", following(me, o), "title", t.title(), "flowers", String.valueOf(stars), "comments",
				String.valueOf(of(comments, t.id).size()), "follow_trip_count", saved, "postcards", "0", "collect_id",
				collectId(me, t), "main_page", t.mainPage, "sites", sites);
	}

	/** The trip list (TripListActivity), see tools/CONTRACTS.md: newest first, PAGE at most. */
	private Object tripList(Req r) {
		int mode = r.num("search_trip");
		String value = r.get("search_value").trim();
		List<Trip> found = new ArrayList<Trip>();
		for (Trip t : trips) {
			if (matches(t, mode, value, r.me))
				found.add(t);
		}
		List<Trip> page = page(found, r.num("trip_id"), !r.get("older").equals("0"));
		if (page.size() > 1 && page.get(0).id < page.get(1).id)
			Collections.reverse(page);
		List<Object> out = list();
		for (Trip t : page) {
			Member o = member(t.ownerId);
			List<Object> towns = list(), titles = list();
			long min = Long.MAX_VALUE, max = Long.MIN_VALUE;
			for (JsonElement e : t.sites) {
				JsonObject site = e.getAsJsonObject();
				towns.add(site.get("town").getAsInt());
				titles.add(str(site, "title"));
				min = Math.min(min, site.get("recordtime").getAsLong());
				max = Math.max(max, site.get("recordtime").getAsLong());
			}
			out.add(map("trip_id", t.id, "title", t.title(), "photo_path", t.cover(), "owner_id", o.id,
					"owner_nickname", o.get("nickname"), "owner_avatar_path", o.get("avatar_path"), "owner_following",
					following(r.me, o), "owner_group_id", o.group, "town", towns, "sites", titles, "labels",
					arr(t.mainPage, "labels"), "recordtime", t.time, "min_recordtime", towns.isEmpty() ? t.time : min,
					"max_recordtime", towns.isEmpty() ? t.time : max, "recordtime_interval", (int) (t.time - now())));
		}
		// the newest app version: a setting read on each answer, so a running server can announce one
		return ok("trips", out, "latest_client_version",
				System.getProperty("server.latest_client_version", "1.0.0"), "mods", mods);
	}

	/** search_trip modes: params/Constants DO_GET_NEW_TRIP -1, DO_SEARCH_LABEL 0 … DO_SEARCH_OWNER 4. */
	private boolean matches(Trip t, int mode, String value, Member me) {
		switch (mode) {
		case 0:
			return arr(t.mainPage, "labels").contains(new JsonPrimitive(value));
		case 1:
			return t.title().toLowerCase(Locale.ROOT).contains(value.toLowerCase(Locale.ROOT));
		case 2:
			for (JsonElement e : t.sites) {
				if (!value.isEmpty() && townName(e.getAsJsonObject()).contains(value))
					return true;
			}
			return false;
		case 3:
			return collectId(me, t) >= 0;
		case 4:
			return String.valueOf(t.ownerId).equals(value);
		default:
			return true;
		}
	}

	/** A site's town index names an entry of county_array_tw (sites in Taiwan) or county_array_cn. */
	private String townName(JsonObject site) {
		double lat = site.get("latitude").getAsDouble(), lng = site.get("longitude").getAsDouble();
		List<String> counties = lat > 21.5 && lat < 26.5 && lng > 118 && lng < 122.5 ? countiesTw : countiesCn;
		int town = site.get("town").getAsInt();
		return town >= 0 && town < counties.size() ? counties.get(town) : "";
	}

	private Object sharePage(Req r) {
		Trip t = trip(r.num("trip_id"));
		String page = base + "/share/" + t.id;
		return ok("command", member(t.ownerId).get("nickname") + "'s trip \"" + t.title() + "\" on Zalmerix: " + page,
				"page", page);
	}

	private void sharePageHtml(HttpExchange ex, String id) throws IOException {
		Trip t = null;
		for (Trip trip : trips) {
			if (String.valueOf(trip.id).equals(id))
				t = trip;
		}
		if (t == null) {
			send(ex, 404, "text/plain", "no such trip".getBytes(StandardCharsets.UTF_8));
			return;
		}
		StringBuilder html = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
				.append(html(t.title())).append("</title></head><body><h1>").append(html(t.title()))
				.append("</h1><p>").append(html(member(t.ownerId).get("nickname"))).append("</p><img src=\"")
				.append(t.cover()).append("\" width=\"320\"><p>").append(html(str(t.mainPage, "descript"))).append("</p>");
		for (JsonElement e : t.sites) {
			JsonObject site = e.getAsJsonObject();
			html.append("<h2>").append(html(str(site, "title"))).append("</h2><p>").append(html(str(site, "address")))
					.append("</p><p>").append(html(str(site, "recommand_descript"))).append("</p>");
			for (JsonElement p : arr(site, "photos"))
				html.append("<img src=\"").append(str(p.getAsJsonObject(), "file")).append("\" width=\"160\">");
		}
		send(ex, 200, "text/html; charset=UTF-8", html.append("</body></html>").toString().getBytes(StandardCharsets.UTF_8));
	}

	// ---- comments, flowers, reviews, saved trips

	private Object sendComment(Req r) {
		Trip t = trip(r.num("trip_id"));
		add(comments, t.id, r.me, 0, r.get("descript"));
		notice(t.ownerId, NOTICE_COMMENT, t.id, r.me.id);
		return ok();
	}

	/** user_send_flower: 0 may send, 1 has sent, 2 may not (the owner). */
	private Object tripFlower(Req r) {
		Trip t = trip(r.num("trip_id"));
		int stars = 0;
		for (Entry f : of(flowers, t.id))
			stars += f.count;
		int state = t.ownerId == r.me.id ? 2 : sentBy(flowers, t.id, r.me) != null ? 1 : 0;
		return ok("title", t.title(), "send_flower_count", String.valueOf(stars), "user_send_flower", state);
	}

	private Object sendFlower(Req r) {
		Trip t = trip(r.num("trip_id"));
		if (t.ownerId == r.me.id)
			throw new Fail(10);
		if (sentBy(flowers, t.id, r.me) != null)
			throw new Fail(9);
		add(flowers, t.id, r.me, r.num("send_flower_count"), "");
		notice(t.ownerId, NOTICE_FLOWER, t.id, r.me.id);
		return ok();
	}

	/** Counts are 0-10 (stars x 2); owner_count is the owner's own rating of the site. */
	private Object siteReviews(Req r) {
		int siteId = r.num("site_id");
		Trip t = tripOfSite(siteId);
		JsonObject site = null;
		for (JsonElement e : t.sites) {
			if (e.getAsJsonObject().get("site_id").getAsInt() == siteId)
				site = e.getAsJsonObject();
		}
		Entry mine = sentBy(reviews, siteId, r.me);
		int total = 0;
		for (Entry e : of(reviews, siteId))
			total += e.count;
		return ok("title", str(site, "title"), "owner_count", site.get("recommand").getAsInt(), "user_count",
				mine == null ? 0 : mine.count, "user_send_reviews", t.ownerId == r.me.id ? 2 : mine != null ? 1 : 0,
				"total_count", total, "total_user", of(reviews, siteId).size());
	}

	private Object sendReview(Req r) {
		int siteId = r.num("site_id");
		if (tripOfSite(siteId).ownerId == r.me.id)
			throw new Fail(10);
		if (sentBy(reviews, siteId, r.me) != null)
			throw new Fail(9);
		add(reviews, siteId, r.me, r.num("count"), r.get("descript"));
		return ok();
	}

	/** Full (COLLECT_LIMIT): 21, unless remove_old_trip=1, which drops the oldest saved trip. */
	private Object collectAdd(Req r) {
		Trip t = trip(r.num("trip_id"));
		if (collectId(r.me, t) >= 0)
			throw new Fail(19);
		List<Collect> mine = new ArrayList<Collect>();
		for (Collect c : collects) {
			if (c.userId == r.me.id)
				mine.add(c);
		}
		String removed = "";
		if (mine.size() >= COLLECT_LIMIT) {
			if (!r.get("remove_old_trip").equals("1"))
				throw new Fail(21);
			collects.remove(mine.get(0));
			removed = String.valueOf(mine.get(0).id);
		}
		Collect c = new Collect();
		c.id = newId();
		c.userId = r.me.id;
		c.tripId = t.id;
		collects.add(c);
		return ok("collect_id", c.id, "remove_collect_id", removed);
	}

	private Object collectDel(Req r) {
		int id = r.num("collect_id");
		for (Collect c : collects) {
			if (c.id == id && c.userId == r.me.id) {
				collects.remove(c);
				return ok("collect_id", id);
			}
		}
		throw new Fail(20);
	}

	// ---- notices

	/** One unread notice a receiver, type and trip; later events raise its ref_count. */
	private void notice(int userId, int type, int tripId, int fromId) {
		if (userId == fromId)
			return;
		Notice n = null;
		for (Notice old : notices) {
			if (old.userId == userId && old.type == type && old.tripId == tripId && old.received == 0)
				n = old;
		}
		if (n == null) {
			n = new Notice();
			n.userId = userId;
			n.type = type;
			n.tripId = tripId;
		}
		notices.remove(n);
		notices.add(n);
		n.refCount++;
		n.refUser = fromId;
		n.created = now();
	}

	/** Newest first. */
	private Object noticeList(Req r) {
		List<Object> out = list();
		for (int i = notices.size() - 1; i >= 0; i--) {
			Notice n = notices.get(i);
			if (n.userId != r.me.id)
				continue;
			Member from = member(n.refUser);
			Trip t = null;
			for (Trip trip : trips) {
				if (trip.id == n.tripId)
					t = trip;
			}
			out.add(map("notice_type", n.type, "create_time", n.created, "receive_time", n.received, "ref_count",
					n.refCount, "ref_user", map("user_id", from.id, "nickname", from.get("nickname")), "trip_data",
					map("trip_id", n.tripId, "photo_path", t == null ? "" : t.cover(), "title",
							t == null ? "" : t.title())));
		}
		return ok("notices", out);
	}

	private Object noticeMarkRead(Req r) {
		long now = now();
		for (Notice n : notices) {
			if (n.userId == r.me.id && n.tripId == r.num("trip_id") && n.type == r.num("notice_type") && n.received == 0)
				n.received = now;
		}
		return ok("notice_type", r.num("notice_type"), "receive_time", now);
	}

	// ---- state helpers

	private int newId() {
		return ++lastId;
	}

	private Member newMember(String login, String password) {
		Member m = new Member();
		m.id = newId();
		m.login = login;
		m.password = password;
		m.joined = now();
		members.add(m);
		return m;
	}

	private Member byLogin(String login) {
		for (Member m : members) {
			if (m.login.equalsIgnoreCase(login.trim()))
				return m;
		}
		return null;
	}

	private Member member(int id) {
		for (Member m : members) {
			if (m.id == id)
				return m;
		}
		throw new Fail(12);
	}

	private List<Member> fansOf(Member t) {
		List<Member> fans = new ArrayList<Member>();
		for (Member m : members) {
			if (m.follows.contains(t.id))
				fans.add(m);
		}
		return fans;
	}

	private static int following(Member me, Member t) {
		return me.follows.contains(t.id) ? 1 : 0;
	}

	private static Map<String, Object> brief(Member m) {
		return map("avatar_path", m.get("avatar_path"), "group_id", m.group, "nickname", m.get("nickname"), "user_id", m.id);
	}

	private Trip trip(int id) {
		for (Trip t : trips) {
			if (t.id == id)
				return t;
		}
		throw new Fail(12);
	}

	private List<Trip> tripsOf(Member m) {
		List<Trip> out = new ArrayList<Trip>();
		for (Trip t : trips) {
			if (t.ownerId == m.id)
				out.add(t);
		}
		return out;
	}

	private Trip tripOfSite(int siteId) {
		for (Trip t : trips) {
			for (JsonElement e : t.sites) {
				if (e.getAsJsonObject().get("site_id").getAsInt() == siteId)
					return t;
			}
		}
		throw new Fail(12);
	}

	/** The caller's collect_id for the trip, or -1. */
	private int collectId(Member me, Trip t) {
		for (Collect c : collects) {
			if (c.userId == me.id && c.tripId == t.id)
				return c.id;
		}
		return -1;
	}

	private int reviewsBy(Member m) {
		int n = 0;
		for (Entry e : reviews) {
			if (e.senderId == m.id)
				n++;
		}
		return n;
	}

	private void add(List<Entry> list, int target, Member sender, int count, String descript) {
		Entry e = new Entry();
		e.id = newId();
		e.target = target;
		e.senderId = sender.id;
		e.count = count;
		e.descript = descript;
		e.time = now();
		list.add(e);
	}

	private static List<Entry> of(List<Entry> list, int target) {
		List<Entry> out = new ArrayList<Entry>();
		for (Entry e : list) {
			if (e.target == target)
				out.add(e);
		}
		return out;
	}

	private static Entry sentBy(List<Entry> list, int target, Member m) {
		for (Entry e : of(list, target)) {
			if (e.senderId == m.id)
				return e;
		}
		return null;
	}

	private List<Object> entries(List<Entry> page, String idName) {
		List<Object> out = list();
		for (Entry e : page) {
			Member s = member(e.senderId);
			out.add(map(idName, e.id, "recordtime_interval", e.time - now(), "sender_id", s.id, "sender_nickname",
					s.get("nickname"), "sender_avatar_path", s.get("avatar_path"), "sender_group_id", s.group, "count",
					e.count, "descript", e.descript));
		}
		return out;
	}

	/**
	 * Paging by id (items in ascending id order): older -> ids below the anchor, highest first;
	 * newer -> ids above it, lowest first (the app puts each at the top). Anchor -1: the newest.
	 */
	private static <T extends Item> List<T> page(List<T> items, int anchor, boolean older) {
		List<T> out = new ArrayList<T>();
		if (older || anchor < 0) {
			for (int i = items.size() - 1; i >= 0 && out.size() < PAGE; i--) {
				if (anchor < 0 || items.get(i).id < anchor)
					out.add(items.get(i));
			}
		} else {
			for (int i = 0; i < items.size() && out.size() < PAGE; i++) {
				if (items.get(i).id > anchor)
					out.add(items.get(i));
			}
		}
		return out;
	}

	/** Writes an uploaded file to the temporary folder and returns its URL. */
	private String save(String name, String originalName, byte[] content) {
		String ext = originalName != null && originalName.lastIndexOf('.') > 0
				? originalName.substring(originalName.lastIndexOf('.')).toLowerCase(Locale.ROOT) : ".jpg";
		name = name.replaceAll("[^\\w.-]", "_") + ext;
		try {
			Files.write(new File(uploads, name).toPath(), content);
		} catch (IOException e) {
			throw new Fail(11);
		}
		return base + "/files/" + name;
	}

	private String token(int bytes) {
		byte[] b = new byte[bytes];
		random.nextBytes(b);
		StringBuilder s = new StringBuilder();
		for (byte x : b)
			s.append(String.format("%02x", x));
		return s.toString();
	}

	// ---- plain helpers

	static Map<String, Object> map(Object... keysAndValues) {
		Map<String, Object> m = new LinkedHashMap<String, Object>();
		for (int i = 0; i < keysAndValues.length; i += 2)
			m.put((String) keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	static List<Object> list(Object... values) {
		return new ArrayList<Object>(Arrays.asList(values));
	}

	private static Map<String, Object> ok(Object... keysAndValues) {
		Map<String, Object> m = map("status", 0);
		m.putAll(map(keysAndValues));
		return m;
	}

	private static long now() {
		return System.currentTimeMillis() / 1000;
	}

	private static String md5(String s) {
		try {
			StringBuilder hex = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(s.getBytes(StandardCharsets.UTF_8)))
				hex.append(String.format("%02x", b));
			return hex.toString();
		} catch (NoSuchAlgorithmException e) {
			throw new IllegalStateException(e);
		}
	}

	/** A string member (the path of keys ends with it), or "". */
	private static String str(JsonObject o, String... keys) {
		for (int i = 0; i < keys.length - 1; i++)
			o = obj(o, keys[i]);
		JsonElement e = o.get(keys[keys.length - 1]);
		return e == null || !e.isJsonPrimitive() ? "" : e.getAsString();
	}

	/** A number sent as a number or as text (the upload JSON sends text), or 0. */
	private static double number(JsonObject o, String key) {
		try {
			return Double.parseDouble(str(o, key).trim());
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	private static JsonObject obj(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonObject() ? e.getAsJsonObject() : new JsonObject();
	}

	private static JsonArray arr(JsonObject o, String key) {
		JsonElement e = o.get(key);
		return e != null && e.isJsonArray() ? e.getAsJsonArray() : new JsonArray();
	}

	private static String html(String s) {
		return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
	}

	private static String read(File f) throws IOException {
		return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
	}

	private static List<String> xmlArray(String xml, String name) {
		Matcher m = Pattern.compile("name=\"" + name + "\"[^>]*>(.*?)</string-array>", Pattern.DOTALL).matcher(xml);
		List<String> items = new ArrayList<String>();
		if (m.find()) {
			Matcher item = Pattern.compile("<item>([^<]*)</item>").matcher(m.group(1));
			while (item.find())
				items.add(item.group(1).trim());
		}
		return items;
	}

	private static Map<String, String> form(String raw) {
		Map<String, String> m = new HashMap<String, String>();
		if (raw == null || raw.isEmpty())
			return m;
		for (String pair : raw.split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0)
				m.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
						URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
		}
		return m;
	}

	private static void json(HttpExchange ex, Object answer) throws IOException {
		send(ex, 200, "application/json; charset=UTF-8", GSON.toJson(answer).getBytes(StandardCharsets.UTF_8));
	}

	private static void file(HttpExchange ex, File f) throws IOException {
		String name = f.getName().toLowerCase(Locale.ROOT);
		if (!f.isFile() || f.getPath().contains("..")) {
			send(ex, 404, "text/plain", "not found".getBytes(StandardCharsets.UTF_8));
			return;
		}
		send(ex, 200, name.endsWith(".png") ? "image/png" : name.endsWith(".html") ? "text/html; charset=UTF-8"
				: name.endsWith(".jpg") || name.endsWith(".jpeg") ? "image/jpeg" : "application/octet-stream",
				Files.readAllBytes(f.toPath()));
	}

	private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
		ex.getResponseHeaders().set("Content-Type", type);
		ex.sendResponseHeaders(code, body.length == 0 ? -1 : body.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(body);
		}
	}

	// ---- state

	private static class Req {
		final Map<String, String> p = new HashMap<String, String>();
		final Map<String, byte[]> files = new HashMap<String, byte[]>();
		final Map<String, String> fileNames = new HashMap<String, String>();
		String sessionId;
		Member me;

		String get(String key) {
			String v = p.get(key);
			return v == null ? "" : v;
		}

		int num(String key) {
			try {
				return Integer.parseInt(get(key).trim());
			} catch (NumberFormatException e) {
				return -1;
			}
		}
	}

	/** An answer of just this status. */
	private static class Fail extends RuntimeException {
		final int status;

		Fail(int status) {
			super(null, null, false, false);
			this.status = status;
		}
	}

	private static class Member {
		int id, group;
		String login, password, machineId;
		boolean resetPassword;
		long joined;
		/** nickname, avatar_path, background_path and each api_update_* field */
		final Map<String, String> info = new HashMap<String, String>();
		final Set<Integer> follows = new LinkedHashSet<Integer>();

		String get(String key) {
			String v = info.get(key);
			return v == null ? "" : v;
		}
	}

	private static class Session {
		String key;
		int userId;
		long sequence;
	}

	private static class Upload {
		int ownerId;
		boolean published;
		JsonObject main;
		/** photo key -> URL */
		final Map<String, String> files = new HashMap<String, String>();
	}

	private static class Item {
		int id;
	}

	private static class Trip extends Item {
		int ownerId;
		long time;
		/** {title, descript, partners, labels (server label ids), photo:{file: cover URL, …}} */
		JsonObject mainPage;
		/** [{site_id, title, address, latitude, longitude, recommand, recommand_descript, recordtime, town, photos:[{file: URL, …}]}] */
		final JsonArray sites = new JsonArray();

		String title() {
			return str(mainPage, "title");
		}

		String cover() {
			return str(mainPage, "photo", "file");
		}
	}

	/** A comment, flower or review: target is the trip_id (site_id for reviews). */
	private static class Entry extends Item {
		int target, senderId, count;
		long time;
		String descript;
	}

	private static class Collect {
		int id, userId, tripId;
	}

	private static class Notice {
		int userId, type, tripId, refUser, refCount;
		long created, received;
	}
}
