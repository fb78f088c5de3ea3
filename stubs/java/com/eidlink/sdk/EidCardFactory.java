/*
 * Stand-in for the eID card SDK (com.eidlink.sdk) in this project: gives the card on an NFC tag.
 */
package com.eidlink.sdk;

import android.nfc.tech.IsoDep;

public class EidCardFactory {

    /** 取得标签上的 eID 卡 */
    public static EidCard getEidCard(IsoDep isoDep) throws EidCardException {
        return new EidCard(isoDep);
    }
}
