/*
 * Declares the xmppbroadcast permission name as a string constant for code to reference.
 */
package com.zenravio.app;

public final class Manifest { 
    public static final class permission { 
        public static final String xmppbroadcast="com.zenravio.app.xmppbroadcast";
    } 
}
