/*
 * Looks up five views in the given root by id, checks each one's type and stores it in a field of
 * the fragment; unbind later nulls the same fields so the fragment keeps no views once its view is
 * gone. Binding must come first, and unbind may run only once.
 */
package syrador.own.my.tjtfap.Fragments;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

/**
 * Assigns FlightFragment's bound view fields from fragment_flight and clears them on unbind.
 */
public class FlightFragment_ViewBinding implements Unbinder {
  private FlightFragment target;

  /**
   * Each lookup fails at once with an exception that names the field if the id is missing or the
   * view has another type, so a renamed layout id shows up here.
   */
  @UiThread
  public FlightFragment_ViewBinding(FlightFragment target, View source) {
    this.target = target;
    target.addFlight = Utils.findRequiredViewAsType(source, R.id.add_flight, "field 'addFlight'", ImageView.class);
    target.options = Utils.findRequiredViewAsType(source, R.id.MenuIcon, "field 'options'", ImageView.class);
    target.empty_state_layout = Utils.findRequiredViewAsType(source, R.id.empty_state_view, "field 'empty_state_layout'", RelativeLayout.class);
    target.empty_state_textview = Utils.findRequiredViewAsType(source, R.id.empty_state_textview2, "field 'empty_state_textview'", TextView.class);
    target.recyclerView = Utils.findRequiredViewAsType(source, R.id.Flight_RecyclerView, "field 'recyclerView'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    FlightFragment target = this.target;
    // A second call throws, because the first call cleared target.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;
    target.addFlight = null;
    target.options = null;
    target.empty_state_layout = null;
    target.empty_state_textview = null;
    target.recyclerView = null;
  }
}
