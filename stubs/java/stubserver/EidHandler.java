// Stand-in for the eID service (port 80): part of stubs/java/stubserver.
package stubserver;

import static stubserver.StubServer.*;

import java.io.IOException;
import java.util.Objects;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

/**
 * eID 认证服务替身(stand-in): /eid/rest/auc/register, /login, /identity, 参数 info 为 JSON
 * (URL 编码的明文), 应答明文 JSON {state, message[, data]}. 不校验签名, 只按证书标识或载体标识找卡.
 */
class EidHandler implements HttpHandler {

	@Override
	public void handle(HttpExchange ex) throws IOException {
		String path = ex.getRequestURI().getPath();
		String info = params(ex).get("info");
		JSONObject r;
		// Locks on StubServer.class, as PayHandler does, so requests that read or change the
		// shared seed lists run one at a time.
		synchronized (StubServer.class) {
			JSONObject req = parse(info);
			if (req == null || isEmpty(req.getString("data_to_sign")) || isEmpty(req.getString("eid_sign"))
					|| isEmpty(req.getString("appCode")) || isEmpty(req.getString("channelType"))) {
				r = state("0", "请求参数错误");
			} else if (path.endsWith("/register")) {
				r = register(req);
			} else if (path.endsWith("/login")) {
				r = login(req);
			} else if (path.endsWith("/identity")) {
				r = identity(req);
			} else {
				r = state("0", "未知接口");
			}
		}
		reply(ex, 200, "application/json", r.toJSONString());
	}

	private static JSONObject parse(String info) {
		try {
			return JSON.parseObject(info);
		} catch (RuntimeException e) {
			return null;
		}
	}

	private static boolean isEmpty(String s) {
		return s == null || s.isEmpty();
	}

	private static JSONObject state(String state, String message) {
		JSONObject r = new JSONObject();
		r.put("state", state);
		r.put("message", message);
		return r;
	}

	/** 按 eid_cert_id(签发者 + 序列号)或 idcarrier 找卡 */
	private static JSONObject card(JSONObject req) {
		JSONObject cert = req.getJSONObject("eid_cert_id");
		for (Object o : cards) {
			JSONObject c = (JSONObject) o;
			// When eid_cert_id is present, issuer and serial must both match and idcarrier is not
			// looked at; cards created by register keep an empty idcarrier.
			if (cert != null ? c.getString("eid_sn").equals(cert.getString("eid_sn")) && c.getString("eid_issuer").equals(cert.getString("eid_issuer"))
					: c.getString("idcarrier").equals(req.getString("idcarrier"))) {
				return c;
			}
		}
		return null;
	}

	private JSONObject register(JSONObject req) {
		JSONObject cert = req.getJSONObject("eid_cert_id");
		String userId = req.getString("userId");
		if (cert == null || find(merchants, "MerchantNo", userId) == null) {
			return state("0", "商户不存在");
		}
		JSONObject c = card(req);
		if (c == null) {
			c = new JSONObject();
			c.put("eid_issuer", cert.getString("eid_issuer"));
			c.put("eid_sn", cert.getString("eid_sn"));
			c.put("idcarrier", "");
			cards.add(c);
		}
		// A card that is already bound is rebound to the new merchant.
		c.put("MerchantNo", userId);
		return state("1", "绑定成功");
	}

	private JSONObject login(JSONObject req) {
		JSONObject c = card(req);
		if (c == null || isEmpty(c.getString("MerchantNo"))) {
			return state("0", "该eID卡未绑定");
		}
		JSONObject r = state("1", "ok");
		r.put("data", c.getString("MerchantNo"));
		return r;
	}

	/** 实名通道(带 user_id_info)核对持卡人姓名和身份证号, 匿名通道只认卡 */
	private JSONObject identity(JSONObject req) {
		JSONObject c = card(req);
		if (c == null) {
			return state("0", "未知的eID卡");
		}
		JSONObject user = req.getJSONObject("user_id_info");
		if (user != null && (!Objects.equals(c.getString("Name"), user.getString("name"))
				|| !Objects.equals(c.getString("IDNumber"), user.getString("idnum")))) {
			return state("0", "身份信息不符");
		}
		return state("1", "认证成功");
	}
}
