/*
 * Serializable holder of four unchecked fields: int type, string pi, int pt and string msg_id.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

public class MessageInfo implements Serializable {

    private int type;
    private String pi;
    private int pt;
    /**
     * The underscore carries into the accessor names getMsg_id and setMsg_id.
     */
    private String msg_id;

    public String getMsg_id() {
        return msg_id;
    }

    public String getPi() {
        return pi;
    }

    public int getPt() {
        return pt;
    }

    public int getType() {
        return type;
    }

    public void setMsg_id(String msg_id) {
        this.msg_id = msg_id;
    }

    public void setPi(String pi) {
        this.pi = pi;
    }

    public void setPt(int pt) {
        this.pt = pt;
    }

    public void setType(int type) {
        this.type = type;
    }
}
