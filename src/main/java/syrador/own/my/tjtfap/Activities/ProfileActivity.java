/*
 * Shows another traveller's profile from the parcelable "userdata" extra, reusing the profile
 * tab's layout with the edit control hidden. Text views are filled straight from the data, and
 * Glide loads the main photo when there is a URL. The three extra image URLs feed an
 * ImageSliderAdapter, and a page indicator follows that slider.
 */
package syrador.own.my.tjtfap.Activities;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.rd.PageIndicatorView;

import syrador.own.my.tjtfap.Adapter.ImageSliderAdapter;
import syrador.own.my.tjtfap.Objects.UserData;
import syrador.own.my.tjtfap.R;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Another traveller's profile, shown from the "userdata" extra on the profile tab's layout.
 */
public class ProfileActivity extends AppCompatActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.layout_profile);
        UserData data = getIntent().getParcelableExtra("userdata");
        // Hidden because this screen shows someone else's profile in a layout shared with the
        // user's own.
        findViewById(R.id.edit_profile).setVisibility(View.GONE);
        ((TextView) findViewById(R.id.Profile_Username)).setText(data.getName() + "," + data.getAge());
        ((TextView) findViewById(R.id.Profile_Occupation)).setText(data.getOccupation());
        ((TextView) findViewById(R.id.Profile_Hobbie)).setText(
                (data.getHobby() == null ? "" : data.getHobby()) + (data.getHobby2() == null ? "" : data.getHobby2()));
        ((TextView) findViewById(R.id.Profile_Interest)).setText(data.getInterest());
        ((TextView) findViewById(R.id.Profile_Description)).setText(data.getDescription());
        // Without a photo URL the image view keeps what the layout gives it.
        if (data.getPhoto_url() != null) {
            Glide.with(this).load(data.getPhoto_url()).into((ImageView) findViewById(R.id.Profile_Image));
        }
        ViewPager viewPager = findViewById(R.id.Profile_Image_Viewpager);
        // The slider receives the three extra image URLs in slot order 2, 3, 4.
        viewPager.setAdapter(new ImageSliderAdapter(this,
                new ArrayList<>(Arrays.asList(data.getImg_url2(), data.getImg_url3(), data.getImg_url4()))));
        ((PageIndicatorView) findViewById(R.id.Profile_PageIndicator)).setViewPager(viewPager);
    }
}
