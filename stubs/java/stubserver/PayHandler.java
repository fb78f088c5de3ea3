// Stand-in for the pay gateway (port 80): part of stubs/java/stubserver.
package stubserver;

import static stubserver.StubServer.*;

import java.io.IOException;
import java.util.Map;

import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * 支付网关替身(stand-in): /onlinepay/Trade_$PAY_APP.action, 参数在查询串或表单里, 应答明文 JSON.
 * K0 快捷支付和 Z0/A0 二维码下单生成未支付订单; 带 authCode 的付款码收款生成已支付交易.
 */
class PayHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		// getPath() 已解码, "$" 和 "%24" 都成为 "$"
		if (!ex.getRequestURI().getPath().endsWith("/Trade_$PAY_APP.action")) {
			reply(ex, 404, "text/plain", "not found");
			return;
		}
		Map<String, String> p = params(ex);
		JSONObject r = new JSONObject();
		synchronized (StubServer.class) {
			String type = p.get("type");
			String authCode = p.get("authCode");
			double money;
			try {
				// A missing or non-numeric money value becomes 0, which the check below rejects as
				// 参数错误.
				money = Double.parseDouble(p.get("money"));
			} catch (RuntimeException e) {
				money = 0;
			}
			if (find(merchants, "MerchantNo", p.get("mchtNo")) == null) {
				r.put("code", "01");
				r.put("msg", "商户不存在");
			} else if (money <= 0 || type == null || !seed.getJSONObject("payTypes").containsKey(type)
					|| (authCode != null && !authCode.matches("\\d{18}"))) {
				r.put("code", "01");
				r.put("msg", "参数错误");
			} else {
				JSONObject t = new JSONObject();
				t.put("MerchantNo", p.get("mchtNo"));
				String child = p.get("childMerchantID");
				if (child != null && !child.isEmpty()) {
					t.put("ChildMerchantID", child);
				}
				t.put("Type", type);
				t.put("OrderState", authCode != null ? "00000" : "00001");
				t.put("PayType", p.get("payType"));
				t.put("TransMoney", money);
				t.put("PayTime", now());
				// The order number is the digits of now() plus a counter padded to three digits,
				// e.g. counter 7 gives suffix 007; past 999 the suffix grows to four digits.
				String orderNo = now().replaceAll("\\D", "") + String.format("%03d", ++orderSeq);
				t.put("OrderNo", orderNo);
				transactions.add(t);
				r.put("code", "00");
				if (authCode != null) {
					r.put("msg", "支付成功");
				} else if ("K0".equals(type)) {
					r.put("pay_url", "http://portal.example/onlinepay/cashier.jsp?orderNo=" + orderNo);
					r.put("msg", "");
				} else {
					r.put("codeUrl", ("Z0".equals(type) ? "weixin://wxpay/bizpayurl?pr=" : "https://qr.alipay.com/") + orderNo);
					r.put("respMsg", "");
				}
			}
		}
		reply(ex, 200, "application/json", r.toJSONString());
	}
}
