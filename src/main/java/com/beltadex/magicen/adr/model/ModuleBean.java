/*
 * Read-only id and name pair with no setters; both stay null unless filled externally.
 */
package com.beltadex.magicen.adr.model;

import java.io.Serializable;

/**
 * 首页频道
 */
public class ModuleBean implements Serializable {
    private String id;
    private String name;

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }
}
