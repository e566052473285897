// Stand-in for the provider's servers (service.example, voip.provider.example, api.smsgateway.example,
// voip.voiceservice.example, update.service.example; stubs/hosts points them at this machine).
// Accounts, recharge cards and app releases come from the data files beside it; SMS codes and
// callbacks are printed, not sent. Run alone from the project's root: java stubs/server/VoipServer.java
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDate;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Random;

/**
 * Each request is parsed into a query map, sent by path to one handler under the class lock, and
 * answered as text; handlers change the loaded maps and smsCodes in memory, so opened accounts,
 * used cards and new passwords last only until the process ends.
 */
public class VoipServer {
	// phone -> password, balance, valid until; card number -> password, balance, valid until;
	// appid -> latest versionCode, versionName, notes, download link
	static final Map<String, String[]> accounts = load("accounts.txt"), cards = load("cards.txt"), apps = load("apps.txt");
	/**
	 * Keeps only the latest code per phone and is never cleared, so a code keeps working for later
	 * logins until sms sends another.
	 */
	static final Map<String, String> smsCodes = new HashMap<>();
	static final Random random = new Random();
	static HttpServer server;

	public static void main(String[] args) throws IOException {
		start();
		System.out.println("provider stand-in on port 80");
	}

	/**
	 * Does nothing when a server already runs; stop clears the field so a later start binds port
	 * 80 again.
	 */
	public static synchronized void start() throws IOException {
		if (server != null)
			return;
		server = HttpServer.create(new InetSocketAddress(80), 0);
		server.createContext("/", VoipServer::handle);
		server.start();
	}

	public static synchronized void stop() {
		server.stop(0);
		server = null;
	}

	/**
	 * Runs during class initialisation with a path relative to the working directory, so a missing
	 * file fails the class load. A line "K a b c" gives K mapped to [a, b, c]; a later duplicate
	 * key replaces the earlier, and no field can hold a space.
	 */
	static Map<String, String[]> load(String name) {
		Map<String, String[]> rows = new HashMap<>();
		try {
			for (String line : Files.readAllLines(Path.of("stubs/server", name)))
				if (!line.isBlank() && !line.startsWith("#")) {
					String[] f = line.trim().split("\\s+");
					rows.put(f[0], Arrays.copyOfRange(f, 1, f.length));
				}
		} catch (IOException e) {
			throw new IllegalStateException(e);
		}
		return rows;
	}

	static void handle(HttpExchange ex) throws IOException {
		Map<String, String> q = new HashMap<>();
		String query = ex.getRequestURI().getRawQuery();
		// Only values are URL-decoded; a pair without "=" maps to the empty string and a repeated
		// key keeps its last value, so "phone=1&code" gives code "".
		for (String pair : query == null ? new String[0] : query.split("&")) {
			String[] kv = pair.split("=", 2);
			q.put(kv[0], kv.length > 1 ? URLDecoder.decode(kv[1], StandardCharsets.UTF_8) : "");
		}
		String answer;
		// Handlers change the shared maps and Random, so one lock, also held by start and stop,
		// runs them one at a time.
		synchronized (VoipServer.class) {
			switch (ex.getRequestURI().getPath()) {
			case "/app/sms.php": answer = sms(q.get("phone")); break;
			case "/app/login.php": answer = login(q.get("phone"), q.get("code")); break;
			case "/API/Ser/S_REG_SMS_getSMS.aspx": answer = registrationSms(q.get("appid"), q.get("phone")); break;
			case "/app/addaccount.php": answer = addAccount(q.get("regnum"), q.get("cardno"), q.get("addpwd")); break;
			case "/app/queryaccount.php": answer = queryAccount(q.get("regnum")); break;
			case "/app/dwz.php": answer = shortLink(q.get("phone")); break;
			case "/API/Ser/S_Update.aspx": answer = update(q.get("appid"), q.get("ver")); break;
			case "/app/callback.php": answer = callback(q.get("phone"), q.get("called")); break;
			case "/app/changepwd.php": answer = changePassword(q.get("regnum"), q.get("oldpwd"), q.get("newpwd")); break;
			default: answer = null;
			}
		}
		if (answer == null) {
			ex.sendResponseHeaders(404, -1);
		} else {
			byte[] body = answer.getBytes(StandardCharsets.UTF_8);
			// Tagged answers start with "<" and go out as XML; update's pipe-separated answers and
			// the bare 0 or 1 go out as plain text.
			ex.getResponseHeaders().set("Content-Type", (answer.startsWith("<") ? "text/xml" : "text/plain") + "; charset=utf-8");
			ex.sendResponseHeaders(200, body.length);
			ex.getResponseBody().write(body);
		}
		ex.close();
	}

	/**
	 * ret(0, "ok") gives <Ret>0</Ret><Msg>ok</Msg>.
	 */
	static String ret(int ret, String msg) {
		return "<Ret>" + ret + "</Ret><Msg>" + msg + "</Msg>";
	}

	static String sms(String phone) {
		if (!accounts.containsKey(phone))
			return ret(2, "该号码尚未开户");
		// Zero-padded to six digits, so 4217 becomes 004217.
		String code = String.format("%06d", random.nextInt(1000000));
		smsCodes.put(phone, code);
		System.out.println("SMS to " + phone + ": code " + code);
		return ret(0, "验证码已发送");
	}

	static String login(String phone, String code) {
		String[] account = accounts.get(phone);
		if (account == null)
			return ret(3, "该号码尚未开户");
		// Accepts either the latest texted code or the stored password; an unknown phone answers
		// Ret 3 here but Ret 2 in sms.
		if (code.equals(smsCodes.get(phone)) || code.equals(account[0]))
			return ret(0, "登录成功");
		return ret(2, "验证码或密码错误");
	}

	static String registrationSms(String appid, String phone) {
		// Only the appid and an exactly 11-digit phone are checked; accounts are not consulted.
		if (!apps.containsKey(appid) || phone == null || !phone.matches("\\d{11}"))
			return "0";
		System.out.println("SMS to " + phone + ": registration for " + appid);
		return "1";
	}

	/**
	 * On success the card is removed, so it opens one account only, and the account takes the card
	 * password, balance and validity.
	 */
	static String addAccount(String phone, String cardNo, String cardPassword) {
		String[] card = cards.get(cardNo);
		if (card == null || !card[0].equals(cardPassword) || phone == null || !phone.matches("\\d{11}")
				|| accounts.containsKey(phone))
			return ret(1, "无效的注册卡或号码已开户");
		cards.remove(cardNo);
		accounts.put(phone, new String[] { cardPassword, card[1], card[2] });
		return ret(0, "开户成功");
	}

	static String queryAccount(String phone) {
		String[] account = accounts.get(phone);
		if (account == null)
			return ret(1, "该号码尚未开户");
		// An account [pw, 10, D] answers <Ret>0</Ret><Val>10</Val><valid>D</valid>.
		return "<Ret>0</Ret><Val>" + account[1] + "</Val><valid>" + account[2] + "</valid>";
	}

	static String shortLink(String phone) {
		if (!accounts.containsKey(phone))
			return ret(1, "该号码尚未开户");
		// The phone's digits are read as one number and rewritten in base 36, where 36 would
		// become 10.
		return "<Ret>0</Ret><Val>http://service.example/t/" + Long.toString(Long.parseLong(phone), 36) + "</Val>";
	}

	static String update(String appid, String ver) {
		String[] app = apps.get(appid);
		if (app == null)
			return "1|0|未知的应用";
		// With versionCode 5, a ver of 5 or 6 is up to date, while 4, abc or no ver gets
		// 0|1|name|notes|link.
		if (ver != null && ver.matches("\\d+") && Integer.parseInt(ver) >= Integer.parseInt(app[0]))
			return "0|0|已是最新版本";
		return "0|1|" + app[1] + "|" + app[2] + "|" + app[3];
	}

	static String callback(String phone, String called) {
		String[] account = accounts.get(phone);
		if (account == null)
			return ret(1, "该号码尚未开户");
		// Refuses in order an unknown phone, a balance of zero or less, then a validity day before
		// today, so the last day still works; validity must be a yyyy-MM-dd date, and nothing is
		// charged.
		if (Double.parseDouble(account[1]) <= 0)
			return ret(1, "余额不足，请充值");
		if (LocalDate.parse(account[2]).isBefore(LocalDate.now()))
			return ret(1, "账户已过期");
		System.out.println("callback: ringing " + phone + ", then " + called);
		return ret(0, "回拨成功");
	}

	static String changePassword(String phone, String oldPassword, String newPassword) {
		String[] account = accounts.get(phone);
		if (account == null || !account[0].equals(oldPassword))
			return ret(1, "原密码错误");
		// Changes the array held in the map, so the new password works at once but never reaches
		// accounts.txt.
		account[0] = newPassword;
		return ret(0, "修改成功");
	}
}
