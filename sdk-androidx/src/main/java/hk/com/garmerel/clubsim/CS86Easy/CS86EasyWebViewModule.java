/*
 * Extends the react-native-webview module so that a WebView file input opens a system chooser. The
 * chooser pairs a single-file document picker with a camera intent: a photo for the two ID-card
 * actions and a video for anything else. startPickerIntent stores the WebView callback in a field,
 * and the capture intent builders store the camera output URI in another. onActivityResult then
 * reads both, answers the callback once and clears them, so only one picker can be pending at a
 * time. When a result carries no picked URIs, it is taken as a camera capture, and an ID photo is
 * recompressed into the cache directory before its URI is returned.
 */
package hk.com.garmerel.clubsim.CS86Easy;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.os.Parcelable;
import android.provider.MediaStore;
import android.util.Log;
import android.webkit.MimeTypeMap;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;

import androidx.annotation.NonNull;
import androidx.core.content.FileProvider;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.module.annotations.ReactModule;
import com.reactnativecommunity.webview.RNCWebViewModule;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

@ReactModule(name = CS86EasyWebViewModule.MODULE_NAME)
public class CS86EasyWebViewModule extends RNCWebViewModule {
  public static final String MODULE_NAME = "CS86EasyWebView";

  /**
   * Request codes handed to startActivityForResult; onActivityResult uses them to tell a front or
   * back ID photo from the generic video case.
   */
  private static final int PICKER = 1;
  private static final int PICKER_FRONT_IMAGE = 2;
  private static final int PICKER_BACK_IMAGE = 3;
  /**
   * Where the camera app is told to write its capture; it is set whenever a capture intent is
   * built and cleared after each result.
   */
  private Uri outputFileUri;
  /**
   * Pending WebView callback; every path through onActivityResult calls onReceiveValue on it
   * exactly once before it is cleared.
   */
  private ValueCallback<Uri[]> mFilePathCallback;
  private ReactApplicationContext reactContext;

  public CS86EasyWebViewModule(ReactApplicationContext reactContext) {
    super(reactContext);
    this.reactContext = reactContext;
  }

  /**
   * A null return means nothing was picked, which onActivityResult treats as a camera capture. A
   * single getData URI is parsed only on RESULT_OK, and several items are read from ClipData.
   */
  private Uri[] getSelectedFiles(Intent data, int resultCode) {
    if (data == null) {
      return null;
    }
    // we have one file selected
    if (data.getData() != null) {
      if (resultCode == Activity.RESULT_OK) {
        return WebChromeClient.FileChooserParams.parseResult(resultCode, data);
      }
      return null;
    }
    // we have multiple files selected
    if (data.getClipData() != null) {
      final int numSelectedFiles = data.getClipData().getItemCount();
      Uri[] result = new Uri[numSelectedFiles];
      for (int i = 0; i < numSelectedFiles; i++) {
        result[i] = data.getClipData().getItemAt(i).getUri();
      }
      return result;
    }
    return null;
  }

  /**
   * For any action other than image or video capture, prefix, suffix and directory all stay empty.
   */
  private File getCapturedFile(String intent) throws IOException {
    String cameraType = "";
    String filePath = "";

    String prefix = "";
    String suffix = "";

    if (intent.equals(MediaStore.ACTION_IMAGE_CAPTURE)) {
      prefix = "image-";
      suffix = ".jpg";

      cameraType = Environment.DIRECTORY_PICTURES;
      filePath = "image-" + System.currentTimeMillis() + "_";
    } else if (intent.equals(MediaStore.ACTION_VIDEO_CAPTURE)) {
      prefix = "video-";
      suffix = ".mp4";

      cameraType = Environment.DIRECTORY_MOVIES;
      filePath = "video-" + System.currentTimeMillis() + "_";
    }

    // Before Marshmallow the file goes in the public Pictures or Movies folder as
    // "image-<millis>.jpg", and the filePath set above is discarded. From Marshmallow on,
    // createTempFile in the app's external files dir inserts a random part, giving names like
    // "image-<millis>_<random>.jpg".
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      File mediaStorageDir = Environment.getExternalStoragePublicDirectory(cameraType);

      filePath = prefix + System.currentTimeMillis() + suffix;

      return new File(mediaStorageDir, filePath);
    } else {
      return File.createTempFile(
              filePath,
              suffix,
              reactContext.getExternalFilesDir(null)
      );
    }
  }

  /**
   * Before Marshmallow a plain file URI is returned. Later versions go through FileProvider with
   * the authority "<package>.fileprovider", which has to match a provider declared for the app.
   */
  private Uri getOutputUri(String intent) {
    File capturedFile = null;
    try {
      capturedFile = getCapturedFile(intent);
    } catch (IOException e) {
      Log.e("CREATE FILE", "Error occurred while creating the File", e);
      e.printStackTrace();
    }

    // for versions below 6.0 (23)
    if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
      return Uri.fromFile(capturedFile);
    }

    // for versions above 6.0 (23)

    final String packageName = reactContext.getPackageName();

    return FileProvider.getUriForFile(reactContext, packageName + ".fileprovider", capturedFile);
  }

  private Intent getImageIntent() {
    Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    // Side effect: this overwrites outputFileUri, which onActivityResult reads once the camera
    // returns.
    outputFileUri = getOutputUri(MediaStore.ACTION_IMAGE_CAPTURE);

    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);
    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5491520L);

    return intent;
  }

  private Intent getVideoIntent() {
    Intent intent = new Intent(MediaStore.ACTION_VIDEO_CAPTURE);
    outputFileUri = getOutputUri(MediaStore.ACTION_VIDEO_CAPTURE);

    intent.putExtra(MediaStore.EXTRA_OUTPUT, outputFileUri);

    // Quality 0 asks the camera for low-quality video.
    intent.putExtra(MediaStore.EXTRA_VIDEO_QUALITY, 0);
    intent.putExtra(MediaStore.EXTRA_DURATION_LIMIT, 3);
    intent.putExtra(MediaStore.EXTRA_SIZE_LIMIT, 5491520L);

    return intent;
  }


  /**
   * A single-selection GET_CONTENT picker limited to openable documents.
   */
  private Intent getFileChooserIntent(String[] acceptTypes) {
    Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
    intent.addCategory(Intent.CATEGORY_OPENABLE);

    // the accepted types are narrowed down through EXTRA_MIME_TYPES below
    intent.setType("*/*");

    intent.putExtra(Intent.EXTRA_MIME_TYPES, getAcceptedMimeType(acceptTypes));
    intent.putExtra(Intent.EXTRA_ALLOW_MULTIPLE, false);

    return intent;
  }

  private String getMimeTypeFromExtension(final String extension) {
    String type = null;
    if (extension != null) {
      MimeTypeMap mime = MimeTypeMap.getSingleton();
      type = mime.getMimeTypeFromExtension(extension);
    }

    return type;
  }

  private String[] getAcceptedMimeType(String[] types) {
    if (types.length == 0 || (types.length == 1 && types[0].length() == 0)) {
      return new String[]{"*/*"};
    }
    String[] mimeTypes = new String[types.length];
    for (int i = 0; i < types.length; i++) {
      String t = types[i];
      if (t.matches("\\.\\w+")) {
        t = getMimeTypeFromExtension(t.replace(".", ""));
      }
      mimeTypes[i] = t;
    }
    return mimeTypes;
  }

  /**
   * "idCardFrontView" gives a photo with request code 2, "idCardBackView" a photo with code 3, and
   * any other action a video with code 1. Any earlier pending callback is replaced, and true is
   * returned whether or not the chooser could start.
   */
  public boolean startPickerIntent(ValueCallback<Uri[]> filePathCallback,
                                   final String[] acceptTypes, String action) {
    mFilePathCallback = filePathCallback;
    List<Intent> extraIntents = new ArrayList<Intent>();
    int pickerType = PICKER;
    switch (action) {
      case "idCardFrontView":
        extraIntents.add(getImageIntent());
        pickerType = PICKER_FRONT_IMAGE;
        break;
      case "idCardBackView":
        extraIntents.add(getImageIntent());
        pickerType = PICKER_BACK_IMAGE;
        break;
      default:
        extraIntents.add(getVideoIntent());
    }

    Intent fileSelectionIntent = getFileChooserIntent(acceptTypes);
    Intent chooserIntent = new Intent(Intent.ACTION_CHOOSER);
    chooserIntent.putExtra(Intent.EXTRA_INTENT, fileSelectionIntent);

    // The camera intent is shown as an extra choice next to the document picker.
    chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, extraIntents.toArray(new Parcelable[]{}));

    if (chooserIntent.resolveActivity(getCurrentActivity().getPackageManager()) != null) {
      getCurrentActivity().startActivityForResult(
              chooserIntent, pickerType);
    } else {
      Log.w("RNCWebViewModule", "there is no Activity to handle this Intent");
    }

    return true;
  }

  @Override
  public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
    // No picker is pending, so the result is ignored.
    if (mFilePathCallback == null) {
      return;
    }

    if (resultCode != Activity.RESULT_OK) {
      // Null tells the WebView that no file was chosen, which lets a later file input open again.
      mFilePathCallback.onReceiveValue(null);
    } else {
      Uri[] selectedFiles = getSelectedFiles(data, resultCode);

      if (selectedFiles != null) {
        mFilePathCallback.onReceiveValue(selectedFiles);
      } else {
        // No URIs in the result means the camera wrote to outputFileUri instead.
        if (requestCode == PICKER_FRONT_IMAGE || requestCode == PICKER_BACK_IMAGE) {
          try {
            Long timestamp = System.currentTimeMillis();
            String frontImage = "id_front_" + timestamp + ".jpg";
            String backImage = "id_back_" + timestamp + ".jpg";
            // Both names share one timestamp t; a front result becomes "id_front_t.jpg" and a back
            // result "id_back_t.jpg".
            String imageName = requestCode == PICKER_FRONT_IMAGE ? frontImage : backImage;
            File newImage = new File(activity.getCacheDir().getPath(), imageName);
            /**
             * The code first decodes the image file into bitmap from InputStream,
             * then the bitmap data is stored into ByteArrayOutputStream object, then its converted into byte array.
             * After all write this byte array into file.
             */
            Bitmap bitmap = BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(outputFileUri));
            ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();

            /**
             * 50 means compress the image to 50% of original quality, range 0% - 100%.
             */
            bitmap.compress(Bitmap.CompressFormat.JPEG, 50, byteArrayOutputStream);
            byte[] byteArray = byteArrayOutputStream.toByteArray();
            byteArrayOutputStream.flush();
            byteArrayOutputStream.close();
            FileOutputStream fileOutputStream = new FileOutputStream(newImage);
            fileOutputStream.write(byteArray);
            fileOutputStream.flush();
            fileOutputStream.close();
            // The page receives a file URI of the recompressed copy, not the camera original.
            mFilePathCallback.onReceiveValue(new Uri[]{Uri.fromFile(newImage)});
          } catch (Exception e) {
            //if these operations go wrong, we simply give back the outputFileUri
            mFilePathCallback.onReceiveValue(new Uri[]{outputFileUri});
          }

        } else {
          //this should be the video in most cases
          mFilePathCallback.onReceiveValue(new Uri[]{outputFileUri});
        }
      }
    }

    // Clearing both fields makes any later result hit the early return above.
    mFilePathCallback = null;
    outputFileUri = null;
  }

  @Override
  public boolean canOverrideExistingModule() {
    return true;
  }

  @NonNull
  @Override
  public String getName() {
    return MODULE_NAME;
  }
}
