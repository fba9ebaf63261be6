/*
 * Reads the slide list once the view exists and hands it to a ViewPager. An anonymous PagerAdapter
 * builds one full-size, centre-cropped ImageView per page and removes it when the pager drops that
 * page. Every page shares one click listener, which toggles whichever drawer child the static
 * drawerLayout holds.
 */
package ir.dorrora.android.Fragment;

import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.PagerAdapter;
import androidx.viewpager.widget.ViewPager;

import com.nostra13.universalimageloader.core.ImageLoader;

import ir.dorrora.android.Controller.SliderController;
import ir.dorrora.android.Model.Slider;
import ir.dorrora.android.smartpos.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home content of the idle screen: the slides of SliderController.GetSlides, one page each,
 * loaded by the image loader. Tapping a slide opens the drawer menu, or closes it when open.
 */
public class SliderFragment extends Fragment {

    /**
     * Set by IdleActivity before the slider is shown.
     */
    public static DrawerLayout drawerLayout;

    /**
     * Starts empty so the adapter counts 0 pages until onViewCreated loads the list.
     */
    private List<Slider> sliders = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_slider, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        // Loaded once per view on the main thread. The adapter is never notified of changes, so
        // the list must not be replaced while the pager shows it.
        sliders = new SliderController(getActivity()).GetSlides();
        ViewPager viewPager = (ViewPager) view.findViewById(R.id.sliderPager);
        viewPager.setAdapter(sliderAdapter);
    }

    private PagerAdapter sliderAdapter = new PagerAdapter() {
        @Override
        public int getCount() {
            return sliders.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            // instantiateItem returns the page view itself as its key, so an identity check is
            // enough here.
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setOnClickListener(onClickSlide);
            ImageLoader.getInstance().displayImage(sliders.get(position).getImageUrl(), imageView);
            // The pager needs the page added to the container before it is returned.
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            // Pairs with the addView in instantiateItem.
            container.removeView((View) object);
        }
    };

    private View.OnClickListener onClickSlide = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // A tap that comes before drawerLayout is set does nothing.
            if (drawerLayout == null)
                return;
            // The drawer is the child laid out with a gravity, whichever side the layout puts it.
            for (int i = 0; i < drawerLayout.getChildCount(); i++) {
                View child = drawerLayout.getChildAt(i);
                // DrawerLayout treats a child with no gravity as content. The first child that has
                // a gravity is taken as the drawer, so with two drawers only the earlier one in
                // child order toggles.
                if (((DrawerLayout.LayoutParams) child.getLayoutParams()).gravity != Gravity.NO_GRAVITY) {
                    if (drawerLayout.isDrawerOpen(child))
                        drawerLayout.closeDrawer(child);
                    else
                        drawerLayout.openDrawer(child);
                    return;
                }
            }
        }
    };
}
