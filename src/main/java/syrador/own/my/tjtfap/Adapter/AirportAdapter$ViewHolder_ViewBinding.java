/*
 * Binds the two text views of an airport row to the holder's fields by resource id, and clears
 * them again on unbind, which may run only once.
 */
package syrador.own.my.tjtfap.Adapter;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class AirportAdapter$ViewHolder_ViewBinding implements Unbinder {
    private AirportAdapter.ViewHolder target;

    @UiThread
    public AirportAdapter$ViewHolder_ViewBinding(AirportAdapter.ViewHolder target, View source) {
        this.target = target;

        // Both lookups are required, so a row layout lacking either id fails when the holder is
        // built.
        target.textView = Utils.findRequiredViewAsType(source, R.id.Airport_name, "field 'textView'", TextView.class);
        target.location = Utils.findRequiredViewAsType(source, R.id.location_name, "field 'location'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        AirportAdapter.ViewHolder target = this.target;
        // A null target means unbind already ran, so the second call throws.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textView = null;
        target.location = null;
    }
}
