/*
 * Event that carries a module name string in a public, mutable field.
 */
package com.beltadex.magicen.adr.model.event;

//切换到指定模块的主页标签
public class MainTabSelectEvent extends AbsEvent {
    public String moduleName;

    public MainTabSelectEvent(String moduleName) {
        this.moduleName = moduleName;
    }
}
