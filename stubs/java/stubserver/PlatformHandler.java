// Stand-in for the merchant platform server (port 8090): part of stubs/java/stubserver.
package stubserver;

import static stubserver.StubServer.*;

import java.io.IOException;
import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Random;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.ixbelia.util.CryptoUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * 商户平台替身(stand-in): /YD_WebServe.asmx/YD_InterfaceEnc, /WebServe.asmx/InterfaceEnc,
 * /WebService.asmx/InterfaceEnc 都收 sPostParam(AES 密文或明文 JSON), 按 TransType 分发,
 * 应答为 AES 加密的 {nResul, sMessage, Data}.
 */
class PlatformHandler implements HttpHandler {

	/** 应答信封; Data 一般是 JSON 文本 */
	private static JSONObject result(int nResul, String sMessage, Object data) {
		JSONObject r = new JSONObject();
		r.put("nResul", nResul);
		r.put("sMessage", sMessage);
		r.put("Data", data == null ? "" : data instanceof String ? data : JSON.toJSONString(data));
		return r;
	}

	private static JSONObject fail(String sMessage) {
		return result(0, sMessage, null);
	}

	private static JSONObject ok(String sMessage, Object data) {
		return result(1, sMessage, data);
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String param = params(ex).get("sPostParam");
		JSONObject reply;
		synchronized (StubServer.class) {
			JSONObject req = null;
			if (param != null) {
				try {
					param = CryptoUtils.aesDecrypt(param, CryptoUtils.defaultKey);
				} catch (Exception e) {
					// 明文 JSON
				}
				try {
					req = JSON.parseObject(param);
				} catch (RuntimeException e) {
					req = null;
				}
			}
			if (req == null) {
				reply = fail("请求参数错误");
			} else {
				String type = req.getString("TransType");
				String key = CryptoUtils.md5(type + req.getLongValue("TrasnTimeSpan"));
				if (!key.equals(req.getString("TransKey"))) {
					System.out.println("[stub] TransKey mismatch for " + type + " (accepted)");
				}
				reply = dispatch(type == null ? "" : type, req);
			}
		}
		String body = reply.toJSONString();
		try {
			body = CryptoUtils.aesEncrypt(body, CryptoUtils.defaultKey);
		} catch (Exception e) {
			throw new IOException(e);
		}
		reply(ex, 200, "text/plain", body);
	}

	private JSONObject dispatch(String type, JSONObject req) {
		switch (type) {
			case "1003": return login(req);
			case "1031": return cashierLogin(req);
			case "1000": return sendCode(req);
			case "1001": return checkCode(req);
			case "1013": return setPassword(req);
			case "1032": return cashierPassword(req);
			case "1017": return merchantInfo(req);
			case "1034": return feeRates(req);
			case "1012":
			case "1036": return transList(req);
			case "1029": return dailyTotals(req);
			case "1028": return messageList(req);
			case "1030": return addCashier(req);
			case "1035": return cashierList(req);
			case "1042": return freeze(req);
			case "1037": return referrals(req);
			case "1038": return withdraw(req);
			case "1039": return profitSummary(req);
			case "1040": return withdrawRecords(req);
			case "1041": return profitDetails(req);
			case "1022": return updateCheck(req);
			default: return fail("不支持的交易类型 " + type);
		}
	}

	// ---------- 账户 ----------

	private JSONObject login(JSONObject req) {
		String phone = req.getString("UserName");
		JSONObject m = null;
		for (Object o : merchants) {
			JSONObject item = (JSONObject) o;
			if (phone != null && phone.equals(item.getString("PhoneNumber"))
					&& item.getIntValue("Type") == req.getIntValue("Type") && item.containsKey("Password")) {
				m = item;
			}
		}
		if (m == null) {
			return fail("用户不存在");
		}
		if (!m.getString("Password").equals(req.getString("Pwd"))) {
			return fail("密码错误");
		}
		JSONObject merchant = new JSONObject();
		for (String k : new String[]{"MerchantNo", "Name", "RecommendNo", "CheckState", "PaymentCode"}) {
			merchant.put(k, m.get(k));
		}
		JSONObject data = new JSONObject();
		data.put("Merchant", merchant);
		data.put("BankInfo", m.getJSONObject("BankInfo"));
		return ok(m.getIntValue("CheckState") == 3 ? m.getString("CheckMessage") : "登录成功", data);
	}

	private JSONObject cashierLogin(JSONObject req) {
		JSONObject c = find(cashiers, "PhoneNumber", req.getString("PhoneNumber"));
		if (c == null) {
			return fail("收银员不存在");
		}
		if (!c.getString("Password").equals(req.getString("Pwd"))) {
			return fail("密码错误");
		}
		if (!"0".equals(c.getString("FrozenState"))) {
			return fail("该收银员已被冻结");
		}
		JSONObject data = new JSONObject();
		data.put("ID", c.getString("ID"));
		data.put("MerchantNo", c.getString("MerchantNo"));
		data.put("Name", find(merchants, "MerchantNo", c.getString("MerchantNo")).getString("Name"));
		return ok("登录成功", data);
	}

	/** 按手机号和登录类型找账号: 4 为收银员, 其余为商户/个人 */
	private JSONObject account(String phone, int type) {
		if (type == 4) {
			return find(cashiers, "PhoneNumber", phone);
		}
		for (Object o : merchants) {
			JSONObject m = (JSONObject) o;
			if (m.containsKey("Password") && m.getIntValue("Type") == type && m.getString("PhoneNumber").equals(phone)) {
				return m;
			}
		}
		return null;
	}

	private JSONObject sendCode(JSONObject req) {
		String phone = req.getString("PhoneNumber");
		if (find(merchants, "PhoneNumber", phone) == null && find(cashiers, "PhoneNumber", phone) == null) {
			return fail("该手机号未注册");
		}
		String code = String.format("%06d", new Random().nextInt(1000000));
		smsCodes.put(phone, code);
		checkedPhones.remove(phone);
		System.out.println("[stub] SMS code for " + phone + ": " + code);
		return ok("短信已发送", null);
	}

	private JSONObject checkCode(JSONObject req) {
		String phone = req.getString("PhoneNumber");
		String code = smsCodes.get(phone);
		if (code == null || !code.equals(req.getString("Code"))) {
			return fail("验证码错误");
		}
		checkedPhones.put(phone, true);
		return ok("验证成功", null);
	}

	private JSONObject setPassword(JSONObject req) {
		String phone = req.getString("PhoneNo");
		JSONObject account = account(phone, req.getIntValue("Type"));
		if (account == null) {
			return fail("用户不存在");
		}
		if (req.getIntValue("OperaType") == 1) {
			if (checkedPhones.remove(phone) == null) {
				return fail("请先验证短信验证码");
			}
			smsCodes.remove(phone);
		} else if (!account.getString("Password").equals(req.getString("OldPwd"))) {
			return fail("原密码错误");
		}
		account.put("Password", req.getString("NewPwd"));
		return ok("密码修改成功", null);
	}

	private JSONObject cashierPassword(JSONObject req) {
		JSONObject c = find(cashiers, "PhoneNumber", req.getString("PhoneNumber"));
		if (c == null) {
			return fail("收银员不存在");
		}
		if (!c.getString("Password").equals(req.getString("OldPwd"))) {
			return fail("原密码错误");
		}
		c.put("Password", req.getString("NewPwd"));
		return ok("密码修改成功", null);
	}

	// ---------- 商户 ----------

	private JSONObject merchantInfo(JSONObject req) {
		JSONObject m = find(merchants, "MerchantNo", req.getString("MerchantNo"));
		if (m == null) {
			return fail("商户不存在");
		}
		JSONObject merchant = new JSONObject();
		for (String k : new String[]{"MerchantNo", "Name", "DetailAddress", "IDCardNo", "PhoneNumber", "ManagerName"}) {
			merchant.put(k, m.getString(k));
		}
		merchant.put("mchtCode", m.getString("PaymentCode"));
		merchant.put("Type", m.getString("Type"));
		JSONObject data = new JSONObject();
		data.put("Merchant", merchant);
		data.put("BankInfo", m.getJSONObject("BankInfo"));
		data.put("Bank_stlno", new JSONObject());
		data.put("ImagelistUrl", new JSONArray());
		return ok("", data);
	}

	private JSONObject feeRates(JSONObject req) {
		JSONObject m = find(merchants, "MerchantNo", req.getString("MerchantNo"));
		return m == null ? fail("商户不存在") : ok("", m.getJSONArray("FeeRates"));
	}

	// ---------- 交易 ----------

	/** 日期参数取前 10 位 yyyy-MM-dd, 空则不限 */
	private static String day(String date) {
		return date == null || date.trim().isEmpty() ? null : date.trim().substring(0, Math.min(10, date.trim().length()));
	}

	private static boolean inRange(String time, String start, String end) {
		String d = time.substring(0, 10);
		return (start == null || d.compareTo(start) >= 0) && (end == null || d.compareTo(end) <= 0);
	}

	/** 第 CurPage 页(从 1 起), PageSize 可能是 Integer.MAX_VALUE */
	private static <T> List<T> page(List<T> all, JSONObject req) {
		long size = req.getIntValue("PageSize") > 0 ? req.getIntValue("PageSize") : Integer.MAX_VALUE;
		long from = (Math.max(req.getIntValue("CurPage"), 1) - 1L) * size;
		return from >= all.size() ? new ArrayList<>() : all.subList((int) from, (int) Math.min(all.size(), from + size));
	}

	private static int pageCount(List<?> all, JSONObject req) {
		long size = req.getIntValue("PageSize") > 0 ? req.getIntValue("PageSize") : Integer.MAX_VALUE;
		return (int) ((all.size() + size - 1) / size);
	}

	private static List<JSONObject> sorted(JSONArray list, String timeKey) {
		List<JSONObject> all = new ArrayList<>();
		for (Object o : list) {
			all.add((JSONObject) o);
		}
		all.sort(Comparator.comparing((JSONObject o) -> o.getString(timeKey)).reversed());
		return all;
	}

	private static boolean paid(JSONObject t) {
		return "00000".equals(t.getString("OrderState"));
	}

	private JSONObject transList(JSONObject req) {
		String mchtNo = req.getString("MerchantNo");
		String child = "1036".equals(req.getString("TransType")) ? req.getString("ChildMerchantID") : null;
		String payType = req.getString("Type");
		String start = day(req.getString("StartDate")), end = day(req.getString("EndDate"));
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject t : sorted(transactions, "OrderNo")) {
			if (t.getString("MerchantNo").equals(mchtNo) && (child == null || child.equals(t.getString("ChildMerchantID")))
					&& (payType == null || payType.isEmpty() || payType.equals(t.getString("Type")))
					&& inRange(t.getString("PayTime"), start, end)) {
				found.add(t);
			}
		}
		JSONObject m = find(merchants, "MerchantNo", mchtNo);
		JSONArray records = new JSONArray();
		for (JSONObject t : page(found, req)) {
			JSONObject names = seed.getJSONObject("payTypes").getJSONObject(t.getString("Type"));
			JSONObject c = find(cashiers, "ID", t.getString("ChildMerchantID"));
			JSONObject r = new JSONObject();
			r.put("Type", names.getString("Type"));
			r.put("TypeName", names.getString("TypeName"));
			r.put("OrderNo", t.getString("OrderNo"));
			r.put("PayTime", t.getString("PayTime"));
			r.put("TransMoney", money(t.getDoubleValue("TransMoney")));
			r.put("OrderState", t.getString("OrderState"));
			r.put("MerchantName", m.getString("Name"));
			r.put("Name", c != null ? c.getString("Name") : m.getJSONObject("BankInfo").getString("PeopleName"));
			r.put("PayType", t.getString("PayType"));
			records.add(r);
		}
		JSONObject data = new JSONObject();
		data.put("nPageCount", pageCount(found, req));
		data.put("TransRecords", records);
		return ok("", data);
	}

	/** 每天一条, 日期正序; 只计已支付的交易 */
	private JSONObject dailyTotals(JSONObject req) {
		String mchtNo = req.getString("MerchantNo");
		String child = req.getString("ChildMechantId");
		boolean all = child == null || child.isEmpty() || "0".equals(child);
		String end = day(req.getString("EndDate")) == null ? today() : day(req.getString("EndDate"));
		String start = day(req.getString("StartDate")) == null ? end : day(req.getString("StartDate"));
		JSONArray days = new JSONArray();
		for (LocalDate d = LocalDate.parse(start); !d.isAfter(LocalDate.parse(end)); d = d.plusDays(1)) {
			double sum = 0;
			int count = 0;
			for (Object o : transactions) {
				JSONObject t = (JSONObject) o;
				if (paid(t) && t.getString("MerchantNo").equals(mchtNo) && t.getString("PayTime").startsWith(d.toString())
						&& (all || child.equals(t.getString("ChildMerchantID")))) {
					sum += t.getDoubleValue("TransMoney");
					count++;
				}
			}
			JSONObject item = new JSONObject();
			item.put("TransDate", d.toString());
			item.put("TransMoney", money(sum));
			item.put("TransCount", String.valueOf(count));
			days.add(item);
		}
		return ok("", days);
	}

	// ---------- 消息 ----------

	private JSONObject messageList(JSONObject req) {
		String mchtNo = req.getString("MerchantNo");
		JSONObject m = find(merchants, "MerchantNo", mchtNo);
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject msg : sorted(messages, "NotifyTime")) {
			if ("1".equals(msg.getString("IsNotifyAll")) || msg.getString("MerchantNo").equals(mchtNo)) {
				found.add(msg);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject msg : page(found, req)) {
			JSONObject item = new JSONObject();
			item.put("ID", msg.getString("ID"));
			item.put("PhoneNo", m == null ? "" : m.getString("PhoneNumber"));
			for (String k : new String[]{"MessTitle", "MerchantNo", "MessContent", "IsNotifyAll", "NotifyTime"}) {
				item.put(k, msg.getString(k));
			}
			list.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("nPageCount", pageCount(found, req));
		data.put("smsPushDetail", list);
		return ok("", data);
	}

	// ---------- 收银员 ----------

	private JSONObject addCashier(JSONObject req) {
		JSONObject child = JSON.parseObject(req.getString("ChildMerchant"));
		if (child == null || find(merchants, "MerchantNo", child.getString("MerchantNo")) == null) {
			return fail("商户不存在");
		}
		if (find(cashiers, "PhoneNumber", child.getString("PhoneNumber")) != null) {
			return fail("该手机号已是收银员");
		}
		int id = 0;
		for (Object o : cashiers) {
			id = Math.max(id, ((JSONObject) o).getIntValue("ID"));
		}
		JSONObject c = new JSONObject();
		c.put("ID", String.valueOf(id + 1));
		c.put("MerchantNo", child.getString("MerchantNo"));
		c.put("Name", child.getString("Name"));
		c.put("PhoneNumber", child.getString("PhoneNumber"));
		c.put("Password", child.getString("Password") != null ? child.getString("Password") : seed.getString("cashierDefaultPassword"));
		c.put("FrozenState", "0");
		cashiers.add(c);
		return ok("添加成功", null);
	}

	private JSONObject cashierList(JSONObject req) {
		JSONArray list = new JSONArray();
		for (Object o : cashiers) {
			if (((JSONObject) o).getString("MerchantNo").equals(req.getString("MerchantNo"))) {
				list.add(o);
			}
		}
		return ok("", list);
	}

	private JSONObject freeze(JSONObject req) {
		JSONObject c = find(cashiers, "ID", req.getString("ID"));
		if (c == null || !c.getString("MerchantNo").equals(req.getString("MerchantNo"))) {
			return fail("收银员不存在");
		}
		boolean frozen = "1".equals(req.getString("FrozenState"));
		c.put("FrozenState", frozen ? "1" : "0");
		return ok(frozen ? "冻结成功" : "解冻成功", null);
	}

	// ---------- 推荐商户与收益 ----------

	private static List<JSONObject> referred(String mchtNo) {
		List<JSONObject> list = new ArrayList<>();
		for (JSONObject m : sorted(merchants, "AddTime")) {
			if (mchtNo != null && mchtNo.equals(m.getString("RecommendNo"))) {
				list.add(m);
			}
		}
		return list;
	}

	private JSONObject referrals(JSONObject req) {
		List<JSONObject> all = referred(req.getString("MerchantNo"));
		int day = 0, month = 0;
		for (JSONObject m : all) {
			day += m.getString("AddTime").startsWith(today()) ? 1 : 0;
			month += m.getString("AddTime").startsWith(today().substring(0, 7)) ? 1 : 0;
		}
		JSONArray list = new JSONArray();
		for (JSONObject m : page(all, req)) {
			JSONObject item = new JSONObject();
			item.put("AddTime", m.getString("AddTime"));
			item.put("PhoneNumber", m.getString("PhoneNumber"));
			item.put("Name", m.getString("Name"));
			list.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("nDayMerchants", day);
		data.put("nMouthMerchants", month);
		data.put("nTotalMerchants", all.size());
		data.put("nPageCount", pageCount(all, req));
		data.put("merchant_list", list);
		return ok("", data);
	}

	/** 推荐商户的已支付交易, 按 (商户, 日期, 类型) 汇总成结算行, 日期倒序 */
	private static List<JSONObject> settlements(JSONObject owner, String start, String end, String name, String phone) {
		Map<String, JSONObject> rows = new LinkedHashMap<>();
		double rate = owner.getDoubleValue("RecommendRate");
		for (JSONObject m : referred(owner.getString("MerchantNo"))) {
			if ((name != null && !m.getString("Name").contains(name)) || (phone != null && !m.getString("PhoneNumber").contains(phone))) {
				continue;
			}
			for (JSONObject t : sorted(transactions, "OrderNo")) {
				if (!paid(t) || !t.getString("MerchantNo").equals(m.getString("MerchantNo")) || !inRange(t.getString("PayTime"), start, end)) {
					continue;
				}
				String date = t.getString("PayTime").substring(0, 10);
				JSONObject row = rows.computeIfAbsent(date + m.getString("MerchantNo") + t.getString("Type"), k -> {
					JSONObject r = new JSONObject();
					r.put("Mer2Name", m.getString("Name"));
					r.put("SettleDate", date);
					r.put("PhoneNumber2", m.getString("PhoneNumber"));
					r.put("Type", t.getString("Type"));
					r.put("RecommendRate", owner.getString("RecommendRate"));
					r.put("money", 0.0);
					return r;
				});
				row.put("money", row.getDoubleValue("money") + t.getDoubleValue("TransMoney"));
			}
		}
		List<JSONObject> list = new ArrayList<>(rows.values());
		list.sort(Comparator.comparing((JSONObject r) -> r.getString("SettleDate")).reversed());
		for (JSONObject r : list) {
			double sum = (Double) r.remove("money");
			r.put("SettleMoney", money(sum));
			r.put("SettleProfit", money(sum * rate));
		}
		return list;
	}

	private JSONObject profitDetails(JSONObject req) {
		JSONObject m = find(merchants, "MerchantNo", req.getString("MerchantNo"));
		if (m == null) {
			return fail("商户不存在");
		}
		String name = req.getString("MerchantName"), phone = req.getString("PhoneNo");
		List<JSONObject> rows = settlements(m, day(req.getString("StartDate")), day(req.getString("EndDate")),
				name == null || name.isEmpty() ? null : name, phone == null || phone.isEmpty() ? null : phone);
		double money = 0, profit = 0;
		for (JSONObject r : rows) {
			money += Double.parseDouble(r.getString("SettleMoney"));
			profit += Double.parseDouble(r.getString("SettleProfit"));
		}
		JSONObject data = new JSONObject();
		data.put("PageCount", pageCount(rows, req));
		data.put("TransMoney", money(money));
		data.put("TransProfit", money(profit));
		data.put("RecommendProfitView", new JSONArray(new ArrayList<>(page(rows, req))));
		return ok("", data);
	}

	/** 已提现 = 除支付失败(3)外的提现记录之和 */
	private JSONObject profitSummary(JSONObject req) {
		JSONObject m = find(merchants, "MerchantNo", req.getString("MerchantNo"));
		if (m == null) {
			return fail("商户不存在");
		}
		double posted = 0, dayProfit = 0;
		for (Object o : withdrawals) {
			JSONObject w = (JSONObject) o;
			if (w.getString("MerchantNo").equals(m.getString("MerchantNo")) && !"3".equals(w.getString("SettleState"))) {
				posted += w.getDoubleValue("PostMoney");
			}
		}
		for (JSONObject r : settlements(m, today(), today(), null, null)) {
			dayProfit += Double.parseDouble(r.getString("SettleProfit"));
		}
		JSONObject data = new JSONObject();
		data.put("balance", money(m.getDoubleValue("Balance")));
		data.put("alreadyPostCash", money(posted));
		data.put("dayProfit", money(dayProfit));
		JSONObject r = ok("", null);
		r.put("Data", data); // MyProfit 用 getJSONObject("Data") 读取, 这里给对象
		return r;
	}

	private JSONObject withdraw(JSONObject req) {
		JSONObject m = find(merchants, "MerchantNo", req.getString("MerchantNo"));
		if (m == null) {
			return fail("商户不存在");
		}
		double amount;
		try {
			amount = Double.parseDouble(req.getString("PostMoney"));
		} catch (RuntimeException e) {
			return fail("提现金额不正确");
		}
		if (amount < 100) {
			return fail("提现金额不能少于100元");
		}
		if (amount > m.getDoubleValue("Balance")) {
			return fail("余额不足");
		}
		m.put("Balance", m.getDoubleValue("Balance") - amount);
		JSONObject w = new JSONObject();
		w.put("MerchantNo", m.getString("MerchantNo"));
		w.put("PostDate", now());
		w.put("PostMoney", amount);
		w.put("PayMoney", amount - seed.getDoubleValue("withdrawFee"));
		w.put("SettleState", "4");
		withdrawals.add(w);
		return ok("提现申请已提交", null);
	}

	private JSONObject withdrawRecords(JSONObject req) {
		List<JSONObject> found = new ArrayList<>();
		for (JSONObject w : sorted(withdrawals, "PostDate")) {
			if (w.getString("MerchantNo").equals(req.getString("MerchantNo"))) {
				found.add(w);
			}
		}
		JSONArray list = new JSONArray();
		for (JSONObject w : page(found, req)) {
			JSONObject item = new JSONObject();
			item.put("PostDate", w.getString("PostDate"));
			item.put("PostMoney", money(w.getDoubleValue("PostMoney")));
			item.put("PayMoney", money(w.getDoubleValue("PayMoney")));
			item.put("SettleState", w.getString("SettleState"));
			list.add(item);
		}
		JSONObject data = new JSONObject();
		data.put("PageCount", pageCount(found, req));
		data.put("RecommendPostCash", list);
		return ok("", data);
	}

	// ---------- 版本 ----------

	/** 有更新时 Data 为最新版本 {VersionNumber, Url, Content}, 已是最新时 Data 为空(见 LoginPresenter) */
	private JSONObject updateCheck(JSONObject req) {
		JSONObject latest = seed.getJSONObject("latestVersion");
		String[] a = latest.getString("VersionNumber").split("\\."), b = String.valueOf(req.getString("VersionNumber")).split("\\.");
		int cmp = 0;
		for (int i = 0; i < Math.max(a.length, b.length) && cmp == 0; i++) {
			cmp = Integer.compare(i < a.length ? Integer.parseInt(a[i]) : 0, i < b.length && b[i].matches("\\d+") ? Integer.parseInt(b[i]) : 0);
		}
		return cmp > 0 ? ok("发现新版本", latest) : ok("已是最新版本", null);
	}
}
