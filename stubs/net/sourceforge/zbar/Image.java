/*
 * Replacement for ZBar's Image (see Config.java): a frame of the given size whose data holds,
 * for the "Y800" format, one luminance byte a pixel, row by row.
 */
package net.sourceforge.zbar;

public class Image {

    private final int mWidth;
    private final int mHeight;
    private final String mFormat;
    private byte[] mData;

    public Image(int width, int height, String format) {
        mWidth = width;
        mHeight = height;
        mFormat = format;
    }

    public void setData(byte[] data) {
        mData = data;
    }

    int getWidth() {
        return mWidth;
    }

    int getHeight() {
        return mHeight;
    }

    String getFormat() {
        return mFormat;
    }

    byte[] getData() {
        return mData;
    }
}
