/*
 * Stand-in for the school's API server, which can't be had here.
 * It serves /APIS/V1/ on port 8000 of this machine (stubs/hosts points the app's host
 * names here) and does the work on data it holds in memory: one teacher with two
 * courses, their students and parents, homework with sign records, private messages,
 * quick replies and announcements. Every call but login and forgetpwd needs the token
 * that login gives, sent as "Cookie: access_token=...".
 * Run alone: java stubs/server/SchoolApiServer.java
 */
package stubs.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SchoolApiServer implements HttpHandler {
	public static final int PORT = 8000;
	public static final String ACCOUNT = "13800000000";
	public static final String FIRST_PASSWORD = "123456";
	public static final String REAL_NAME = "王丽";
	public static final String SCHOOL_NAME = "实验小学";
	private static SchoolApiServer running;

	public String password;
	public final Set<String> tokens = new HashSet<>();
	public final List<Map<String, Object>> courses = new ArrayList<>();
	public final List<Map<String, Object>> students = new ArrayList<>();
	public final List<Map<String, Object>> parents = new ArrayList<>();
	public final List<Map<String, Object>> homework = new ArrayList<>();
	public final List<Map<String, Object>> signs = new ArrayList<>();
	public final List<Map<String, Object>> messages = new ArrayList<>();
	public final List<Map<String, Object>> replies = new ArrayList<>();
	public final List<Map<String, Object>> quickReplies = new ArrayList<>();
	public final List<Map<String, Object>> notices = new ArrayList<>();
	private int nextId;

	/** Starts the server once in this process and gives it. */
	public static synchronized SchoolApiServer start() throws IOException {
		if (running == null) {
			SchoolApiServer server = new SchoolApiServer();
			server.seed();
			HttpServer http = HttpServer.create(
					new InetSocketAddress(InetAddress.getLoopbackAddress(), PORT), 0);
			http.createContext("/APIS/V1/", server);
			http.start();
			running = server;
		}
		return running;
	}

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("School API stand-in on http://127.0.0.1:" + PORT
				+ "/APIS/V1/ - teacher " + ACCOUNT + " / " + FIRST_PASSWORD);
	}

	/** Puts the school's starting data in place, dropping all that was there. */
	public synchronized void seed() {
		password = FIRST_PASSWORD;
		for (java.util.Collection<?> list : Arrays.asList(tokens, courses, students, parents, homework, signs,
				messages, replies, quickReplies, notices)) {
			list.clear();
		}
		nextId = 100;
		courses.add(row("id", "1", "name", "三年级一班 语文"));
		courses.add(row("id", "2", "name", "三年级二班 数学"));
		String[] studentNames = { "张小明", "李小红", "王小刚", "赵小雨", "陈小东" };
		String[] parentNames = { "张伟", "李强", "王军", "赵敏", "陈静" };
		for (int s = 1; s <= studentNames.length; s++) {
			students.add(row("id", s, "name", studentNames[s - 1], "course", s <= 3 ? "1" : "2"));
			parents.add(row("id", 10 + s, "real_name", parentNames[s - 1], "student", s));
		}
		parents.add(row("id", 20, "real_name", "刘芳", "student", 1));
		String[] lessons = { "古诗两首", "秋天的雨", "找春天", "小蝌蚪找妈妈", "乌鸦喝水",
				"司马光", "称象", "雪孩子", "加法练习", "乘法口诀" };
		for (int h = 1; h <= lessons.length; h++) {
			String id = String.valueOf(h);
			homework.add(row("id", id, "course", h <= 8 ? "1" : "2", "content", "第" + h + "课 " + lessons[h - 1],
					"journal", "抄写生字并背诵课文", "date", String.format("2026-12-%02d 08:00:00", h),
					"sign_limit", String.format("2026-12-%02d 23:59:59", h + 10)));
			for (Map<String, Object> student : studentsOf(homework.get(h - 1).get("course"))) {
				boolean signed = (h + (Integer) student.get("id")) % 2 == 0;
				signs.add(row("homework", id, "student", student.get("id"),
						"sign_date", signed ? String.format("2026-12-%02d 20:00:00", h) : "",
						"signatory", signed ? parentOf(student.get("id")).get("real_name") : ""));
			}
		}
		for (int m = 1; m <= 8; m++) {
			Map<String, Object> parent = parents.get((m - 1) % 5);
			Map<String, Object> student = find(students, "id", parent.get("student"));
			Map<String, Object> teacher = person(1, REAL_NAME);
			Map<String, Object> other = person(parent.get("id"), parent.get("real_name"));
			messages.add(row("id", String.valueOf(m), "content", "关于" + student.get("name") + "的学习情况（" + m + "）",
					"status", m % 3 == 0 ? "2" : "1", "post_time", String.format("2026-12-%02d 18:30:00", m),
					"sender", m % 2 == 1 ? other : teacher, "receiver", m % 2 == 1 ? teacher : other,
					"student", person(student.get("id"), student.get("name"))));
		}
		for (String content : new String[] { "收到，谢谢！", "好的，我会关注孩子的学习。", "请家长督促孩子按时完成作业。" }) {
			quickReplies.add(row("content", content));
		}
		String[] titles = { "期中考试安排", "寒假放假通知", "家长会通知", "冬季安全提示", "图书节活动",
				"运动会通知", "校园开放日", "期末复习计划" };
		for (int n = 1; n <= titles.length; n++) {
			notices.add(row("id", String.valueOf(n), "title", titles[n - 1],
					"post_time", String.format("2026-11-%02d 09:00:00", n * 3),
					"content", titles[n - 1] + "：请各位家长留意学校安排。"));
		}
	}

	@Override
	public synchronized void handle(HttpExchange exchange) throws IOException {
		int status = 200;
		String body;
		try {
			Map<String, String> form = form(exchange.getRequestURI().getRawQuery());
			form.putAll(form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
			String path = exchange.getRequestURI().getPath().substring("/APIS/V1/".length()).replaceFirst("/$", "");
			String cookie = exchange.getRequestHeaders().getFirst("Cookie");
			String token = cookie == null ? "" : cookie.replaceFirst(".*access_token=([^;]*).*", "$1");
			if (!path.equals("login") && !path.equals("forgetpwd") && !tokens.contains(token)) {
				throw refused(401, "请先登录");
			}
			body = json(route(path, form, token));
		} catch (Refused refused) {
			status = refused.status;
			body = refused.body;
		}
		byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", body.startsWith("{")
				? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
		exchange.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = exchange.getResponseBody()) {
			out.write(bytes);
		}
	}

	private Map<String, Object> route(String path, Map<String, String> form, String token) {
		String[] p;
		if (path.equals("login")) {
			if (!ACCOUNT.equals(form.get("USERNAME")) || !password.equals(form.get("PASSWORD"))) {
				throw refused(400, "账号或密码错误");
			}
			String given = UUID.randomUUID().toString();
			tokens.add(given);
			return row("message", "登录成功", "result",
					row("access_token", given, "real_name", REAL_NAME, "school_name", SCHOOL_NAME));
		} else if (path.equals("logout")) {
			tokens.remove(token);
			return row("message", "已退出登录");
		} else if (path.equals("changepwd")) {
			if (!password.equals(form.get("OLDPWD"))) {
				throw refused(400, "原密码错误");
			}
			password = form.get("NEWPWD");
			return row("message", "密码修改成功");
		} else if (path.equals("forgetpwd")) {
			if (!ACCOUNT.equals(form.get("USERNAME"))) {
				throw new Refused(404, "账号不存在");
			}
			password = String.format("%06d", new Random().nextInt(1000000));
			return row("message", "新密码已发送到您的手机[" + password + "]");
		} else if (path.equals("teacher/course/list")) {
			return rows("", courses);
		} else if ((p = match(path, "course/student/list/paginator/(\\w+)/(\\d+)/(\\d+)")) != null) {
			return page(studentsOf(p[0]), p[1], p[2]);
		} else if ((p = match(path, "parent/list/(\\d+)")) != null) {
			return rows("", select(parents, "student", Integer.valueOf(p[0])));
		} else if (path.equals("message/send")) {
			Map<String, Object> parent = find(parents, "id", Integer.valueOf(form.get("receiver_id")));
			Map<String, Object> student = find(students, "id", Integer.valueOf(form.get("student_id")));
			messages.add(row("id", String.valueOf(++nextId), "content", form.get("content"), "status", "1",
					"post_time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()),
					"sender", person(1, REAL_NAME), "receiver", person(parent.get("id"), parent.get("real_name")),
					"student", person(student.get("id"), student.get("name"))));
			return row("message", "私信发送成功");
		} else if ((p = match(path, "message/list/paginator/(\\d+)/(\\d+)")) != null) {
			return page(newestFirst(messages), p[0], p[1]);
		} else if (path.equals("message/quickreply/all")) {
			return rows("", quickReplies);
		} else if (path.equals("message/reply")) {
			String[] messageIds = form.get("message_id").split(",");
			String[] receiverIds = form.get("receiver_id").split(",");
			for (int i = 0; i < messageIds.length; i++) {
				find(messages, "id", messageIds[i]).put("status", "2");
				replies.add(row("message_id", messageIds[i], "receiver_id", receiverIds[i],
						"content", form.get("content")));
			}
			return row("message", "回复成功");
		} else if ((p = match(path, "noticelist/paginator//(\\d+)/(\\d+)")) != null) {
			List<Map<String, Object>> found = new ArrayList<>();
			for (Map<String, Object> notice : newestFirst(notices)) {
				if (((String) notice.get("title")).contains(form.getOrDefault("q", ""))) {
					found.add(notice);
				}
			}
			return page(found, p[0], p[1]);
		} else if ((p = match(path, "notice/(\\w+)")) != null) {
			return rows("", Arrays.asList(find(notices, "id", p[0])));
		} else if (path.equals("homework/teacher/add")) {
			for (String course : form.get("courses").split(",")) {
				Map<String, Object> added = row("id", String.valueOf(++nextId), "course", find(courses, "id", course).get("id"));
				homework.add(edit(added, form));
			}
			return row("message", "作业添加成功");
		} else if ((p = match(path, "homework/teacher/list/paginator/(\\w+)/(\\d+)/(\\d+)")) != null) {
			return page(newestFirst(select(homework, "course", p[0])), p[1], p[2]);
		} else if ((p = match(path, "homework/teacher/update/(\\w+)")) != null) {
			edit(find(homework, "id", p[0]), form);
			return row("message", "作业修改成功");
		} else if ((p = match(path, "homework/teacher/delete/(\\w+)")) != null) {
			homework.remove(find(homework, "id", p[0]));
			signs.removeAll(select(signs, "homework", p[0]));
			return row("message", "作业删除成功");
		} else if ((p = match(path, "homework/teacher/sign/list/(\\w+)")) != null) {
			List<Map<String, Object>> list = new ArrayList<>();
			for (Map<String, Object> student : studentsOf(find(homework, "id", p[0]).get("course"))) {
				List<Map<String, Object>> signed = select(select(signs, "homework", p[0]), "student", student.get("id"));
				list.add(row("student", student.get("name"),
						"sign_date", signed.isEmpty() ? "" : signed.get(0).get("sign_date"),
						"signatory", signed.isEmpty() ? "" : signed.get(0).get("signatory")));
			}
			return rows("", list);
		}
		throw refused(404, "接口不存在");
	}

	private static Map<String, Object> edit(Map<String, Object> work, Map<String, String> form) {
		for (String key : new String[] { "content", "journal", "date", "sign_limit" }) {
			work.put(key, form.get(key));
		}
		return work;
	}

	private List<Map<String, Object>> studentsOf(Object course) {
		return select(students, "course", course);
	}

	private Map<String, Object> parentOf(Object student) {
		return select(parents, "student", student).get(0);
	}

	private static Map<String, Object> person(Object id, Object name) {
		return row("id", String.valueOf(id), "name", name);
	}

	private static List<Map<String, Object>> select(List<Map<String, Object>> list, String key, Object value) {
		List<Map<String, Object>> found = new ArrayList<>();
		for (Map<String, Object> item : list) {
			if (value.equals(item.get(key))) {
				found.add(item);
			}
		}
		return found;
	}

	private static Map<String, Object> find(List<Map<String, Object>> list, String key, Object value) {
		List<Map<String, Object>> found = select(list, key, value);
		if (found.isEmpty()) {
			throw refused(404, "未找到 " + value);
		}
		return found.get(0);
	}

	private static List<Map<String, Object>> newestFirst(List<Map<String, Object>> list) {
		List<Map<String, Object>> sorted = new ArrayList<>(list);
		sorted.sort((a, b) -> Integer.parseInt((String) b.get("id")) - Integer.parseInt((String) a.get("id")));
		return sorted;
	}

	private static Map<String, Object> rows(String message, List<Map<String, Object>> rows) {
		return row("message", message, "result", row("rows", rows));
	}

	/** One page of the given size; pages_count follows from the whole list. */
	private static Map<String, Object> page(List<Map<String, Object>> list, String size, String page) {
		int n = Integer.parseInt(size);
		int from = Math.min((Integer.parseInt(page) - 1) * n, list.size());
		Map<String, Object> answer = rows("", list.subList(from, Math.min(from + n, list.size())));
		answer.put("paginator", row("pages_count", (list.size() + n - 1) / n));
		return answer;
	}

	private static String[] match(String path, String pattern) {
		Matcher m = Pattern.compile(pattern).matcher(path);
		if (!m.matches()) {
			return null;
		}
		String[] groups = new String[m.groupCount()];
		for (int i = 0; i < groups.length; i++) {
			groups[i] = m.group(i + 1);
		}
		return groups;
	}

	private static Map<String, String> form(String encoded) {
		Map<String, String> form = new HashMap<>();
		if (encoded != null) {
			for (String pair : encoded.split("&")) {
				String[] kv = pair.split("=", 2);
				if (!kv[0].isEmpty()) {
					form.put(URLDecoder.decode(kv[0], StandardCharsets.UTF_8),
							kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
				}
			}
		}
		return form;
	}

	private static Map<String, Object> row(Object... keysAndValues) {
		Map<String, Object> row = new LinkedHashMap<>();
		for (int i = 0; i < keysAndValues.length; i += 2) {
			row.put((String) keysAndValues[i], keysAndValues[i + 1]);
		}
		return row;
	}

	private static String json(Object value) {
		StringBuilder out = new StringBuilder();
		if (value instanceof Map) {
			for (Map.Entry<?, ?> entry : ((Map<?, ?>) value).entrySet()) {
				out.append(out.length() == 0 ? "{" : ",").append(json(entry.getKey())).append(':').append(json(entry.getValue()));
			}
			return out.length() == 0 ? "{}" : out.append('}').toString();
		} else if (value instanceof List) {
			for (Object item : (List<?>) value) {
				out.append(out.length() == 0 ? "[" : ",").append(json(item));
			}
			return out.length() == 0 ? "[]" : out.append(']').toString();
		} else if (value instanceof Number || value == null) {
			return String.valueOf(value);
		}
		for (char c : value.toString().toCharArray()) {
			out.append(c == '"' || c == '\\' ? "\\" + c : c < 0x20 ? String.format("\\u%04x", (int) c) : String.valueOf(c));
		}
		return "\"" + out + "\"";
	}

	private static Refused refused(int status, String message) {
		return new Refused(status, json(row("message", message)));
	}

	private static class Refused extends RuntimeException {
		final int status;
		final String body;

		Refused(int status, String body) {
			this.status = status;
			this.body = body;
		}
	}
}
