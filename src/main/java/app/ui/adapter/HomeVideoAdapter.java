package app.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import model.CategoryResponse;
import helper.LoadMoreListener;
import utils.AppUtils;
import com.bumptech.glide.Glide;
import com.tordevex.status.videomaker.Common.Ads.AdManager;
import com.tordevex.status.videomaker.MVMaster.Activity.VideoRouterActivity;
import com.tordevex.status.videomaker.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Null entries in items are ad slots (view type 0) and use the native-ad layout. All other entries
 * are categories (view type 1).
 */
public class HomeVideoAdapter extends RecyclerView.Adapter<HomeVideoAdapter.HomeViewHolder> {
    private List<CategoryResponse.Category> items = new ArrayList<>();
    private LoadMoreListener listener;
    private Activity activity;

    public HomeVideoAdapter(Activity activity) {
        this.activity = activity;
    }

    // Portrait (540 wide) items get a 16:9 tall thumbnail, others a 9:16 one
    private int computeHeight(int i, int i2) {
        if (i == 540) {
            return (i2 * 16) / 9;
        }
        return (i2 * 9) / 16;
    }

    /**
     * The whole list is refreshed after every append. Passing a null list makes addAll throw.
     */
    public void appendItems(List<CategoryResponse.Category> newItems) {
        items.addAll(newItems);
        notifyDataSetChanged();
        Log.e("asdsakdsajkdhsajdksa", " ==== response after ");

    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public int getItemViewType(int i) {
        // Null marks an ad slot. These type values must match the check in onCreateViewHolder.
        if (items.get(i) == null) {
            return 0;
        }
        return 1;
    }

    public void clearItems() {
        items.clear();
        notifyDataSetChanged();
    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public void onBindViewHolder(HomeViewHolder holder, int position) {

        if (getItemViewType(position) == 1) {
            DisplayMetrics displayMetrics = new DisplayMetrics();
            activity.getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
            // i2 is half the screen width minus 16dp and is used as the thumbnail width. For
            // example, computeHeight(540, 504) gives 896, and any other width gives 504*9/16 = 283
            // after integer division.
            int i2 = (displayMetrics.widthPixels / 2) - AppUtils.dpToPx(activity, 16.0f);
            ViewGroup.LayoutParams layoutParams = holder.thumbnail.getLayoutParams();
            CategoryResponse.Category images = items.get(position);
            // getWidth() is unboxed to int here, so a null width throws.
            layoutParams.height = computeHeight(images.getWidth(), i2);


            images.getWidth().intValue();
            Glide.with(activity).load(images.getThumbnail()).into(holder.thumbnail);
            holder.nameText.setText(images.getName());
            // The item is looked up by position at tap time. The activity must be a
            // VideoRouterActivity (CategoryActivity, SearchActivity), or the cast fails on click.
            holder.thumbnail.setOnClickListener(new View.OnClickListener() {
                @Override // android.view.View.OnClickListener
                public void onClick(View view) {
                    ((VideoRouterActivity) activity).onItemSelected(items.get(position), "");
                }
            });

            // Card colours repeat every six positions; for example, position 7 gives 7 % 6 = 1,
            // the second colour. Ad slots use up positions but are never coloured.
            int i7 = position % 6;
            if (i7 == 0) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc47e9"));
            } else if (i7 == 1) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fce9"));
            } else if (i7 == 2) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fcfa47"));
            } else if (i7 == 3) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#fc4747"));
            } else if (i7 == 4) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#47fc94"));
            } else if (i7 == 5) {
                holder.cardView.setCardBackgroundColor(Color.parseColor("#ffffff"));
            }
        } else {
            // Ad holders come from the ad layout, so only bannerContainer and noSpaceText are set
            // on them.
            AdManager.getInstance(activity).showNativeBanner(holder.bannerContainer, holder.noSpaceText);

        }

        try {
            // Load-more fires only when more than one item is present and the last position is
            // bound, and it fires again each time that position is rebound. A null listener
            // throws, and the inner catch swallows it.
            if(items.size() > 1) {
                Log.e("onBindViewHolder: ", "position" + position);

                try {
                    if (position == (items.size() - 1)) {
                        try {
                            listener.onLoadMore(position);
                            Log.e("onBindViewHolder: ", "onLoadMore" + position);
                        } catch (Exception ex) {
                            ex.printStackTrace();
                        }
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

        } catch (Exception ex) {
            try {
                ex.printStackTrace();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }


    }

    @Override // androidx.recyclerview.widget.RecyclerView.Adapter
    public HomeViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        if (i != 0) {
            return new HomeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.adapter_home_video_list, viewGroup, false));
        }
        return new HomeViewHolder(LayoutInflater.from(viewGroup.getContext()).inflate(R.layout.ad_layout_list_native_container, viewGroup, false));

    }

    /**
     * Views that are absent from the inflated layout stay null, so only the fields for the
     * holder's own view type can be used.
     */
    class HomeViewHolder extends RecyclerView.ViewHolder {
        CardView cardView;
        ImageView thumbnail;
        LinearLayout bannerContainer;
        TextView nameText,noSpaceText;

        HomeViewHolder(View view) {
            super(view);
            thumbnail = view.findViewById(R.id.iv_theme_image);
            nameText = view.findViewById(R.id.tv_theme_name);
            cardView = view.findViewById(R.id.cv_adapter_cardView);
            bannerContainer = itemView.findViewById(R.id.banner_container);
            noSpaceText = itemView.findViewById(R.id.txtNoSpace);

        }
    }

    public void setListener(LoadMoreListener listener) {
        this.listener = listener;
    }
}
