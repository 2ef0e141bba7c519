/*
 * Stand-in for the club back end that the app calls (the app's own server can't be had): a small
 * working replacement on the JDK's HTTP server, data kept in memory and seeded from seed.json.
 * Every host the app names is this one server (see HttpUtil.url and the server.url setting); a
 * request is routed by the last segment of its path. Each area's endpoints live in their own *Api
 * class. Answers are the app's own entity classes written by JsonOperate's mapper.
 */
package com.tornedex.stub;

import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.fasterxml.jackson.databind.node.ObjectNode;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.tornedex.entity.BusinessCardTypeInfo;
import com.tornedex.entity.BusinessQueryMemberInfo;
import com.tornedex.entity.MemberCardDetail;
import com.tornedex.entity.ResponseMessage;
import com.tornedex.util.JsonOperate;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

public class Backend {

	/** One request: its query parameters (names matched without case) and body. */
	public static class Request {
		public final Map<String, String> params = new TreeMap<>(String.CASE_INSENSITIVE_ORDER);
		public byte[] body;
		public String path;

		public String param(String name) {
			return params.get(name);
		}

		public int intParam(String name, int otherwise) {
			try {
				return Integer.parseInt(params.get(name).trim());
			} catch (Exception e) {
				return otherwise;
			}
		}
	}

	/** An endpoint: answers an entity (written as JSON), a String (plain text) or bytes. */
	public interface Endpoint {
		Object answer(Request r) throws Exception;
	}

	public static final ObjectMapper MAPPER = JsonOperate.mapper;

	private final HttpServer server;
	private final Map<String, Endpoint> endpoints = new HashMap<>();
	private final Map<String, List<?>> lists = new HashMap<>();
	private final Map<String, byte[]> pictures = new HashMap<>();
	/** Operators signed in, as "businessCode/userName". */
	public final Set<String> sessions = new HashSet<>();
	private ObjectNode seed;

	public Backend(int port) throws IOException {
		reset();
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", this::handle);
		LoginApi.register(this);
		VerifyApi.register(this);
		MemberApi.register(this);
		CardApi.register(this);
		StatisticsApi.register(this);
		StaffApi.register(this);
		CourseApi.register(this);
		GroupApi.register(this);
		ActivityApi.register(this);
		ShareApi.register(this);
		on("upload", r -> {
			String name = pictures.size() + 1 + "_" + r.param("name");
			pictures.put(name, r.body);
			return url() + "/pic/" + name;
		});
		server.start();
	}

	/** The origin that requests reach, e.g. http://127.0.0.1:8080. */
	public String url() {
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	/** Puts the data back as seed.json has it. */
	public synchronized void reset() throws IOException {
		try (InputStream in = Backend.class.getResourceAsStream("/seed.json")) {
			seed = (ObjectNode) MAPPER.readTree(in);
		}
		lists.clear();
		pictures.clear();
		sessions.clear();
	}

	public void on(String name, Endpoint endpoint) {
		endpoints.put(name, endpoint);
	}

	/** The business: its code, name and sign key. */
	public JsonNode business() {
		return seed.get("business");
	}

	public int businessCode() {
		return business().get("businessCode").asInt();
	}

	/**
	 * The stored records of one kind, read from seed.json's key of that name on first use; the
	 * list is the store itself, so adding to it or changing an element is kept.
	 */
	@SuppressWarnings("unchecked")
	public synchronized <T> List<T> list(String key, Class<T> type) {
		List<T> list = (List<T>) lists.get(key);
		if (list == null) {
			list = new ArrayList<>();
			JsonNode node = seed.get(key);
			if (node != null) {
				for (JsonNode item : node) {
					list.add(MAPPER.convertValue(item, type));
				}
			}
			lists.put(key, list);
		}
		return list;
	}

	/**
	 * The signed-in operator's session check: true when the request's business code and user
	 * name belong to an operator that has logged in and not out.
	 */
	public boolean signedIn(Request r) {
		return sessions.contains(r.param("BusinessCode") + "/" + r.param("UserName"));
	}

	// The stored data's kinds (seed.json's keys): "branches" BranchInfo, "operators" Operator,
	// "cardTypes" BusinessCardTypeInfo, "members" BusinessQueryMemberInfo (its userInfo, remark and
	// lastArriveTime; the cards are kept apart), "cards" MemberCardDetail, "trades" Trade.

	public Operator operator(String userName) {
		for (Operator op : list("operators", Operator.class)) {
			if (op.getUserName().equals(userName)) {
				return op;
			}
		}
		return null;
	}

	public BusinessCardTypeInfo cardType(String code) {
		for (BusinessCardTypeInfo t : list("cardTypes", BusinessCardTypeInfo.class)) {
			if (t.getCardTypeCode().equals(code)) {
				return t;
			}
		}
		return null;
	}

	public BusinessQueryMemberInfo member(int uid) {
		for (BusinessQueryMemberInfo m : list("members", BusinessQueryMemberInfo.class)) {
			if (m.getUid() == uid) {
				return m;
			}
		}
		return null;
	}

	public BusinessQueryMemberInfo memberByMobile(String mobile) {
		for (BusinessQueryMemberInfo m : list("members", BusinessQueryMemberInfo.class)) {
			if (m.getUserInfo().getMobile().equals(mobile)) {
				return m;
			}
		}
		return null;
	}

	public MemberCardDetail card(String cardNo) {
		for (MemberCardDetail c : list("cards", MemberCardDetail.class)) {
			if (c.getCardNo().equals(cardNo)) {
				return c;
			}
		}
		return null;
	}

	public List<MemberCardDetail> cardsOf(int uid) {
		List<MemberCardDetail> cards = new ArrayList<>();
		for (MemberCardDetail c : list("cards", MemberCardDetail.class)) {
			if (c.getUid() == uid) {
				cards.add(c);
			}
		}
		return cards;
	}

	/** The member as the app reads it: basic data, remark, last visit and the cards. */
	public BusinessQueryMemberInfo withCards(BusinessQueryMemberInfo m) {
		m.setCardInfo(cardsOf(m.getUid()));
		return m;
	}

	public static <T extends ResponseMessage> T status(T ack, int status, String message) {
		ack.setStatus(status);
		ack.setMessage(message);
		return ack;
	}

	public static ResponseMessage message(int status, String message) {
		return status(new ResponseMessage(), status, message);
	}

	/** The answer to a request from an operator who is not signed in. */
	public static <T extends ResponseMessage> T relogin(T ack) {
		return status(ack, 2, "登录已失效，请重新登录");
	}

	private void handle(HttpExchange ex) throws IOException {
		Request r = new Request();
		r.path = ex.getRequestURI().getPath();
		String query = ex.getRequestURI().getRawQuery();
		if (query != null) {
			for (String pair : query.split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		r.body = readAll(ex.getRequestBody());
		String type = ex.getRequestHeaders().getFirst("Content-Type");
		if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
			for (String pair : new String(r.body, StandardCharsets.UTF_8).split("&")) {
				int eq = pair.indexOf('=');
				if (eq > 0) {
					r.params.put(decode(pair.substring(0, eq)), decode(pair.substring(eq + 1)));
				}
			}
		}
		int code = 200;
		byte[] out;
		String contentType = "application/json; charset=utf-8";
		try {
			Object answer;
			synchronized (this) {
				if (r.path.startsWith("/pic/")) {
					answer = pictures.get(r.path.substring(5));
				} else {
					Endpoint e = endpoints.get(r.path.substring(r.path.lastIndexOf('/') + 1));
					answer = e == null ? null : e.answer(r);
				}
			}
			if (answer == null) {
				code = 404;
				out = new byte[0];
			} else if (answer instanceof byte[]) {
				contentType = "image/png";
				out = (byte[]) answer;
			} else if (answer instanceof String) {
				contentType = "text/plain; charset=utf-8";
				out = ((String) answer).getBytes(StandardCharsets.UTF_8);
			} else {
				out = MAPPER.writeValueAsBytes(answer);
			}
		} catch (Exception e) {
			e.printStackTrace();
			code = 500;
			out = String.valueOf(e).getBytes(StandardCharsets.UTF_8);
		}
		ex.getResponseHeaders().set("Content-Type", contentType);
		ex.sendResponseHeaders(code, out.length == 0 ? -1 : out.length);
		try (OutputStream os = ex.getResponseBody()) {
			os.write(out);
		}
	}

	private static String decode(String s) {
		try {
			return URLDecoder.decode(s, "UTF-8");
		} catch (Exception e) {
			return s;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buf = new byte[8192];
		for (int n; (n = in.read(buf)) > 0;) {
			out.write(buf, 0, n);
		}
		return out.toByteArray();
	}
}
