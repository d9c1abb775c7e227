/*
 * Builds a square QR code bitmap with a white frame. ZXing encodes the text as UTF-8, and the
 * white quiet zone is cut away. The code is rescaled to the inner size and drawn in the middle of
 * a white square of the requested size.
 */
package com.galdevik.api.pay.ui.phone.QRtools.encoding;

import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.util.Log;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.EncodeHintType;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import java.util.Hashtable;

public final class QrBitmaps {
	
	public static Bitmap createQrBitmap(String content, int widthAndHeight, int borderVariance) {
		// The inner size leaves borderVariance pixels for the frame; for example, 300 and 40 give
		// a 260 by 260 code area.
		int width = widthAndHeight-borderVariance;
		int height = widthAndHeight-borderVariance;
		Hashtable<EncodeHintType, String> hints = new Hashtable<EncodeHintType, String>();
		hints.put(EncodeHintType.CHARACTER_SET, "utf-8");
		try {
			QRCodeWriter writer = new QRCodeWriter();
			BitMatrix matrix = writer.encode(content, BarcodeFormat.QR_CODE, width, height, hints);

			// Crop the white margin around the code
			int[] rec = matrix.getEnclosingRectangle();
			// The copy covers rec[2]+1 by rec[3]+1 cells, starting from the left and top offsets
			// rec[0] and rec[1].
			int resWidth = rec[2]+1;
			int resHeight = rec[3]+1;
			BitMatrix res = new BitMatrix(resWidth,resHeight);
			res.clear();
			for(int i=0;i<resWidth;i++){
				for(int j=0;j<resHeight;j++){
					if (matrix.get(i+rec[0],j+rec[1])) {
						res.set(i, j);
					}
				}
			}
			matrix = res;
			
			int matrixWidth = matrix.getWidth();
            int matrixHeight = matrix.getHeight();
            int[] pixels = new int[matrixWidth * matrixHeight];
            for (int y = 0; y < matrixHeight; y++) {
                int offset = y * matrixWidth;
                for (int x = 0; x < matrixWidth; x++) {
                    pixels[offset + x] = matrix.get(x, y) ? 0xff000000 : 0xffffffff;
                }
            }
            Bitmap bitmap = Bitmap.createBitmap(matrixWidth, matrixHeight, Bitmap.Config.ARGB_8888);
            bitmap.setPixels(pixels, 0, matrixWidth, 0, 0, matrixWidth, matrixHeight);
			
            // The scale comes from the height alone and is applied to both axes. A cropped code
            // 250 pixels high with an inner width of 260 gives 1.04.
            float scale = (width*1.0f)/(bitmap.getHeight()*1.0f);
            Matrix scaleMatrix = new Matrix();
            scaleMatrix.postScale(scale, scale);
            Bitmap scaled = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), scaleMatrix, true);
            
            Log.e("paytest", scale+"   "+bitmap.getHeight()+"     "+scaled.getHeight());
            
            int[] framedPixels = new int[widthAndHeight*widthAndHeight];
            // Half the border goes on each side. With 300 and 40, pixels whose row and column both
            // lie strictly between 20 and 280 come from the scaled code shifted by 20; all others
            // stay white.
            int margin = borderVariance/2;
            for (int i = 0; i < widthAndHeight; i++) {
            	int ip = i*widthAndHeight;
            		for (int j = 0; j < widthAndHeight; j++) {
            			if (j > margin && j < margin+width && i > margin && i < margin+height) {
            				framedPixels[ip + j] = scaled.getPixel(j-margin, i-margin);
						} else {
							framedPixels[ip + j] = 0xffffffff;
						}
					}
            		
            }
            
            
            Bitmap framed = Bitmap.createBitmap(widthAndHeight, widthAndHeight, Bitmap.Config.ARGB_8888);
            framed.setPixels(framedPixels, 0, widthAndHeight, 0, 0, widthAndHeight, widthAndHeight);
            
            return framed;
		} catch (WriterException e) {
			e.printStackTrace();
		}
		// Null is returned when encoding fails with a WriterException.
		return null;
	}
	
}
