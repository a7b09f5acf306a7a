/*
 * Supplies a PagerAdapter with pages that each show one drawable resource ID from IMAGES.
 * instantiateItem inflates a page, sets its image, adds it to the container and returns the page
 * view itself as the key. That is why isViewFromObject compares by equality and destroyItem
 * removes that same view. No pager state is saved or restored.
 */
package ua.tormero.taxiclient.adapters;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

import ua.tormero.taxiclient.R;

public class SlidingImageAdapter extends PagerAdapter
{


    private ArrayList<Integer> IMAGES;
    private LayoutInflater inflater;
    private Context context;


    public SlidingImageAdapter(Context context,ArrayList<Integer> IMAGES)
    {
        this.context = context;
        this.IMAGES=IMAGES;
        inflater = LayoutInflater.from(context);
    }


    @Override
    public void destroyItem(ViewGroup container, int position, Object object)
    {
        container.removeView((View) object);
    }

    @Override
    public int getCount()
    {
        return IMAGES.size();
    }

    @Override
    public Object instantiateItem(ViewGroup view, int position)
    {
        View imageLayout = inflater.inflate(R.layout.car_type_image_item, view, false);

        final ImageView imageView = (ImageView) imageLayout
                .findViewById(R.id.image);

        // Position runs from 0 to getCount() - 1 and picks the resource ID at that index.
        imageView.setImageResource(IMAGES.get(position));


         view.addView(imageLayout, 0);

        return imageLayout;
    }

    @Override
    public boolean isViewFromObject(View view, Object object)
    {
        return view.equals(object);
    }

    @Override
    public void restoreState(Parcelable state, ClassLoader loader)
    {
    }

    @Override
    public Parcelable saveState()
    {
        // Returning null with an empty restoreState means no page state outlives the pager.
        return null;
    }

}
