/*
 * Lets the game take a photo, pick one from the gallery or crop an image, and hands the result to
 * native code. Each launcher starts an activity with its own request code, and the results must be
 * passed to handleActivityResult. It shrinks a camera or gallery image to about 800 pixels on its
 * longer side, or takes the cropped file as it is. It then writes the image as a JPEG to the
 * app-private file temp_choosed_photo.jpeg and reports success with its size. Every failure or
 * cancellation reports false with 0 by 0.
 */
package com.bridetia.liyang;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

import org.cocos2dx.lib.Cocos2dxHelper;

/**
 * 拍照/选泽图片 Tool.
 *
 */
public class TakePhoto {

	/**
	 * Cast to Activity to launch intents and to Cocos2dxHelperListener to reach the GL thread, so
	 * it must be both.
	 */
	static Context m_context = null;

	public static void init(Context context) {
		m_context = context;
	}

    // 本地方法在cpp中实现,取图结果回调，提供给游戏中调用
	private static native void nativeTakePhotoFinished(boolean isSucced, double width, double height);

    // 取图结束回调
	public static void callNativeTakePhotoFinished(final boolean isSucced, final double width,final double height) {
		((Cocos2dxHelper.Cocos2dxHelperListener) m_context).runOnGLThread(new Runnable() {
            @Override
            public void run() {
                // Runs on the GL thread; width and height are 0 on every failure path.
                nativeTakePhotoFinished(isSucced, width, height);
            }
        });
	}

    // 拍照/选泽 图片/结束 结果路径
	public static String getCacheFilePath() {
		Log.d("mark",Environment.getExternalStorageDirectory() + "/temp.jpg");
		// Builds the same path that takePhoto passes to the camera and that the camera branch of
		// handleActivityResult decodes.
		return Environment.getExternalStorageDirectory() + "/temp.jpg";
	}

	/**
	 * 拍照
	 */
	final static int PhotoCamera = 826382;
	/**
	 * The camera app writes the full-size image to temp.jpg on external storage instead of
	 * returning it in the result intent.
	 */
	public static void takePhoto() {
		Intent intent = new Intent();
		intent.setAction(MediaStore.ACTION_IMAGE_CAPTURE);
		File file = new File(Environment.getExternalStorageDirectory(), "temp.jpg");
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
		((Activity) m_context).startActivityForResult(intent, PhotoCamera);
    }

    //选泽图片
    final static int PhotoChoose = 826383;			//相册
    /**
     * The picked image comes back as a content URI in the result intent's data.
     */
    public static void choosePhoto() {
        Intent intent = new Intent(Intent.ACTION_PICK, null);
        intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, IMAGE_UNSPECIFIED);
        ((Activity) m_context).startActivityForResult(intent, PhotoChoose);
    }

    //裁剪图片
    final static int PhotoZoomResult = 826384;	//剪切结果
    /**
     * Matches any image MIME type for both the picker and the crop action.
     */
    static final String IMAGE_UNSPECIFIED = "image/*";

    /**
     * Asks the crop activity for a square crop scaled to 640 by 640 and saved to temp_zoomed.jpg;
     * with return-data false, the bitmap is read back from that file, not from the intent.
     */
    public static void startPhotoZoom(Uri uri) {
    	File file = new File(Environment.getExternalStorageDirectory(), "temp_zoomed.jpg");
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(uri, IMAGE_UNSPECIFIED);
        intent.putExtra("crop","true");
        //宽高比例，如果不指定则用户可以自己调整
        intent.putExtra("aspectX",1);
        intent.putExtra("aspectY",1);
        //输出图片的宽高，如果不指定则默认裁剪的也就是这么大
        //如果用户剪切的和这个大小不同，系统会自动进行缩放
        intent.putExtra("outputX",640);
        intent.putExtra("outputY",640);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(file));
        intent.putExtra("return-data", false);
        ((Activity)m_context).startActivityForResult(intent, PhotoZoomResult);
    }

    public static void handleActivityResult(int requestCode, int resultCode, Intent data) {
    	// Other request codes are left alone, so the host can forward all activity results here.
    	if ((requestCode != PhotoCamera) && (requestCode != PhotoChoose) && (requestCode != PhotoZoomResult))
        	return;

        // A cancelled or failed activity ends any of the three flows with a failure report.
        if (resultCode != Activity.RESULT_OK) {
            Log.d("mark", "Photo resultCode != -1");
            callNativeTakePhotoFinished(false,0, 0);
            return;
        }

        // 拍照
        if (requestCode == PhotoCamera) {
        	Log.d("mark", "takePhoto.PhotoCamera resultCode == OK");
        	BitmapFactory.Options options = new BitmapFactory.Options();
        	// Requests full 32-bit ARGB pixels for the decoded photo.
        	options.inPreferredConfig=Bitmap.Config.ARGB_8888;
    		Bitmap bitmap1 = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+File.separator+"temp.jpg", options);
    		// decodeFile returns null when the file is missing or is not a readable image.
    		if (bitmap1 == null) {
    			callNativeTakePhotoFinished(false, 0, 0);
    			return;
    		}

    		int bitmap1_w = bitmap1.getWidth();
    		int bitmap1_h = bitmap1.getHeight();
    		Log.d("mark","================================ "+bitmap1_w+", "+bitmap1_h);

			int new_w = bitmap1_w;
			int new_h = bitmap1_h;
    		final int max_buff = 800 ;
			// Only images over 800 on a side shrink. The longer side becomes 800 and the other
			// keeps the ratio with integer math, so 4000x3000 gives 800x600 and 1080x1920 gives
			// 450x800. Smaller images keep their size.
			if((bitmap1_w > max_buff) || (bitmap1_h > max_buff)) {
    			if(bitmap1_w > bitmap1_h) {
    				new_w = max_buff;
    				// Multiplying before dividing keeps precision: 3000 * 800 / 4000 = 600, and
    				// uneven ratios truncate toward zero.
    				new_h = bitmap1.getHeight() * new_w / bitmap1.getWidth();
    			} 
				else {
    				new_h = max_buff;
    				new_w = bitmap1.getWidth() * new_h / bitmap1.getHeight();
    			}
    		}
			
			Log.d("mark", "================================ " + new_w + ", " + new_h);
			
			// For 4000x3000 both factors are 0.2; images already within 800 get 1.0.
			float scaleWidth = ((float) new_w) / bitmap1.getWidth();
			float scaleHeight = ((float) new_h) / bitmap1.getHeight();
			Log.d("mark", "================================ " + scaleWidth + ", " + scaleHeight);
			Matrix matrix = new Matrix();
			matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
			// Filtering smooths the downscale; the reported size comes from this bitmap, not from
			// new_w and new_h.
			Bitmap bmp2= Bitmap.createBitmap(bitmap1, 0, 0, bitmap1.getWidth(), bitmap1.getHeight(), matrix, true);
			Log.d("mark", "================================ " + bmp2.getWidth() + ", " + bmp2.getHeight());
			
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			// Quality 100 gives the least loss; the whole JPEG is buffered in memory before it is
			// written.
			bmp2.compress(Bitmap.CompressFormat.JPEG, 100,baos);
			byte[] buffer = baos.toByteArray();
			try {
				// MODE_PRIVATE replaces any earlier file, so each result overwrites the last one
				// in app-private storage.
				FileOutputStream fos = m_context.openFileOutput("temp_choosed_photo.jpeg", Context.MODE_PRIVATE);
				fos.write(buffer);
				fos.flush();
				fos.close();
				Log.d("mark", "takePhoto.PhotoZoomResult");
				// Success is reported only after the file is flushed and closed.
				callNativeTakePhotoFinished(true,bmp2.getWidth(), bmp2.getHeight());
			} catch (FileNotFoundException e) {
				callNativeTakePhotoFinished(false,0, 0);
				e.printStackTrace();
			} catch (IOException e){
				callNativeTakePhotoFinished(false,0, 0);
				e.printStackTrace();
			}
        }
        else if (requestCode == PhotoChoose) {
        	// Without result data there is no URI to load, so the flow reports failure.
        	if (data != null) {
            	Log.d("mark", "takePhoto.PhotoChoose resultCode == OK, " + data.getData().getPath());
            	
	    		try {
	    			// If the image cannot be loaded, the native side gets failure with size 0x0.
	    			Bitmap bitmap = MediaStore.Images.Media.getBitmap(m_context.getContentResolver(), data.getData());
	    			int bitmap_w = bitmap.getWidth();
	        		int bitmap_h = bitmap.getHeight();
	    			
	    			Log.d("mark", "================================ " + bitmap_w + ", " + bitmap_h);
	    			
					int new_w = bitmap_w;
					int new_h = bitmap_h;
	        		// Same 800-pixel rule as the camera branch, applied to the loaded image.
	        		if((bitmap_w > 800) || (bitmap_h > 800)) {
	        			if(bitmap_w > bitmap_h) {
	        				new_w = 800;
	        				new_h = bitmap.getHeight() * new_w / bitmap.getWidth();
	        			} 
						else {
	        				new_h = 800;
	        				new_w = bitmap.getWidth() * new_h / bitmap.getHeight();
	        			}
	        		}
					
					Log.d("mark", "================================ " + new_w + ", " + new_h);
					
					float scaleWidth = ((float) new_w) / bitmap.getWidth();
					float scaleHeight = ((float) new_h) / bitmap.getHeight();
					Log.d("mark", "================================ " + scaleWidth + ", " + scaleHeight);
					Matrix matrix = new Matrix();
					matrix.postScale(scaleWidth, scaleHeight); // 长和宽放大缩小的比例
					Bitmap bmp2= Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
					Log.d("mark", "================================ " + bmp2.getWidth() + ", " + bmp2.getHeight());
					
					ByteArrayOutputStream baos = new ByteArrayOutputStream();
					bmp2.compress(Bitmap.CompressFormat.JPEG, 100,baos);
					byte[] buffer=baos.toByteArray();
					// The inner handlers cover writing the file; the outer ones cover loading the
					// image.
					try {
						FileOutputStream fos = m_context.openFileOutput("temp_choosed_photo.jpeg", Context.MODE_PRIVATE);
						fos.write(buffer);
						fos.flush();
						fos.close();
						Log.d("mark", "takePhoto.PhotoZoomResult");
						callNativeTakePhotoFinished(true,bmp2.getWidth(), bmp2.getHeight());
					} catch (FileNotFoundException e) {
						callNativeTakePhotoFinished(false,0, 0);
						e.printStackTrace();
					} catch (IOException e){
						callNativeTakePhotoFinished(false,0, 0);
						e.printStackTrace();
					}
				} catch (FileNotFoundException e) {
					callNativeTakePhotoFinished(false, 0, 0);
					e.printStackTrace();
				} catch (IOException e) {
					callNativeTakePhotoFinished(false, 0, 0);
					e.printStackTrace();
				}
        	} else {
        		callNativeTakePhotoFinished(false, 0, 0);
            	Log.d("mark", "takePhoto.PhotoChoose data == null");
        	}
        }
        else if (requestCode == PhotoZoomResult) {
        	Log.d("mark","takePhoto.PhotoZoomResult");
        	
        	// The cropped image is read from temp_zoomed.jpg, but a null result intent still
        	// counts as failure.
        	if(data != null) {
        		BitmapFactory.Options options = new BitmapFactory.Options();
        		options.inPreferredConfig=Bitmap.Config.ARGB_8888;
        		Bitmap bitmap = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory()+File.separator+"temp_zoomed.jpg", options);
        		if (bitmap == null) {
        			callNativeTakePhotoFinished(false, 0, 0);
        			return;
        		}

        		// No rescaling here, because the crop already requested a 640 by 640 output.
        		ByteArrayOutputStream baos = new ByteArrayOutputStream();
        		bitmap.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        		byte[] buffer = baos.toByteArray();
        		try {
        			FileOutputStream fos = m_context.openFileOutput("temp_choosed_photo.jpeg", Context.MODE_PRIVATE);
        			fos.write(buffer);
        			fos.flush();
        			fos.close();
        			Log.d("mark", "takePhoto.PhotoZoomResult");
        			// Reports the size as decoded from the file.
        			callNativeTakePhotoFinished(true,bitmap.getWidth(), bitmap.getHeight());
        		} catch (FileNotFoundException e) {
        			callNativeTakePhotoFinished(false,0, 0);
        			e.printStackTrace();
        		} catch (IOException e){
        			callNativeTakePhotoFinished(false,0, 0);
        			e.printStackTrace();
        		}
        	}
        	else{
        		callNativeTakePhotoFinished(false, 0, 0);
        	}
        	
        }
    }
}
