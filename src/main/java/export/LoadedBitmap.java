/*
 * Pairs a Bitmap with a BitmapFactory.Options value in two public, mutable fields; ImageSaveTask
 * reads only the bitmap.
 */
package export;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class LoadedBitmap {


  public BitmapFactory.Options options;
  public Bitmap bitmap;

  public LoadedBitmap(BitmapFactory.Options options, Bitmap bitmap) {
    this.options = options;
    this.bitmap = bitmap;
  }
}
