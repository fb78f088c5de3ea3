/*
 * Stand-in for the eID card SDK (com.eidlink.sdk) in this project: an eID card on an NFC tag
 * (IsoDep). There is no card applet: the card's identity comes from the tag id, and a
 * signature is an HMAC-SHA256 keyed with the tag id over the key index and the data.
 */
package com.eidlink.sdk;

import android.nfc.tech.IsoDep;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public class EidCard {

    private static final String ISSUER = "eID Test CA";
    private static final String ISSUER_SN = "0001";

    private final IsoDep isoDep;

    EidCard(IsoDep isoDep) {
        this.isoDep = isoDep;
    }

    /** 卡片是否应答 */
    public boolean isReady() throws EidCardException {
        return isoDep != null;
    }

    /** 输入6位数字密码后签名 */
    public byte[] sign(String pin, byte[] data, int keyIndex) throws EidCardException {
        if (pin == null || !pin.matches("\\d{6}")) {
            throw new EidCardException(0x6983, "密码错误");
        }
        return sign(data, keyIndex);
    }

    /** 签名 */
    public byte[] sign(byte[] data, int keyIndex) throws EidCardException {
        try {
            Mac mac = Mac.getInstance("HmacSHA256");
            mac.init(new SecretKeySpec(isoDep.getTag().getId(), "HmacSHA256"));
            mac.update((byte) keyIndex);
            return mac.doFinal(data);
        } catch (GeneralSecurityException e) {
            throw new EidCardException(0x6F00, e.getMessage());
        }
    }

    /** 载体标识 */
    public String getCarrierId() throws EidCardException {
        return "IDC" + serialNumber();
    }

    /** 证书标识：JSON 文本 {eid_issuer, eid_sn, eid_issuer_sn} */
    public String getCertId() throws EidCardException {
        return "{\"eid_issuer\":\"" + ISSUER + "\",\"eid_sn\":\"" + serialNumber()
                + "\",\"eid_issuer_sn\":\"" + ISSUER_SN + "\"}";
    }

    /** 卡号：标签 id 的十六进制（大写） */
    private String serialNumber() {
        StringBuilder sn = new StringBuilder();
        for (byte x : isoDep.getTag().getId()) {
            sn.append(String.format("%02X", x));
        }
        return sn.toString();
    }
}
