/*
 * Connects the eight view fields of a RegisterActivity to views found by id under a root view, and
 * clears them again. The constructor looks up each id as a required view of a given class and
 * assigns it to its field. unbind() nulls every field and may run only once per binding.
 */
package syrador.own.my.tjtfap.Activities;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syrador.own.my.tjtfap.R;

public class RegisterActivity_ViewBinding implements Unbinder {
    /**
     * Kept so unbind() can reach the activity. Setting it to null also marks the binding as
     * cleared.
     */
    private RegisterActivity target;

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target) {
        // Searches from the window's decor view, so any view in the activity's content layout can
        // be found.
        this(target, target.getWindow().getDecorView());
    }

    @UiThread
    public RegisterActivity_ViewBinding(RegisterActivity target, View source) {
        this.target = target;

        // Each lookup throws if the id is absent or the view is not the requested class. The
        // quoted string names the field in that error message.
        target._firstNameText = Utils.findRequiredViewAsType(source, R.id.input_Firstname, "field '_firstNameText'", EditText.class);
        target._secNameText = Utils.findRequiredViewAsType(source, R.id.input_Secname, "field '_secNameText'", EditText.class);
        target._emailText = Utils.findRequiredViewAsType(source, R.id.input_email, "field '_emailText'", EditText.class);
        target._passwordText = Utils.findRequiredViewAsType(source, R.id.input_password, "field '_passwordText'", EditText.class);
        target._signupButton = Utils.findRequiredViewAsType(source, R.id.btn_signup, "field '_signupButton'", Button.class);
        target._terms = Utils.findRequiredViewAsType(source, R.id.check_terms, "field '_terms'", CheckBox.class);
        target._text_terms = Utils.findRequiredViewAsType(source, R.id.text_terms, "field '_text_terms'", TextView.class);
        target._loginLink = Utils.findRequiredViewAsType(source, R.id.link_login, "field '_loginLink'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        RegisterActivity target = this.target;
        // A second unbind() call ends here, because the first call set target to null.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target._firstNameText = null;
        target._secNameText = null;
        target._emailText = null;
        target._passwordText = null;
        target._signupButton = null;
        target._terms = null;
        target._text_terms = null;
        target._loginLink = null;
    }
}
