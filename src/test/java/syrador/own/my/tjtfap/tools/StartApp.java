/*
 * Signs in the example traveller, writes a profile with a description, then starts whichever
 * activity the package manager's launch intent names, passing that intent, and idles so its
 * startup callbacks run. The printed label is the activity's simple name, plus, when a
 * MainViewpager is present, the pager's current index and the fragment shown in it. The decor view
 * is then drawn into a bitmap at the configured 360x640 dp xhdpi size and saved as
 * main_activity.png under screenshot.dir, or under target when that property is unset; native
 * graphics mode is what lets drawing produce real pixels.
 */
package syrador.own.my.tjtfap.tools;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.TestSupport;

/**
 * Not a test (mvn test skips tools/): signs in an example traveller, starts the manifest's
 * launcher under Robolectric, prints which screen shows and saves a PNG of it.
 *   mvn -B -ntp test -Dtest=StartApp -Dscreenshot.dir=/some/dir
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

    @Test
    public void start() throws Exception {
        String uid = TestSupport.signIn();
        TestSupport.profile(uid, "Ana Lima", "description", "Hello, Im new here on SkyFu");
        Context context = RuntimeEnvironment.getApplication();
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        // asSubclass throws a ClassCastException if the launcher class is not an Activity.
        Class<? extends Activity> launcher = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        TestSupport.idle();

        String screen = activity.getClass().getSimpleName();
        ViewPager pager = activity.findViewById(R.id.MainViewpager);
        if (pager != null) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                // The parent check keeps only fragments placed in the pager; isMenuVisible picks
                // the page on show, since FragmentPagerAdapter turns menu visibility off for pages
                // that are not current.
                if (fragment.getView() != null && fragment.getView().getParent() == pager && fragment.isMenuVisible()) {
                    screen += ", tab " + pager.getCurrentItem() + ": " + fragment.getClass().getSimpleName();
                }
            }
        }
        System.out.println("screen: " + screen);

        View root = activity.getWindow().getDecorView();
        // At xhdpi's scale of 2, 360x640 dp are 720x1280 pixels.
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        File out = new File(System.getProperty("screenshot.dir", "target"), "main_activity.png");
        // Creates the screenshot directory if needed; the default target already sits in the
        // working directory.
        out.getParentFile().mkdirs();
        try (FileOutputStream stream = new FileOutputStream(out)) {
            // compress returns false when encoding fails, which fails the run.
            assertTrue(bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream));
        }
        System.out.println("saved: " + out.getAbsolutePath());
    }
}
