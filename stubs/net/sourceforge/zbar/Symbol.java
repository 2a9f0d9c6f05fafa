/*
 * Replacement for ZBar's Symbol (see Config.java): one decoded code and its text.
 */
package net.sourceforge.zbar;

public class Symbol {

    public static final int QRCODE = 64;

    private final String mData;

    Symbol(String data) {
        mData = data;
    }

    public String getData() {
        return mData;
    }
}
