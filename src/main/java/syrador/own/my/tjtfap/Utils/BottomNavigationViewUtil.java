/*
 * Wraps a BottomNavigationViewEx so a screen can link it to a ViewPager and switch it to an
 * icon-only look. The view is given to the constructor. setViewPager must be called before
 * setBottomNavigationView, which passes the stored pager to setupWithViewPager and turns item
 * animation on.
 */
package syrador.own.my.tjtfap.Utils;

import android.content.Context;
import android.support.design.internal.BottomNavigationItemView;
import android.support.design.internal.BottomNavigationMenu;
import android.support.design.internal.BottomNavigationMenuView;
import android.support.design.internal.BottomNavigationPresenter;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.MenuItem;

import com.ittianyu.bottomnavigationviewex.BottomNavigationViewEx;

public class BottomNavigationViewUtil {

    private Context context;
    private BottomNavigationItemView itemView;
    private BottomNavigationMenuView menuView;
    private BottomNavigationPresenter presenter;
    private BottomNavigationMenu menu;
    private BottomNavigationViewEx bottomNavigationView;

    private ViewPager viewPager;
    private ViewPager.PageTransformer transformer;

    MenuItem prevMenuItem;

    private boolean visibilityHeightRecord;
    private boolean visibilityTextSizeRecord;
    private boolean isTextVisibility;
    private boolean textVisibility;

    private PagerAdapter adapter;



    public BottomNavigationViewUtil(BottomNavigationViewEx bottomNavigationView){
        this.bottomNavigationView = bottomNavigationView;
    }

    public void setViewPager(ViewPager viewPager){
        this.viewPager = viewPager;
    }

    public void setBottomNavigationView(){
        // viewPager is still null here unless setViewPager was called first.
        bottomNavigationView.setupWithViewPager(viewPager);
        bottomNavigationView.enableAnimation(true);
    }

    public void setViewpagerItem(){

    }

    /**
     * Hides the labels, keeps the icons, turns animation off and sets the icons to 35 by 35 with a
     * top margin of 30, in the library's units. Called after setBottomNavigationView, it undoes
     * the animation that method enabled.
     */
    public void setTexTFalse(){
        bottomNavigationView.setTextVisibility(false);
        bottomNavigationView.setIconVisibility(true);
        bottomNavigationView.enableAnimation(false);
        bottomNavigationView.setIconSize(35, 35);
        bottomNavigationView.setIconsMarginTop(30);
    }


}
