// Stand-in for the merchant platform, pay gateway and eID servers (ports 8090 and 80): part of stubs/java/stubserver.
package stubserver;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

/**
 * 服务端替身(stand-in, 只在本机运行和测试时使用): 商户平台 127.0.0.1:8090,
 * 支付网关与 eID 认证服务 127.0.0.1:80. 状态保存在内存中, 每次 start() 都从
 * stubs/seed.json(可用 -Dstub.seed 指定)重新加载; 所有应答都由请求和状态算出.
 * 启动: java -cp <编译输出和 fastjson> stubserver.StubServer
 */
public class StubServer {

	static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");

	/** 内存状态, 处理请求和重新加载时都对 StubServer.class 加锁 */
	static JSONObject seed;
	static JSONArray merchants, cashiers, transactions, messages, withdrawals, cards;
	/** 短信验证码; 放在系统属性里, 各个类加载器(如 Robolectric 的沙箱)看到的是同一份 */
	@SuppressWarnings("unchecked")
	static final Map<String, String> smsCodes = (Map<String, String>) System.getProperties()
			.computeIfAbsent("stubserver.smsCodes", k -> new ConcurrentHashMap<String, String>());
	static Map<String, Boolean> checkedPhones = new HashMap<>();
	static int orderSeq;

	/** 每个 JVM 只绑定一次端口; 之后的调用(可能来自另一个类加载器)只重新加载种子数据 */
	public static void start() {
		synchronized (System.getProperties()) {
			Object reload = System.getProperties().get("stubserver.reload");
			if (reload instanceof Runnable) {
				((Runnable) reload).run();
				return;
			}
			load();
			// 监听地址: 默认 127.0.0.1; 并行的测试进程可各用一个回环地址(-Dstub.address)
			String address = System.getProperty("stub.address", "127.0.0.1");
			try {
				HttpServer platform = HttpServer.create(new InetSocketAddress(address, 8090), 0);
				platform.createContext("/", new PlatformHandler());
				platform.start();
				HttpServer gateway = HttpServer.create(new InetSocketAddress(address, 80), 0);
				gateway.createContext("/onlinepay/", new PayHandler());
				gateway.createContext("/eid/rest/auc/", new EidHandler());
				gateway.start();
			} catch (IOException e) {
				throw new IllegalStateException("stub server: cannot bind", e);
			}
			System.getProperties().put("stubserver.reload", (Runnable) StubServer::load);
		}
	}

	public static void main(String[] args) {
		start();
		System.out.println("[stub] platform on port 8090, pay gateway and eID on port 80 of " + System.getProperty("stub.address", "127.0.0.1"));
	}

	/** 最近一次发给该手机号的短信验证码(没有短信网关, 测试从这里取) */
	public static String smsCode(String phone) {
		return smsCodes.get(phone);
	}

	/** 读种子数据; daysAgo + time 换算成相对今天的时间 */
	private static synchronized void load() {
		String path = System.getProperty("stub.seed", "stubs/seed.json");
		try {
			seed = JSON.parseObject(new String(Files.readAllBytes(Paths.get(path)), StandardCharsets.UTF_8));
		} catch (IOException e) {
			throw new IllegalStateException("stub server: cannot read " + path, e);
		}
		merchants = seed.getJSONArray("merchants");
		cashiers = seed.getJSONArray("cashiers");
		transactions = seed.getJSONArray("transactions");
		messages = seed.getJSONArray("messages");
		withdrawals = seed.getJSONArray("withdrawals");
		cards = seed.getJSONArray("eidCards");
		smsCodes.clear();
		checkedPhones.clear();
		orderSeq = 0;
		for (Object o : merchants) {
			relTime((JSONObject) o, "AddTime");
		}
		for (Object o : transactions) {
			JSONObject t = (JSONObject) o;
			relTime(t, "PayTime");
			t.put("OrderNo", t.getString("PayTime").replaceAll("\\D", "") + String.format("%03d", ++orderSeq));
		}
		for (int i = 0; i < messages.size(); i++) {
			relTime(messages.getJSONObject(i), "NotifyTime");
			messages.getJSONObject(i).put("ID", String.valueOf(i + 1));
		}
		for (Object o : withdrawals) {
			relTime((JSONObject) o, "PostDate");
		}
	}

	private static void relTime(JSONObject item, String key) {
		item.put(key, LocalDate.now().minusDays(item.getIntValue("daysAgo")) + " " + item.getString("time"));
	}

	static String now() {
		return LocalDateTime.now().format(TIME);
	}

	static String today() {
		return LocalDate.now().toString();
	}

	static String money(double value) {
		return String.format(Locale.ROOT, "%.2f", value);
	}

	static JSONObject find(JSONArray list, String key, String value) {
		for (Object o : list) {
			if (value != null && value.equals(((JSONObject) o).getString(key))) {
				return (JSONObject) o;
			}
		}
		return null;
	}

	/** 查询串和表单正文里的参数; 没有 "=" 的参数当作空串 */
	static Map<String, String> params(HttpExchange ex) throws IOException {
		Map<String, String> map = new HashMap<>();
		parse(ex.getRequestURI().getRawQuery(), map);
		InputStream in = ex.getRequestBody();
		ByteArrayOutputStream body = new ByteArrayOutputStream();
		in.transferTo(body);
		parse(body.toString(StandardCharsets.UTF_8), map);
		return map;
	}

	private static void parse(String text, Map<String, String> map) {
		if (text == null || text.isEmpty()) {
			return;
		}
		for (String pair : text.split("&")) {
			int eq = pair.indexOf('=');
			String name = eq < 0 ? pair : pair.substring(0, eq);
			String value = eq < 0 ? "" : pair.substring(eq + 1);
			map.put(URLDecoder.decode(name, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
		}
	}

	static void reply(HttpExchange ex, int status, String contentType, String text) throws IOException {
		byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
		ex.getResponseHeaders().set("Content-Type", contentType + "; charset=utf-8");
		ex.sendResponseHeaders(status, bytes.length);
		try (OutputStream out = ex.getResponseBody()) {
			out.write(bytes);
		}
	}
}
