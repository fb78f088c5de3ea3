/*
 * Holds one login response as three values, a data string, an integer result and a message. All
 * three are set by the constructor and can be replaced through the setters, and Serializable lets
 * an instance go through Java serialization.
 */
package com.ixbelia.ui.gsontools;

import java.io.Serializable;

public class LoginResult implements Serializable{

    private String Data;
    private int nResul;
    private String sMessage;

    public LoginResult(String data, int nResul, String sMessage) {
        Data = data;
        this.nResul = nResul;
        this.sMessage = sMessage;
    }

    public String getData() {
        return Data;
    }

    public int getnResul() {
        return nResul;
    }

    public String getsMessage() {
        return sMessage;
    }

    public void setData(String data) {
        Data = data;

    }

    public void setnResul(int nResul) {
        this.nResul = nResul;
    }

    public void setsMessage(String sMessage) {
        this.sMessage = sMessage;
    }
}
