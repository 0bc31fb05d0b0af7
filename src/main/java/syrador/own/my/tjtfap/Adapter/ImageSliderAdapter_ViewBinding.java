/*
 * ButterKnife view binding for ImageSliderAdapter. The constructor finds R.id.imageView inside the
 * given view and assigns it to the adapter's field, failing if the view is missing or of the wrong
 * type. unbind then clears both the target and that field.
 */
package syrador.own.my.tjtfap.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.ImageView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

/**
 * Assigns the slider page's image view to ImageSliderAdapter's field and clears it on unbind.
 */
public class ImageSliderAdapter_ViewBinding implements Unbinder {
  private ImageSliderAdapter target;

  @UiThread
  public ImageSliderAdapter_ViewBinding(ImageSliderAdapter target, View source) {
    this.target = target;
    target.imageView = Utils.findRequiredViewAsType(source, R.id.imageView, "field 'imageView'", ImageView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    ImageSliderAdapter target = this.target;
    // A second unbind throws, because the target was dropped by the first.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.imageView = null;
  }
}
