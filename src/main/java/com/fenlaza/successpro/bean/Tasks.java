/*
 * Lists four task kinds, each carrying a display label that getTask returns.
 */
package com.fenlaza.successpro.bean;

public enum  Tasks {
    PHONE("Phone"),TEXT("Text"),EMAIL("Email"),CONFERENCE_CALL("Conference Call");
    String type;
    Tasks(String type){
        this.type = type;
    }
    public String getTask(){
        return this.type;
    }
}
