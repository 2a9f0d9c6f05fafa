/*
 * Replacement for ZBar's ImageScanner (see Config.java): it decodes QR codes, the only
 * symbology the scan screens enable, by handing the Y800 frame to ZXing's QR reader.
 */
package net.sourceforge.zbar;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;

import java.util.EnumMap;
import java.util.Map;

public class ImageScanner {

    private boolean mQrEnabled = true;
    private SymbolSet mResults = new SymbolSet();

    /**
     * Symbology 0 stands for all of them. Only the ENABLE key changes anything here; densities
     * are left to ZXing.
     */
    public void setConfig(int symbology, int config, int value) {
        if (config == Config.ENABLE && (symbology == 0 || symbology == Symbol.QRCODE)) {
            mQrEnabled = value != 0;
        }
    }

    /**
     * Returns how many codes the frame holds (0 or 1); getResults gives them.
     */
    public int scanImage(Image image) {
        mResults = new SymbolSet();
        if (!mQrEnabled || !"Y800".equals(image.getFormat()) || image.getData() == null) {
            return 0;
        }
        PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(image.getData(),
                image.getWidth(), image.getHeight(), 0, 0, image.getWidth(), image.getHeight(), false);
        Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
        hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
        try {
            Result result = new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source)), hints);
            mResults.add(new Symbol(result.getText()));
        } catch (ReaderException e) {
            // no code in this frame
        }
        return mResults.size();
    }

    public SymbolSet getResults() {
        return mResults;
    }
}
