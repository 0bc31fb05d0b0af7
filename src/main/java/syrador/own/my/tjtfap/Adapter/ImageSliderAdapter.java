/*
 * Supplies the pages of a ViewPager, each page inflated from item_imageview and showing one URL
 * from images, loaded with Glide. getCount is fixed at 3, so images needs at least three URLs or
 * instantiateItem throws on the missing index. destroyItem casts the page to LinearLayout, so the
 * layout's root must be one.
 */
package syrador.own.my.tjtfap.Adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.bumptech.glide.Glide;

import syrador.own.my.tjtfap.R;
import syrador.own.my.tjtfap.Utils.Constants;
import syrador.own.my.tjtfap.Utils.DialogUtils;

import java.util.ArrayList;

public class ImageSliderAdapter extends PagerAdapter {
    private Context context;
    private LayoutInflater layoutInflater;
    private DialogUtils dialogUtils;

    /**
     * ButterKnife rebinds this on every instantiateItem, so it points at the image view of the
     * page made last and is only used right away.
     */
    @BindView(R.id.imageView)
    ImageView imageView;
    private ArrayList<String>images;
    private ArrayList<Integer>integers;

    public ImageSliderAdapter(Context context, ArrayList<String> images) {
        this.context = context;
        this.images = images;
        dialogUtils = new DialogUtils(context);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);

    }

    @Override
    public int getCount() {
        return 3;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Identity is enough because instantiateItem returns the inflated view itself as the page
        // key.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position){
        View view=layoutInflater.inflate(R.layout.item_imageview,container,false);
        ButterKnife.bind(this,view);
        String str = images.get(position);
        // Loading through the application context ties the request to the application rather than
        // to an activity.
        Glide.with(context.getApplicationContext()).load(str).into(imageView);
        container.addView(view);
        return view;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        container.removeView((LinearLayout)object);
    }
    private  Integer requestcode(int i){
        Integer code=0;
        if(i==3)code=104;
        else if (i==2)code=103;
        else if (i==1)code=102;
        return code;
    }
    private String constant(int i){
        String constant= "";
        if (i==3)constant=Constants.IMG_URL4;
        else if (i==2)constant=Constants.IMG_URL3;
        else if (i==1)constant=Constants.IMG_URL2;
        return constant;
    }

}
